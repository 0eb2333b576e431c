/*
 * Both error overloads end in the tag-and-level method, with the message prefixed by its numeric
 * code and a colon, under the library's tag.
 */
package com.wellato.logger.util;

import android.util.Log;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.exceptions.KonyLoggerException;

/**
 * Writes the library's own messages and errors to the Android log.
 */
public final class LogPrinter {

    public static void log(KonyLoggerException ex) {
        log(ex.getCode(), ex.getErrorMessage());
    }

    public static void log(int code, String message) {
        log(ContextProvider.getLogTag(), LogLevel.ERROR, code + ": " + message);
    }

    public static void log(String tag, LogLevel level, String message) {
        // Only ERROR maps to Android's error priority; every other level prints as INFO.
        Log.println(level == LogLevel.ERROR ? Log.ERROR : Log.INFO, tag, message);
    }
}
