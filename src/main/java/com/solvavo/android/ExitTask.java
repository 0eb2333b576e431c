/*
 * Finishes the current activity if there is one, then ends the process with exit status 0.
 */
package com.solvavo.android;

final class ExitTask implements Runnable {
	ExitTask(StartupHandler startupHandler) {
		this.handler = startupHandler;
	}

	@Override
	public final void run() {
		KonyMain actContext = KonyMain.getActivityContext();
		if (actContext != null) {
			actContext.finish();
		}
		System.exit(0);
	}

	private StartupHandler handler;
}
