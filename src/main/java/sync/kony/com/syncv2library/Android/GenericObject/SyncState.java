/*
 * Holds three counters for one storage key: an upload session number, a replay sequence number and
 * a generated id. The constructor sets defaults and then overwrites them with any values found in
 * PersistentStore. Each next method returns the current value, moves the counter by one and writes
 * the new value back, all under the object's lock. Generated ids count down from -1, so they stay
 * negative.
 */
package sync.kony.com.syncv2library.Android.GenericObject;

import java.util.HashMap;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.core.metadata.store.PersistentStore;

public class SyncState {

    private int uploadSessionNo;

    private int replaySequenceNumber;

    /**
     * Next id to hand out. Loading and decrementing keep it at -1 or below.
     */
    private int lastGeneratedId;

    private final String storageKey;

    public SyncState(String storageKey) throws OfflineObjectsException {
        super();
        this.uploadSessionNo = 1;
        this.replaySequenceNumber = 1;
        this.lastGeneratedId = -1;
        this.storageKey = storageKey;
        loadFromStorage();
    }

    private void loadFromStorage() throws OfflineObjectsException {
        Map<String, Object> storedMap = PersistentStore.read(storageKey);
        if (storedMap == null) {
            return;
        }

        for (Map.Entry<String, Object> entry : storedMap.entrySet()) {
            String key = entry.getKey();
            // Keys match regardless of letter case. Stored values must be Integers, or the cast
            // throws ClassCastException.
            if (key.equalsIgnoreCase("uploadsessionno")) {
                this.uploadSessionNo = (Integer) entry.getValue();
                continue;
            }

            if (key.equalsIgnoreCase("replaysequencenumber")) {
                this.replaySequenceNumber = (Integer) entry.getValue();
                continue;
            }

            if (key.equalsIgnoreCase("lastgeneratedid")) {
                this.lastGeneratedId = (Integer) entry.getValue();
                // A stored id of zero or above is replaced by -1, which keeps generated ids
                // negative.
                if (lastGeneratedId > -1) {
                    lastGeneratedId = -1;
                }
            }
        }
    }

    public int nextGeneratedId() throws OfflineObjectsException {
        synchronized (this) {
            // Returns the current value and stores the next one down: from a fresh state, calls
            // return -1, -2, -3 while the store holds -2, -3, -4.
            int old = lastGeneratedId;
            this.lastGeneratedId--;

            Map<String, Object> updatePairs = new HashMap<String, Object>(4);
            updatePairs.put("lastgeneratedid", this.lastGeneratedId);
            // The write runs inside the lock, so stored values follow the same order as the
            // returned ones. The field has already been decremented if the update throws.
            PersistentStore.update(storageKey, updatePairs);
            return old;
        }
    }

    public int getLastReplaySequenceNumber() {
        synchronized (this) {
            // Gives the number most recently returned by nextReplaySequenceNumber, or 0 while the
            // counter is still at its default of 1.
            return this.replaySequenceNumber - 1;
        }
    }

    public int nextReplaySequenceNumber() throws OfflineObjectsException {
        synchronized (this) {
            // On a fresh state this returns 1 and stores 2.
            int old = this.replaySequenceNumber;
            this.replaySequenceNumber++;

            Map<String, Object> updatePairs = new HashMap<String, Object>(4);
            updatePairs.put("replaysequencenumber", this.replaySequenceNumber);
            PersistentStore.update(storageKey, updatePairs);
            return old;
        }
    }

    public int getUploadSessionNo() {
        synchronized (this) {
            // Loaded from storage but not advanced anywhere in this class.
            return this.uploadSessionNo;
        }
    }
}
