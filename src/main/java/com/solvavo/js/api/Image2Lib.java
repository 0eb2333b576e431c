/*
 * Namespace and execution are both delegated to one OverlayApiLibrary, which dispatches by method
 * name rather than index. Instances are OverlayContainers built from the config table.
 */
package com.solvavo.js.api;

import com.solvavo.api.OverlayApiLibrary;
import com.solvavo.api.ui.OverlayContainer;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaTable;

/**
 * The "Image2" script library: new kony.ui.Image2(config) makes the widget (an OverlayContainer);
 * its methods go to OverlayApiLibrary.
 */
public final class Image2Lib extends JSLibrary {
	private final OverlayApiLibrary overlays = new OverlayApiLibrary();

	@Override
	public String getNameSpace() {
		return overlays.getNameSpace();
	}

	@Override
	public String[] getMethods() {
		return new String[] { "addOverlayWidgets", "removeOverlayWidgets" };
	}

	@Override
	public Object createInstance(Object[] params) {
		// Without a table as the first argument, the container gets null, not an empty table.
		return new OverlayContainer(params.length > 0 && params[0] instanceof LuaTable ? (LuaTable) params[0] : null);
	}

	@Override
	public Object[] execute(String methodName, Object[] params) {
		return overlays.execute(methodName, params);
	}
}
