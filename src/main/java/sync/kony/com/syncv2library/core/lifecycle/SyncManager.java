/*
 * Runs sync sessions on one daemon worker thread, so sessions and other background tasks queue and
 * never overlap. A session reads the config from SyncLifecycle and orders the objects so that
 * referenced objects come before the objects that reference them. For each object it uploads
 * pending changes through the strategy from UploadStrategyFactory, then downloads the server's
 * changes since the stored token. Counts collect in the session's SyncContext, and startSync turns
 * them into the result map. cancelSync reaches the running session through a volatile field.
 */
package sync.kony.com.syncv2library.core.lifecycle;

import com.wellato.sdkcommons.Database.KNYPreparedStatement;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sync.kony.com.syncv2library.Android.Constants.FlagValue;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncCallback;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncProgressCallback;
import sync.kony.com.syncv2library.core.config.SyncConfig;
import sync.kony.com.syncv2library.core.context.SyncContext;
import sync.kony.com.syncv2library.core.domain.objects.SyncObject;
import sync.kony.com.syncv2library.core.engine.callbacks.SetupCallback;
import sync.kony.com.syncv2library.core.metadata.SchemaRegistry;
import sync.kony.com.syncv2library.core.metadata.store.PersistentStore;
import sync.kony.com.syncv2library.core.network.SyncClient;
import sync.kony.com.syncv2library.core.stats.SyncStats;
import sync.kony.com.syncv2library.core.utils.CallbackDispatcher;
import sync.kony.com.syncv2library.core.utils.OptionUtils;
import sync.kony.com.syncv2library.core.utils.SyncUtils;
import sync.kony.com.syncv2library.upload.strategy.UploadStrategyFactory;

/**
 * Runs sync sessions, one at a time on the library's background thread: for each object, parents
 * first, its pending changes go up and the server's changes since the last download come down.
 */
public final class SyncManager {

    private static final String TAG = "SyncManager";

    private static final SyncManager INSTANCE = new SyncManager();

    /**
     * One thread serialises all sessions; as a daemon it does not keep the process alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "offline-sync");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Set and cleared on the worker thread and read by cancelSync from any thread; null when no
     * session runs.
     */
    private volatile SyncContext running;

    public static SyncManager getInstance() {
        return INSTANCE;
    }

    /**
     * Syncs every object of the schema; the listener gets {"status": 0} (and "syncStats" when
     * the request asks for getSyncStats) or the error.
     */
    public void startSync(Map<String, Object> request, SyncCallback listener, SyncProgressCallback progressCallback) {
        sync(SchemaRegistry.getInstance().getSyncObjects(), request, (result, error) -> {
            if (error != null) {
                CallbackDispatcher.invokeFailure(listener, error, TAG,
                        "Callbacks are not provided. Application sync failed: " + error.getMessage());
                return;
            }
            @SuppressWarnings("unchecked")
            HashMap<String, Object> syncResult = (HashMap<String, Object>) result;
            // The SyncStats object is always removed from a successful result. It is put back as a
            // map only when the request asks for it, with per-object counts when the flag parses
            // as TRUE.
            SyncStats stats = (SyncStats) syncResult.remove("syncStats");
            if (OptionUtils.hasGetSyncStats(request)) {
                syncResult.put("syncStats", stats.toResult(
                        OptionUtils.parseFlag(request.get("getSyncStats").toString()) == FlagValue.TRUE));
            }
            CallbackDispatcher.invokeSuccess(listener, syncResult, TAG, "Callbacks are not provided. Application sync completed.");
        }, progressCallback);
    }

    public void sync(List<SyncObject> objects, Map<String, Object> options, SetupCallback callback,
                     SyncProgressCallback progressCallback) {
        executor.execute(() -> run(objects, callback, progressCallback));
    }

    public void runInBackground(Runnable task) {
        executor.execute(task);
    }

    /**
     * Asks the running session to stop before its next object; false when none runs.
     */
    public boolean cancelSync() {
        SyncContext context = running;
        if (context == null) {
            return false;
        }
        // Only flags the context; the object in progress finishes its upload and download before
        // run checks the flag.
        context.cancel();
        return true;
    }

