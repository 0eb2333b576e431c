/*
 * Carries an error code, a name and a message from a library into the script. The name is "Error"
 * unless the three-argument constructor sets it.
 */
package com.solvavo.vm;

/**
 * An error that a library raises into the script; the VM turns it into a script exception.
 */
public class LuaError extends RuntimeException {

	/**
	 * The fields are public and can be changed after construction. The getters return whatever the
	 * fields hold at that moment.
	 */
	public int code;
	public String errorName = "Error";
	public String message;

	/**
	 * This constructor keeps the default name "Error".
	 */
	public LuaError(String message, int code) {
		super(message);
		this.message = message;
		this.code = code;
	}

	public LuaError(int code, String errorName, String message) {
		super(message);
		this.code = code;
		this.errorName = errorName;
		this.message = message;
	}

	public int getErrorCode() {
		return code;
	}

	public String getErrorMessage() {
		return message;
	}

	public String getErrorName() {
		return errorName;
	}
}
