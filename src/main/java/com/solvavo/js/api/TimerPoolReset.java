/*
 * Offers a reset step that does nothing, so calling it any number of times is harmless.
 */
package com.solvavo.js.api;

/**
 * Part of the runtime reset. The timer library has no methods in the project, so no timer is
 * pending.
 */
public final class TimerPoolReset {

	public static void reset() {
	}
}
