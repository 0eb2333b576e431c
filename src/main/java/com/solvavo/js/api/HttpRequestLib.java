/*
 * Only the namespace "HttpRequest" is declared; everything else is JSLibrary's default behaviour.
 */
package com.solvavo.js.api;

import com.solvavo.libintf.JSLibrary;

/**
 * The "HttpRequest" script library: nothing in the project says what it does, so it has its
 * namespace and no methods of its own.
 */
public final class HttpRequestLib extends JSLibrary {

	@Override
	public String getNameSpace() {
		return "HttpRequest";
	}
}
