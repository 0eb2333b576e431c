/*
 * Receives the progress of one binary download: a start event and a completion event as result
 * maps, or a failure as an OfflineObjectsException.
 */
package sync.kony.com.syncv2library.Android.SyncMFInterface;

import java.util.HashMap;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;

/**
 * Events of a binary download: fileId and context, and filePath once completed.
 */
public interface BinaryDownloadCallback {

    void onFileDownloadStarted(HashMap<String, Object> result);

    void onFileDownloadCompleted(HashMap<String, Object> result);

    void onDownloadFailure(OfflineObjectsException error);
}
