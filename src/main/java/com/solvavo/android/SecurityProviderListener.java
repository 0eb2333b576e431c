package com.solvavo.android;

import android.content.Intent;

import com.google.android.gms.security.ProviderInstaller;

/**
 * SecurityProviderListener is registered to listen for Success/Failure of security provider
 * patching.
 *
 */
final class SecurityProviderListener implements ProviderInstaller.ProviderInstallListener {

    /**
     * Not read by either callback.
     */
    private StartupInitializer initializer;

    SecurityProviderListener(StartupInitializer initializer) {
        this.initializer = initializer;
    }

    /**
     * Marks the security provider as patched and logs the success.
     */
    @Override
    public final void onProviderInstalled() {
        // The only place the async path sets the flag.
        StartupInitializer.securityProviderPatched = true;
        KonyApplication.getLogger().log(4, StartupInitializer.TAG,
                "Async Patching Security Provider  Success ");
    }

    /**
     * Logs the failure code reported by Google Play services.
     */
    @Override
    public final void onProviderInstallFailed(int gmsCode, Intent intent) {
        // A failure leaves securityProviderPatched false and startup continues. The Play services
        // resolution intent is not used.
        KonyApplication.getLogger().log(4, StartupInitializer.TAG,
                " Async Patching Security Provider failed with gmsCode::"
            + gmsCode);
    }
}
