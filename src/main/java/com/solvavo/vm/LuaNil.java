/*
 * Represents the script's null as a single shared instance, so callers compare with == against
 * nil.
 */
package com.solvavo.vm;

/**
 * The script's null and undefined.
 */
public final class LuaNil implements java.io.Serializable {

	public static final LuaNil nil = new LuaNil();

	/**
	 * The constructor is private, so nil is the only instance made here.
	 */
	private LuaNil() {
	}

	@Override
	public String toString() {
		return "nil";
	}
}
