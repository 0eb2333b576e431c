/*
 * Writes one level-0 log line tagged UtilInitializer through the application logger and has no
 * other effect.
 */
package com.solvavo.api.util;

import com.solvavo.android.KonyApplication;

/**
 * Called once by startup before the device info is taken. The utilities of this project keep no
 * state that needs setting up, so it only logs.
 */
public final class UtilInitializer {

	public static void init() {
		KonyApplication.getLogger().log(0, "UtilInitializer", "utilities ready");
	}
}
