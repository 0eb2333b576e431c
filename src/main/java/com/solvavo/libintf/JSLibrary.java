/*
 * Supplies defaults for every script library: no methods, properties or classes, and null results.
 * A subclass that overrides getMethods and execute(int, ...) gets calls by name for free.
 */
package com.solvavo.libintf;

import java.util.Arrays;

/**
 * Base of the script libraries. A library with no methods of its own answers nothing;
 * execute(String, ...) finds the index of the name in getMethods() and calls execute(int, ...).
 */
public abstract class JSLibrary implements Library {

	@Override
	public Object[] execute(String methodName, Object[] params) {
		String[] methods = getMethods();
		// With getMethods() returning {"open","close"}, "close" maps to index 1. An unknown name
		// or a null list gives -1, and the call then returns null.
		int index = methods == null ? -1 : Arrays.asList(methods).indexOf(methodName);
		return index < 0 ? null : execute(index, params);
	}

	@Override
	public Object[] execute(int methodIndex, Object[] params) {
		return null;
	}

	@Override
	public String[] getMethods() {
		return new String[0];
	}

	public String[] getProperties() {
		return null;
	}

	public Library[] getClasses() {
		return null;
	}

	public Object createInstance(Object[] params) {
		return null;
	}

	/**
	 * By default the functionRef is dropped and the call goes to the one-argument form.
	 */
	public Object createInstance(Object[] params, long functionRef) {
		return createInstance(params);
	}

	public void configureInstance(Object instance) {
	}
}
