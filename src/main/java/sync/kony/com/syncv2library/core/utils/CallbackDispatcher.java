/*
 * Routes an operation's outcome to a SyncCallback's onSuccess or onFailure, or logs the given tag
 * and message at info level through SyncUtils when the callback is null, and holds two
 * process-wide strings behind static setters and getters.
 */
package sync.kony.com.syncv2library.core.utils;

import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncCallback;

/**
 * Hands results to a callback, or logs the given message when there is none. Also keeps the token
 * and reporting parameters that go with every request to the sync server.
 */
public final class CallbackDispatcher {

    /**
     * Volatile so a value set on one thread is visible to the next read on any other; no lock is
     * taken, so a set followed by a get is two separate steps.
     */
    private static volatile String token;

    private static volatile String reportingParams;

    private CallbackDispatcher() {
    }

    public static void setToken(String value) {
        token = value;
    }

    public static String getToken() {
        return token;
    }

    public static void setReportingParams(String value) {
        reportingParams = value;
    }

    public static String getReportingParams() {
        return reportingParams;
    }

    /**
     * A null callback is not treated as an error: the result is dropped and only tag and
     * missingMessage reach the log.
     */
    public static void invokeSuccess(SyncCallback callback, Object result, String tag, String missingMessage) {
        if (callback != null) {
            callback.onSuccess(result);
        } else {
            SyncUtils.reportMissingCallback(tag, missingMessage);
        }
    }

    public static void invokeFailure(SyncCallback callback, Object error, String tag, String missingMessage) {
        if (callback != null) {
            callback.onFailure(error);
        } else {
            SyncUtils.reportMissingCallback(tag, missingMessage);
        }
    }

    /**
     * Takes the same path as invokeFailure; the result object is handed to onFailure unchanged.
     */
    public static void invokeFailureWithResult(SyncCallback callback, Object result, String tag, String missingMessage) {
        invokeFailure(callback, result, tag, missingMessage);
    }

    public static void invokeFailureCallback(SyncCallback callback, Object error, String tag, String missingMessage) {
        invokeFailure(callback, error, tag, missingMessage);
    }
}
