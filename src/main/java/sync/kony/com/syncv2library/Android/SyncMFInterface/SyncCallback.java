/*
 * Receives one operation's outcome, its result or its error, both untyped.
 */
package sync.kony.com.syncv2library.Android.SyncMFInterface;

/**
 * The outcome of an operation: its result, or its error.
 */
public interface SyncCallback {

    void onSuccess(Object result);

    void onFailure(Object error);
}
