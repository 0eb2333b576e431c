/*
 * Background task started by init for protected builds. It loads the native libraries when BUILD
 * is "protected" and runs the device check off the UI thread. It then posts a RootCheckCallback to
 * the main looper, so startup continues on the UI thread.
 */
package com.solvavo.android;

import android.os.Handler;
import android.os.Looper;

final class NativeLibLoader implements Runnable {
    final StartupInitializer initializer;

    NativeLibLoader(StartupInitializer initializer) {
        this.initializer = initializer;
    }

    @Override
    public final void run() {

        String buildProperty = StartupInitializer.properties.getProperty("BUILD");

        if(buildProperty.equals("protected")) {
            System.loadLibrary("c++_shared");
            System.loadLibrary("konyjsvm");
        }
        // device security check off the UI thread
        KonyApplication.isDeviceCompromised();

        // continue on the UI thread
        KonyApplication.isDeviceCompromised();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new RootCheckCallback(this));

    }
}
