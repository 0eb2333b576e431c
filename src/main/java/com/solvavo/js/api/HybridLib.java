/*
 * Declares only the namespace "hybrid"; all other behaviour is inherited from JSLibrary.
 */
package com.solvavo.js.api;

import com.solvavo.libintf.JSLibrary;

/**
 * The "hybrid" script library: nothing in the project says what it does, so it has its
 * namespace and no methods of its own.
 */
public final class HybridLib extends JSLibrary {

	@Override
	public String getNameSpace() {
		return "hybrid";
	}
}
