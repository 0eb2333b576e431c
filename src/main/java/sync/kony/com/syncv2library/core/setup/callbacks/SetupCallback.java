/*
 * Called once by SyncLifecycle.setup, on the caller's thread before setup returns, with the status
 * map.
 */
package sync.kony.com.syncv2library.core.setup.callbacks;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;

/**
 * The end of setup: a map whose "status" is 0 on success, and the error otherwise.
 */
public interface SetupCallback {

    void onComplete(Object status, OfflineObjectsException error);
}
