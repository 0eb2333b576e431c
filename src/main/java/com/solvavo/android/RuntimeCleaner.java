/*
 * Sets the static headless-mode callback held by ApplicationLib back to null, so the reset runtime
 * no longer calls it.
 */
package com.solvavo.android;

import com.solvavo.api.ApplicationLib;

/**
 * Part of the runtime reset: drops the script callbacks that belong to the old context.
 */
final class RuntimeCleaner {

	static void cleanup() {
		ApplicationLib.headlessModeCallback = null;
	}
}
