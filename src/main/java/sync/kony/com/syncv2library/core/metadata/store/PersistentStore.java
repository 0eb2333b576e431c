/*
 * Keeps small string-keyed maps as JSON text in the sync_store table, one row per key; it holds
 * the download tokens and the sync counters. Every method locks the class, so update's
 * read-merge-write cannot interleave with another call through this class.
 */
package sync.kony.com.syncv2library.core.metadata.store;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.core.utils.SyncUtils;

/**
 * Small maps of values kept under a key in the library's database (table sync_store, as JSON),
 * so they go with the database on drop.
 */
public final class PersistentStore {

    private PersistentStore() {
    }

    /**
     * The stored map, or null when nothing is stored under the key.
     */
    public static synchronized Map<String, Object> read(String key) throws OfflineObjectsException {
        List<HashMap<String, Object>> rows = KSSyncDatabaseHelper.query(
                "SELECT storevalue FROM sync_store WHERE storekey = ?", key);
        // A missing row gives null rather than an empty map, which SyncManager's download turns
        // into a token of 0.
        if (rows.isEmpty()) {
            return null;
        }
        try {
            return SyncUtils.toMap(new JSONObject((String) rows.get(0).get("storevalue")));
        } catch (JSONException e) {
            // Stored text that is not a JSON object fails with code 2300.
            throw new OfflineObjectsException(2300, "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred in the ORM operation", e.getMessage()), e);
        }
    }

    /**
     * Puts the pairs into the map stored under the key.
     */
    public static synchronized void update(String key, Map<String, Object> pairs) throws OfflineObjectsException {
        Map<String, Object> values = read(key);
        if (values == null) {
            values = new HashMap<>();
        }
        // New pairs overwrite only their own keys: stored {token: 5, a: 1} updated with {token: 7}
        // becomes {token: 7, a: 1}.
        values.putAll(pairs);
        KSSyncDatabaseHelper.execute("INSERT OR REPLACE INTO sync_store (storekey, storevalue) VALUES (?, ?)",
                key, new JSONObject(values).toString());
    }

    public static synchronized void remove(String key) throws OfflineObjectsException {
        KSSyncDatabaseHelper.execute("DELETE FROM sync_store WHERE storekey = ?", key);
    }
}