    private void run(List<SyncObject> objects, SetupCallback callback, SyncProgressCallback progressCallback) {
        SyncContext context = new SyncContext(progressCallback);
        running = context;
        HashMap<String, Object> result = new HashMap<>(4);
        OfflineObjectsException error = null;
        try {
            SyncConfig config = SyncLifecycle.getInstance().getConfig();
            // Without a completed setup there is no server URL, so the session fails before
            // touching any object.
            if (config == null) {
                throw SyncClient.syncError("setup has not been run", null);
            }
            for (SyncObject object : parentsFirst(objects)) {
                if (context.isCancelled()) {
                    throw SyncClient.syncError("the sync was cancelled", null);
                }
                // Upload comes before download, so changes the upload settles are no longer
                // pending and the download may overwrite those records; rows still pending are
                // skipped by download.
                context.reportProgress(object.getFullyQualifiedName(), "upload");
                UploadStrategyFactory.createStrategy(object, config, context).upload();
                context.reportProgress(object.getFullyQualifiedName(), "download");
                download(object, config, context);
            }
            // Stats are added only on success; a failed result carries status 1 and, when the
            // server named failed records, syncErrors.
            result.put("syncStats", context.getStats());
        } catch (OfflineObjectsException e) {
            error = e;
        } catch (RuntimeException e) {
            error = SyncClient.syncError(e.getMessage(), e);
        } finally {
            // Cleared even on failure, so a later cancelSync returns false instead of flagging a
            // finished session.
            running = null;
        }
        result.put("status", error == null ? 0 : 1);
        if (error != null && error.getSyncErrors() != null) {
            result.put("syncErrors", error.getSyncErrors());
        }
        SyncUtils.logMessage(TAG, "Sync session ended: " + (error == null ? "done" : error.getMessage()));
        callback.onComplete(result, error);
    }

    /**
     * Repeated passes move out every object that references no object still waiting. Example: rest
     * [C, B, A], with C referencing B and B referencing A, gives A on the first pass, B on the
     * second and C on the third, so the order is A, B, C. When a pass moves nothing, as with two
     * objects referencing each other, the remainder is appended in its current order, so the loop
     * always ends.
     */
    private static List<SyncObject> parentsFirst(List<SyncObject> objects) {
        List<SyncObject> ordered = new ArrayList<>();
        List<SyncObject> rest = new ArrayList<>(objects);
        while (!rest.isEmpty()) {
            int before = rest.size();
            for (Iterator<SyncObject> it = rest.iterator(); it.hasNext(); ) {
                SyncObject object = it.next();
                if (!waitsForParent(object, rest)) {
                    ordered.add(object);
                    it.remove();
                }
            }
            if (rest.size() == before) {
                ordered.addAll(rest);
                rest.clear();
            }
        }
        return ordered;
    }

    private static boolean waitsForParent(SyncObject object, List<SyncObject> rest) {
        for (SyncObject other : rest) {
            // References map columns to fully qualified names; a reference to the object itself is
            // ignored, so an object never waits on itself.
            if (other != object && object.getReferences().containsValue(other.getFullyQualifiedName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Key of the object's download token in PersistentStore; the token lives in the database, so
     * drop resets it.
     */
    public static String downloadKey(SyncObject object) {
        return "download:" + object.getFullyQualifiedName();
    }

    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch does not occur
            // in practice.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes the server's changes since the last download; a record with a local change still
     * pending keeps the local change.
     */
    private static void download(SyncObject object, SyncConfig config, SyncContext context) throws OfflineObjectsException {
        Map<String, Object> stored = PersistentStore.read(downloadKey(object));
        // With no stored token, the first download asks for everything since 0.
        Object since = stored == null ? 0 : stored.get("token");
        JSONObject answer = new SyncClient(config).get("/download?object="
                + encode(object.getFullyQualifiedName()) + "&since=" + since);
        JSONArray records = answer.optJSONArray("records");
        int count = 0;
        for (int i = 0; records != null && i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            HashMap<String, Object> data = SyncUtils.toMap(record.optJSONObject("data"));
            // Server fields that are not columns of the object are dropped before they reach SQL.
            data.keySet().retainAll(object.getColumns().keySet());
            KNYPreparedStatement key = object.keyWhere(data);
            List<HashMap<String, Object>> local = KSSyncDatabaseHelper.query("SELECT " + SyncObject.CHANGE_TYPE
                    + " FROM " + object.getTableName() + " WHERE " + key.getSql(), key.getArgs());
            // A local row whose change type is still set wins: the server's version is skipped and
            // not counted.
            if (!local.isEmpty() && local.get(0).get(SyncObject.CHANGE_TYPE) != null) {
                continue;
            }
            if (record.optBoolean("deleted")) {
                KSSyncDatabaseHelper.execute("DELETE FROM " + object.getTableName() + " WHERE " + key.getSql(), key.getArgs());
            } else {
                KNYPreparedStatement insert = object.insert(data, true);
                KSSyncDatabaseHelper.execute(insert.getSql(), insert.getArgs());
            }
            count++;
        }
        HashMap<String, Object> token = new HashMap<>(2);
        // The token is stored only after every record has been written, so a failure partway
        // through repeats the same range next session; an answer without a token stores 0.
        token.put("token", answer.optInt("token"));
        PersistentStore.update(downloadKey(object), token);
        context.getStats().downloaded(object.getFullyQualifiedName(), count);
    }
}
