/*
 * Defines the contract between scripts and a native library: a namespace, method names, and calls
 * made by name or by index.
 */
package com.solvavo.libintf;

/**
 * A native library that scripts call by method name or index.
 */
public interface Library {

	Object[] execute(String methodName, Object[] params);

	/**
	 * The index is a position in getMethods().
	 */
	Object[] execute(int methodIndex, Object[] params);

	String getNameSpace();

	String[] getMethods();
}
