/*
 * Gives scripts a library under its own namespace; it lists no methods, so JSLibrary answers every
 * call by name with null.
 */
package com.solvavo.js.api;

import com.solvavo.libintf.JSLibrary;

/**
 * The "kony" script library: nothing in the project says what its own functions do, so it has
 * its namespace and no methods of its own.
 */
public final class KonyLib extends JSLibrary {

	@Override
	public String getNameSpace() {
		return "kony";
	}
}
