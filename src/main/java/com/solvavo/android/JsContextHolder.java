/*
 * Builds the libraries table for a script context once, lazily and under the class lock, by
 * copying LibraryRouter's table and adding N_nativelogin under its own namespace.
 */
package com.solvavo.android;

import com.solvavo.ffi.N_nativelogin;
import com.solvavo.libintf.Library;

import java.util.Hashtable;

/**
 * The libraries a script context is made with: LibraryRouter's table plus the native-function
 * libraries, each of these under its own namespace.
 */
public final class JsContextHolder {

	private static Hashtable<String, Object> libraries;

	public static synchronized Hashtable<String, Object> getLibraries() {
		if (libraries == null) {
			// The copy keeps the additions out of LibraryRouter's table; every later caller shares
			// this one copy.
			libraries = new Hashtable<String, Object>(LibraryRouter.getLibraries());
			Library nativeLogin = new N_nativelogin();
			// If the namespace equals an existing key, this library replaces the earlier one.
			libraries.put(nativeLogin.getNameSpace(), nativeLogin);
		}
		return libraries;
	}
}
