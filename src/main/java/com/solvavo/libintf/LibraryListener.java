/*
 * Lets the VM hand an error code, its text and its cause to whoever registered.
 */
package com.solvavo.libintf;

/**
 * Told of errors that libraries and the VM thread raise.
 */
public interface LibraryListener {

	void onError(int errcode, String errStr, Throwable t);
}
