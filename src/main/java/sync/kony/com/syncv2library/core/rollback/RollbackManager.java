/*
 * Resets the shared sync counters after a full rollback, both in the store and in the cached
 * state.
 */
package sync.kony.com.syncv2library.core.rollback;

import java.util.HashMap;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.core.lifecycle.SyncLifecycle;
import sync.kony.com.syncv2library.core.metadata.store.PersistentStore;

public final class RollbackManager {

    private static final RollbackManager INSTANCE = new RollbackManager();

    public static RollbackManager getInstance() {
        return INSTANCE;
    }

    /**
     * After every object was rolled back no change is pending and no generated id is in use, so
     * the replay sequence starts again at 1 and generated ids at -1.
     */
    public void reset() throws OfflineObjectsException {
        // The counters are merged into the stored map, so other entries under syncstate survive;
        // reloading afterwards stops the cached SyncState from handing out the old counters.
        HashMap<String, Object> counters = new HashMap<>(4);
        counters.put("replaysequencenumber", 1);
        counters.put("lastgeneratedid", -1);
        PersistentStore.update(SyncLifecycle.SYNC_STATE_KEY, counters);
        SyncLifecycle.getInstance().reloadSyncState();
    }
}
