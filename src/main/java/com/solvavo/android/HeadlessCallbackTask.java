/*
 * Runs a registered headless-mode callback with the input table as its one argument; an exception
 * from the callback is logged at level 2 and not rethrown.
 */
package com.solvavo.android;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

final class HeadlessCallbackTask implements Runnable {
	private Function callback;

	private LuaTable args;

	HeadlessCallbackTask(Function callback, LuaTable args) {
		this.callback = callback;
		this.args = args;
	}

	@Override
	public final void run() {

		try {
			KonyApplication.getLogger().log(0, StartupInitializer.TAG,
					"Calling registered headless mode library callback ");

			callback.execute(new Object[] { args });

		}

		catch (Exception ex) {
			KonyApplication.getLogger().log(2, StartupInitializer.TAG, ex.getMessage());
		}

	}

}
