/*
 * Counts records per object for one sync session: uploads come from the strategies and downloads
 * from SyncManager. It turns the counts into the result map that startSync returns. The methods
 * are synchronized, so counts may be added from any thread.
 */
package sync.kony.com.syncv2library.core.stats;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Records uploaded and downloaded in one sync session, per object.
 */
public class SyncStats {

    /**
     * Each array holds the uploaded count at index 0 and the downloaded count at index 1;
     * insertion order follows each object's first count.
     */
    private final Map<String, int[]> objects = new LinkedHashMap<>();

    public synchronized void uploaded(String objectName, int count) {
        counts(objectName)[0] += count;
    }

    public synchronized void downloaded(String objectName, int count) {
        counts(objectName)[1] += count;
    }

    /**
     * Creates a zero pair on first use; it is called only while the lock is held.
     */
    private int[] counts(String objectName) {
        int[] counts = objects.get(objectName);
        if (counts == null) {
            counts = new int[2];
            objects.put(objectName, counts);
        }
        return counts;
    }

    /**
     * Totals: uploaded, downloaded.
     */
    public synchronized HashMap<String, Object> toSummary() {
        // Example: A with [3, 1] and B with [0, 4] give uploaded 3 and downloaded 5.
        int uploaded = 0;
        int downloaded = 0;
        for (int[] counts : objects.values()) {
            uploaded += counts[0];
            downloaded += counts[1];
        }
        HashMap<String, Object> summary = new HashMap<>(4);
        summary.put("uploaded", uploaded);
        summary.put("downloaded", downloaded);
        return summary;
    }

    /**
     * The totals, and with detailed the counts of each object under "objects".
     */
    public synchronized HashMap<String, Object> toResult(boolean detailed) {
        HashMap<String, Object> result = toSummary();
        if (detailed) {
            HashMap<String, Object> perObject = new HashMap<>();
            for (Map.Entry<String, int[]> entry : objects.entrySet()) {
                HashMap<String, Object> counts = new HashMap<>(4);
                counts.put("uploaded", entry.getValue()[0]);
                counts.put("downloaded", entry.getValue()[1]);
                perObject.put(entry.getKey(), counts);
            }
            result.put("objects", perObject);
        }
        return result;
    }
}
