/*
 * Carries a script failure with its message and its underlying cause.
 */
package com.solvavo.vm;

/**
 * A script error reported by the VM: a compile error or an exception the script did not catch.
 */
public class KonyJSException extends RuntimeException {

	public KonyJSException(String message, Throwable cause) {
		super(message, cause);
	}
}
