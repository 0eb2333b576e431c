/*
 * Runnable that hands a LuaError's code and message, with the original throwable, to the
 * initializer's onError; UncaughtHandler posts it to the UI thread.
 */
package com.solvavo.android;

import com.solvavo.vm.LuaError;

final class ErrorReporter implements Runnable {
    ErrorReporter(
            final UncaughtHandler uncaughtHandler, LuaError luaError,
            Throwable throwable) {
        this.handler = uncaughtHandler;
        this.error = luaError;
        this.cause = throwable;
    }

    @Override
    public final void run() {
        handler.initializer.onError(error.getErrorCode(), error
                .getErrorMessage(), cause);
    }

    private Throwable cause;
    private LuaError error;
    private UncaughtHandler handler;
}
