/*
 * Keeps one Context in a static field, null until setContext runs, and supplies the fixed tag that
 * the library's log lines carry.
 */
package com.wellato.logger.util;

import android.content.Context;

public final class ContextProvider {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static String getLogTag() {
        return "WellatoLogger";
    }
}
