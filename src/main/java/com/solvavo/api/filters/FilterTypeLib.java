/*
 * Gives the base JSLibrary the capitalized namespace "Filter", which is a different name from the
 * lowercase "filter".
 */
package com.solvavo.api.filters;

import com.solvavo.libintf.JSLibrary;

/**
 * The "Filter" script library: nothing in the project says what it does, so it has its
 * namespace and no methods of its own.
 */
public final class FilterTypeLib extends JSLibrary {

	@Override
	public String getNameSpace() {
		return "Filter";
	}
}
