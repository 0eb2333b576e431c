/*
 * Declares the namespace "contact". The constructor accepts a Context but stores nothing, and all
 * other behaviour is JSLibrary's default.
 */
package com.solvavo.js.api;

import android.content.Context;
import com.solvavo.libintf.JSLibrary;

/**
 * The "contact" script library: nothing in the project says what it does, so it has its
 * namespace and no methods of its own.
 */
public final class ContactLib extends JSLibrary {

	public ContactLib(Context context) {
	}

	@Override
	public String getNameSpace() {
		return "contact";
	}
}
