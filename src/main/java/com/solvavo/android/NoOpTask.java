package com.solvavo.android;

/**
 * Runnable with an empty body.
 */
final class NoOpTask implements Runnable {
	NoOpTask(StartupInitializer t) {
		this.initializer = t;
	}

	@Override
	public final void run() {
	}

	private StartupInitializer initializer;

}
