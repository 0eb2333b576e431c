/*
 * Gives scripts a library under the "net" namespace; with no methods listed, every call by name
 * returns null.
 */
package com.solvavo.js.api;

import android.content.Context;
import com.solvavo.libintf.JSLibrary;

/**
 * The "net" script library: nothing in the project says what it does, so it has its
 * namespace and no methods of its own.
 */
public final class NetLib extends JSLibrary {

	/**
	 * The Context is taken but not stored, so the library holds no state.
	 */
	public NetLib(Context context) {
	}

	@Override
	public String getNameSpace() {
		return "net";
	}
}
