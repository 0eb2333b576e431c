/*
 * Gives native code a way to call script functions, either waiting for the results or posting the
 * call without waiting.
 */
package com.solvavo.vm;

/**
 * A script function handed to native code. execute calls it on the VM thread and returns its
 * results; executeAsync posts the call there.
 */
public abstract class Function implements java.io.Serializable {

	/**
	 * The result array holds the function's return values. Any failure is thrown to the caller.
	 */
	public abstract Object[] execute(Object[] args) throws Exception;

	public abstract void executeAsync(Object[] args);
}
