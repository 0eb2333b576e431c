/*
 * Uploads one object's pending changes to the sync server, and reports failure by throwing
 * OfflineObjectsException.
 */
package sync.kony.com.syncv2library.core.domain.strategies;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;

/**
 * Sends the pending changes of one object to the sync server.
 */
public interface UploadStrategy {

    void upload() throws OfflineObjectsException;
}
