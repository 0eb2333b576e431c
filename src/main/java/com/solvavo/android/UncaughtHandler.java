/*
 * Uncaught-exception handler for the VM thread. It logs the throwable's message and maps it to a
 * LuaError with a fixed code. It then posts an ErrorReporter to the UI thread so the error dialog
 * is shown there.
 */
package com.solvavo.android;

import com.solvavo.vm.LuaError;

import java.io.IOException;

final class UncaughtHandler implements Thread.UncaughtExceptionHandler {
	UncaughtHandler(
	final StartupInitializer startupInitializer) {
		this.initializer = startupInitializer;
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable t) {
		LuaError luaError;
		KonyApplication.getLogger().log(0, "VM Util", "" + t.getMessage());
		// The checks run in order and the first match wins, so the specific types must stay ahead
		// of the RuntimeException branch. For example, an IndexOutOfBoundsException, itself a
		// RuntimeException, gets code 106 rather than 100.
		if (t instanceof OutOfMemoryError) {
			luaError = new LuaError("possibly bytecode corrupted", 102);
		} else if (t instanceof NullPointerException) {
			luaError = new LuaError("performing operation on a reference which doesnt exist  - null error",
					103);
		} else if (t instanceof ClassCastException) {
			KonyApplication.getLogger().log(0, "VM Util", "" + t.getMessage());
			luaError = new LuaError("bad type of argumnets, expected a different type of argument - casting error",
					104);
		} else if (t instanceof IOException) {
			luaError = new LuaError("i/o error", 105);
		} else if (t instanceof IndexOutOfBoundsException) {
			luaError = new LuaError("index out of range", 106);
		} else if (t instanceof NegativeArraySizeException) {
			luaError = new LuaError("negative index error", 107);
		} else if (t instanceof LuaError) {
			luaError = (LuaError) t;
		} else if (t instanceof RuntimeException) {
			luaError = new LuaError("unknown system error", 100);
		} else {
			luaError = new LuaError("Unknown Error", 100);
		}
		KonyMain.postToUiThread(new ErrorReporter(this, luaError, t));
	}

	final StartupInitializer initializer;
}
