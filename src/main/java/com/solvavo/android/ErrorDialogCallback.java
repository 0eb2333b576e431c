/*
 * Button listener for the startup error dialog: choosing OK passes the stored throwable to the VM
 * thread's default uncaught-exception handler, and any other choice does nothing.
 */
package com.solvavo.android;

import com.solvavo.api.ui.KonyDialog;

final class ErrorDialogCallback implements KonyDialog.ButtonListener {
	ErrorDialogCallback(
	final StartupInitializer startupInitializer, Throwable throwable) {
		super();
		this.initializer = startupInitializer;
		this.cause = throwable;
	}

	@Override
	public final void onButtonClicked(boolean okSelected) {
		if (okSelected) {
			StartupInitializer.vmThread.defaultExceptionHandler.uncaughtException(
					StartupInitializer.vmThread, cause);
		}
	}

	private Throwable cause;
	private StartupInitializer initializer;
}
