/*
 * Gives the base JSLibrary the namespace "filter"; all behaviour beyond that name comes from the
 * base class.
 */
package com.solvavo.api.filters;

import com.solvavo.libintf.JSLibrary;

/**
 * The "filter" script library: nothing in the project says what it does, so it has its
 * namespace and no methods of its own.
 */
public final class FilterLib extends JSLibrary {

	@Override
	public String getNameSpace() {
		return "filter";
	}
}
