/*
 * Reports the stages of one download to the caller: start, each finished chunk, the finished file,
 * or failure. Every event carries back the caller's own context map, so the caller can match the
 * event to its request.
 */
package com.wellato.binarydatamanager.OnlineBinaryCallbacks;

import com.wellato.binarydatamanager.exception.BinaryDataException;

import java.util.HashMap;

/**
 * Events of one binary download; context is the caller's request.
 */
public interface IBinaryDownloadCallbacks {

    void onFileDownloadStarted(String fileId, HashMap<String, Object> context);

    /**
     * filePath is where the downloaded file was written.
     */
    void onFileDownloadCompleted(String fileId, String filePath, HashMap<String, Object> context);

    /**
     * The chunk events carry a blob id, which may differ from the file id of the other events.
     */
    void onChunkDownloadCompleted(String blobId, int chunkNumber, int totalChunks, HashMap<String, Object> context);

    /**
     * The failure event names the service that failed, not the file.
     */
    void onDownloadFailure(String service, BinaryDataException error, HashMap<String, Object> context);
}
