/*
 * Receives progress maps that SyncContext.reportProgress builds, one for each object and phase.
 */
package sync.kony.com.syncv2library.Android.SyncMFInterface;

import java.util.HashMap;

/**
 * Told when a sync starts the upload or download of an object: objectName and phase.
 */
public interface SyncProgressCallback {

    void onProgress(HashMap<String, Object> progress);
}
