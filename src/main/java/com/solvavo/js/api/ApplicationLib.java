/*
 * Index 0 of execute stores its first argument in the static headlessModeCallback of
 * com.solvavo.api.ApplicationLib. That class is written out in full because it shares this class's
 * simple name. A missing argument, or one that is not a Function, clears the field to null, and
 * every call returns null.
 */
package com.solvavo.js.api;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;

/**
 * kony.application: setLibraryHeadlessModeCallback(callback) keeps the callback that
 * StartupInitializer.invokeHeadlessCallback calls.
 */
public final class ApplicationLib extends JSLibrary {

	private static final String[] methods = { "setLibraryHeadlessModeCallback" };

	@Override
	public String[] getMethods() {
		return methods;
	}

	@Override
	public Object[] execute(int methodIndex, Object[] params) {
		if (methodIndex == 0) {
			Object callback = params.length > 0 ? params[0] : null;
			com.solvavo.api.ApplicationLib.headlessModeCallback = callback instanceof Function ? (Function) callback : null;
		}
		return null;
	}

	@Override
	public String getNameSpace() {
		return "application";
	}
}
