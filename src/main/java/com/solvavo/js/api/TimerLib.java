/*
 * Gives scripts a library under the "timer" namespace. Calls by name return null, and the static
 * reset has nothing to clear, so it may be called at any time.
 */
package com.solvavo.js.api;

import com.solvavo.libintf.JSLibrary;

/**
 * The "timer" script library: nothing in the project says what it does, so it has its
 * namespace and no methods of its own.
 */
public final class TimerLib extends JSLibrary {

	@Override
	public String getNameSpace() {
		return "timer";
	}

	/** Part of the runtime reset; with no methods, the library holds no state. */
	public static void reset() {
	}
}
