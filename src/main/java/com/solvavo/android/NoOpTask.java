/*
 * Runnable whose run does nothing; it only holds a reference to its initializer.
 */
package com.solvavo.android;

final class NoOpTask implements Runnable {
	NoOpTask(StartupInitializer initializer) {
		this.initializer = initializer;
	}

	@Override
	public final void run() {
	}

	private StartupInitializer initializer;

}
