/*
 * Script calls reach an AnchorHost through execute. The order of getMethods() fixes each
 * methodIndex, params[0] is the instance that createInstance returned, and the remaining params
 * are cast to the host's argument types. The anchor methods take an optional options table and an
 * optional callback from fixed positions.
 */
package com.solvavo.js.api;

import app.ar.AnchorHost;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

/**
 * The "ARRenderer" script library: new kony.ui.ARRenderer(config) opens an AnchorHost on the
 * current activity; the methods of the instance reach that host's members of the same names.
 */
public final class ARRendererLib extends JSLibrary {

	/**
	 * A method's position here is its methodIndex in execute, so reordering this list means
	 * changing the switch too.
	 */
	private static final String[] METHODS = {"addImage", "hostAnchor", "resolveAnchor", "saveAnchor",
			"removeAnchor", "clearAnchors", "showOverlay", "hideOverlay"};

	@Override
	public String getNameSpace() {
		return "ARRenderer";
	}

	@Override
	public String[] getMethods() {
		return METHODS;
	}

	@Override
	public Object createInstance(Object[] params) {
		LuaTable config = params.length > 0 && params[0] instanceof LuaTable ? (LuaTable) params[0] : new LuaTable();
		// A one-element array lets the lambda store the host, because captured locals must be
		// effectively final.
		AnchorHost[] host = new AnchorHost[1];
		KonyMain.postToUiThread(() -> host[0] = new AnchorHost(KonyMain.getActivityContext(), config));
		return host[0];
	}

	@Override
	public Object[] execute(int methodIndex, Object[] params) {
		AnchorHost host = (AnchorHost) params[0];
		switch (methodIndex) {
		case 0:
			host.addImage((String) params[1], (String) params[2], (String) params[3]);
			break;
		case 1:
			host.hostAnchor((String) params[1], options(params), callback(params));
			break;
		case 2:
			host.resolveAnchor((String) params[1], options(params), callback(params));
			break;
		case 3:
			// saveAnchor is the only method whose result goes back to the script, wrapped in a
			// one-element array; the others return null.
			return new Object[] {host.saveAnchor((String) params[1])};
		case 4:
			host.removeAnchor((String) params[1]);
			break;
		case 5:
			host.clearAnchors();
			break;
		case 6:
			host.showOverlay();
			break;
		case 7:
			host.hideOverlay();
			break;
		}
		return null;
	}

	private static LuaTable options(Object[] params) {
		return params.length > 2 && params[2] instanceof LuaTable ? (LuaTable) params[2] : new LuaTable();
	}

	private static Function callback(Object[] params) {
		return params.length > 3 && params[3] instanceof Function ? (Function) params[3] : null;
	}
}
