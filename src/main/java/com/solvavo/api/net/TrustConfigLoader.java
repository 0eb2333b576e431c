/*
 * Writes one fixed log line, tagged TrustConfigLoader, through the application logger each time
 * loadConfig runs, and changes no other state.
 */
package com.solvavo.api.net;

import com.solvavo.android.KonyApplication;

/**
 * Called when application.properties has NetworkTrustConfig. The network library has no methods
 * in the project, so there is no connection to apply a trust config to; it only logs.
 */
public final class TrustConfigLoader {

	public static void loadConfig() {
		KonyApplication.getLogger().log(0, "TrustConfigLoader", "NetworkTrustConfig is set");
	}
}
