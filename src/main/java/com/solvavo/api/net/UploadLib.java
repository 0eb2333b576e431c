/*
 * Registers a script library under the "Upload" namespace and adds no methods beyond JSLibrary's.
 */
package com.solvavo.api.net;

import com.solvavo.libintf.JSLibrary;

/**
 * The "Upload" script library: nothing in the project says what it does, so it has its
 * namespace and no methods of its own.
 */
public final class UploadLib extends JSLibrary {

	@Override
	public String getNameSpace() {
		return "Upload";
	}
}
