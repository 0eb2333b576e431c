/*
 * Called once per sync session on the SyncManager worker thread, with the result map and either
 * null or the error.
 */
package sync.kony.com.syncv2library.core.engine.callbacks;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;

/**
 * The end of a sync session: a map with "status" (0 on success) and "syncStats", or
 * "syncErrors", and the error when it failed.
 */
public interface SetupCallback {

    void onComplete(Object result, OfflineObjectsException error);
}
