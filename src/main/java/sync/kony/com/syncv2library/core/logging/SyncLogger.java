/*
 * Forwards tagged messages to android.util.Log at error, info, debug and verbose levels; logDebug
 * and debug both write at debug level, and logTrace writes at verbose level.
 */
package sync.kony.com.syncv2library.core.logging;

import android.util.Log;

/**
 * The library's log, written to the Android log.
 */
public final class SyncLogger {

    private static final SyncLogger INSTANCE = new SyncLogger();

    public static SyncLogger getInstance() {
        return INSTANCE;
    }

    public void logError(String tag, String message) {
        Log.e(tag, message);
    }

    public void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    public void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public void logTrace(String tag, String message) {
        Log.v(tag, message);
    }
}
