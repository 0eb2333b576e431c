/*
 * Prepares and tears down local state, and holds the settings and counters that the sync code
 * shares. setup creates every table in one batch, records the schema, and only then swaps the
 * config. drop clears the registry, the config and the cached counters and deletes the database;
 * after that getConfig returns null and SyncManager refuses to sync. The instance methods and drop
 * lock the same singleton.
 */
package sync.kony.com.syncv2library.core.lifecycle;

import com.wellato.sdkcommons.Database.KNYPreparedStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SyncState;
import sync.kony.com.syncv2library.core.config.SyncConfig;
import sync.kony.com.syncv2library.core.domain.objects.SyncObject;
import sync.kony.com.syncv2library.core.metadata.SchemaRegistry;
import sync.kony.com.syncv2library.core.setup.callbacks.SetupCallback;

/**
 * Setup (tables of the schema's objects, the schema, the settings) and drop (the whole database).
 */
public final class SyncLifecycle {

    /**
     * Key under which the counters live in PersistentStore; RollbackManager writes new counters
     * under it.
     */
    public static final String SYNC_STATE_KEY = "syncstate";

    private static final SyncLifecycle INSTANCE = new SyncLifecycle();

    private SyncConfig config;

    private SyncState syncState;

    public static SyncLifecycle getInstance() {
        return INSTANCE;
    }

    /**
     * Creates the tables of the schema's objects and records the schema; params may give the
     * sync server's URL as "serverUrl". Reports {"status": 0}, or {"status": 1} with the error.
     */
    public void setup(Map<String, Map<String, String>> schema, HashMap<String, Object> params, SetupCallback callback) {
        HashMap<String, Object> status = new HashMap<>(2);
        OfflineObjectsException error = null;
        try {
            // An empty schema is rejected before any table is created, with code 2420 like every
            // setup failure.
            if (schema == null || schema.isEmpty()) {
                throw new OfflineObjectsException(2420, "OfflineObjectsError",
                        String.format("%s: %s", "An error occurred during setup", "the schema is null or empty"));
            }
            List<SyncObject> objects = new ArrayList<>();
            List<KNYPreparedStatement> tables = new ArrayList<>();
            for (Map.Entry<String, Map<String, String>> entry : schema.entrySet()) {
                SyncObject object = new SyncObject(entry.getKey(), entry.getValue());
                objects.add(object);
                // Each object gets two tables from the same column definitions: the working table
                // and the table of originals kept for rollback.
                tables.add(new KNYPreparedStatement(object.createTableSql(object.getTableName())));
                tables.add(new KNYPreparedStatement(object.createTableSql(object.getOriginalTableName())));
            }
            // All tables are created in one batch before the registry changes, so if creation
            // throws, the previously registered schema stays.
            KSSyncDatabaseHelper.executeBatch(tables);
            SchemaRegistry.getInstance().register(schema, objects);
            synchronized (this) {
                // A missing params map or serverUrl gives a config with a null URL; SyncClient
                // then refuses every request.
                config = new SyncConfig(params == null ? null : (String) params.get("serverUrl"));
            }
        } catch (OfflineObjectsException e) {
            error = e;
        } catch (RuntimeException e) {
            // Any other runtime failure, including a serverUrl that is not a String, is wrapped as
            // 2420 with the original as cause.
            error = new OfflineObjectsException(2420, "OfflineObjectsError",
                    String.format("%s: %s", "An error occurred during setup", e.getMessage()), e);
        }
        status.put("status", error == null ? 0 : 1);
        // The callback runs on the caller's thread before setup returns, always with a fresh map
        // that holds only status.
        callback.onComplete(status, error);
    }

    /**
     * Forgets the schema and deletes the database; true when it is gone.
     */
    public static Boolean drop(HashMap<String, Object> params) throws OfflineObjectsException {
        SchemaRegistry.getInstance().clear();
        synchronized (INSTANCE) {
            INSTANCE.config = null;
            INSTANCE.syncState = null;
        }
        return KSSyncDatabaseHelper.drop();
    }

    /**
     * The settings of the last setup, or null without setup.
     */
    public synchronized SyncConfig getConfig() {
        return config;
    }

    /**
     * The replay sequence and generated-id counters, shared by all objects.
     */
    public synchronized SyncState getSyncState() throws OfflineObjectsException {
        // Built lazily on first use and cached until drop or reloadSyncState clears it.
        if (syncState == null) {
            syncState = new SyncState(SYNC_STATE_KEY);
        }
        return syncState;
    }

    /**
     * Makes the next getSyncState read the counters again from the store.
     */
    public synchronized void reloadSyncState() {
        syncState = null;
    }
}
