/*
 * Per-session state used by a sync run: a fresh SyncStats, the optional progress callback and a
 * cancel flag.
 */
package sync.kony.com.syncv2library.core.context;

import java.util.HashMap;

import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncProgressCallback;
import sync.kony.com.syncv2library.core.stats.SyncStats;

/**
 * The state of one sync session: its stats, its progress callback, whether it was cancelled.
 */
public class SyncContext {

    private final SyncStats stats = new SyncStats();

    private final SyncProgressCallback progressCallback;

    /**
     * volatile so that a cancel() from another thread is seen by code that polls isCancelled.
     * Cancelling only sets the flag and stops no work by itself.
     */
    private volatile boolean cancelled;

    public SyncContext(SyncProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    public SyncStats getStats() {
        return stats;
    }

    public void reportProgress(String objectName, String phase) {
        // With no callback, progress reports do nothing. Each report is a new map, so the receiver
        // may keep it.
        if (progressCallback != null) {
            HashMap<String, Object> progress = new HashMap<>(4);
            progress.put("objectName", objectName);
            progress.put("phase", phase);
            progressCallback.onProgress(progress);
        }
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
