/*
 * Only getNameSpace is overridden, returning "Browser"; the rest is inherited unchanged from
 * JSLibrary.
 */
package com.solvavo.js.api;

import com.solvavo.libintf.JSLibrary;

/**
 * The "Browser" script library: nothing in the project says what it does, so it has its
 * namespace and no methods of its own.
 */
public final class BrowserLib extends JSLibrary {

	@Override
	public String getNameSpace() {
		return "Browser";
	}
}
