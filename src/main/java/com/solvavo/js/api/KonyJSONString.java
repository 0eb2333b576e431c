/*
 * Wraps JSON text so that native code and the VM can pass it with its own type, not as a plain
 * String.
 */
package com.solvavo.js.api;

/**
 * A JSON text passed between the VM and native code.
 */
public final class KonyJSONString {

	public final String json;

	/**
	 * The text is stored as given. Nothing checks it here; KonyJavaScriptVM.processJsonString does
	 * that on request.
	 */
	public KonyJSONString(String json) {
		this.json = json;
	}

	@Override
	public String toString() {
		return json;
	}
}
