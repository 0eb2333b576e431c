/*
 * Runs on the UI thread after the background device check. On an uncompromised device it clears
 * the pending root-detection flag, calls launchIfSecure and, when activity startup was deferred,
 * resumes startup, loads the scripts and shows the startup form. A compromised device goes to the
 * activity's handleCompromisedDevice.
 */
package com.solvavo.android;

final class RootCheckCallback implements Runnable {
    private NativeLibLoader rootCheckTask;

    RootCheckCallback(NativeLibLoader task) {
        this.rootCheckTask = task;
    }

    @Override
    public final void run() {
        if(!KonyApplication.isDeviceCompromised()) {
            KonyApplication.isRootDetectionPending = false;

            // continue the app launch procedure only when the device passed the check
            this.rootCheckTask.initializer.launchIfSecure();

            if(KonyMain.getActivityContext() != null) {
                KonyMain activity = KonyMain.getActivityContext();
                if (activity.startupDeferred) {
                    activity.continueStartup();
                    activity.loadStartupScripts();
                    activity.showStartupForm();
                }
            }
        }

        if(KonyApplication.isDeviceCompromised() && KonyMain.getActivityContext() != null){
            KonyMain.getActivityContext().handleCompromisedDevice(KonyMain.getActivityContext());
        }
    }
}
