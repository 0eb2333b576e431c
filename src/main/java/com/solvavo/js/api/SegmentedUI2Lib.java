/*
 * Gives scripts a library under the "SegmentedUI2" namespace; with no methods listed, every call
 * by name returns null.
 */
package com.solvavo.js.api;

import com.solvavo.libintf.JSLibrary;

/**
 * The "SegmentedUI2" script library: nothing in the project says what it does, so it has its
 * namespace and no methods of its own.
 */
public final class SegmentedUI2Lib extends JSLibrary {

	@Override
	public String getNameSpace() {
		return "SegmentedUI2";
	}
}
