/*
 * Writes an error and its stack trace to the Android log under the tag "Library", with the code in
 * the text.
 */
package com.wellato.library;

import android.util.Log;

/**
 * Errors of an app that runs as a library inside another app.
 */
public final class KonyLibrary {

    /**
     * A null error would throw on getMessage().
     */
    public static void reportError(int code, Exception error) {
        Log.e("Library", "Error " + code + ": " + error.getMessage(), error);
    }
}
