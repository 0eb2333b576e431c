/*
 * Uploads one object's pending changes in a single request and, only once the server accepts them,
 * settles them locally in one batch. Rows that have a change type and are marked for upload are
 * read in replay order and sent, with their bookkeeping columns moved into separate fields. The
 * cleanup statements are collected while the request is built but run only after post returns, so
 * a failed request leaves every change pending and every original in place for the next session.
 * Subclasses add statements through keyChanged.
 */
package sync.kony.com.syncv2library.core.strategy;

import com.wellato.sdkcommons.Database.KNYPreparedStatement;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.core.config.SyncConfig;
import sync.kony.com.syncv2library.core.context.SyncContext;
import sync.kony.com.syncv2library.core.domain.objects.SyncObject;
import sync.kony.com.syncv2library.core.domain.strategies.UploadStrategy;
import sync.kony.com.syncv2library.core.lifecycle.SyncLifecycle;
import sync.kony.com.syncv2library.core.network.SyncClient;

import static sync.kony.com.syncv2library.core.domain.objects.SyncObject.CHANGE_TYPE;
import static sync.kony.com.syncv2library.core.domain.objects.SyncObject.MARK_FOR_UPLOAD;
import static sync.kony.com.syncv2library.core.domain.objects.SyncObject.REPLAY_SEQUENCE;

/**
 * Uploads the object's changes that are marked for upload, in replay order, in one request. When
 * the server accepts them they are no longer pending: deleted records go, originals kept for
 * rollback go, and keys the server gave to records created with generated (negative) keys replace
 * those keys.
 */
public class FlatUploadStrategy implements UploadStrategy {

    protected final SyncObject syncObject;
    private final SyncConfig syncConfig;
    private final SyncContext syncContext;

    public FlatUploadStrategy(SyncObject syncObject, SyncConfig syncConfig, SyncContext syncContext) {
        this.syncObject = syncObject;
        this.syncConfig = syncConfig;
        this.syncContext = syncContext;
    }

    @Override
    public void upload() throws OfflineObjectsException {
        String table = syncObject.getTableName();
        // Pending means a change type is set and the row is marked for upload; rows with a change
        // but no upload mark stay behind.
        String pending = " WHERE " + CHANGE_TYPE + " IS NOT NULL AND " + MARK_FOR_UPLOAD + " = 1";
        List<HashMap<String, Object>> rows = KSSyncDatabaseHelper.query(
                "SELECT * FROM " + table + pending + " ORDER BY " + REPLAY_SEQUENCE);
        if (rows.isEmpty()) {
            return;
        }
        List<Object> records = new ArrayList<>();
        List<KNYPreparedStatement> done = new ArrayList<>();
        Object lastSequence = null;
        for (HashMap<String, Object> row : rows) {
            HashMap<String, Object> record = new HashMap<>(8);
            record.put("changeType", row.remove(CHANGE_TYPE));
            // Rows are sorted by replay sequence, so after the loop this holds the highest
            // sequence sent.
            lastSequence = row.remove(REPLAY_SEQUENCE);
            record.put("replaySequence", lastSequence);
            // Removing the three bookkeeping columns leaves only record columns in data and in the
            // primary keys taken from it.
            row.remove(MARK_FOR_UPLOAD);
            record.put("primaryKeys", syncObject.keysOf(row));
            record.put("data", row);
            records.add(record);
            KNYPreparedStatement key = syncObject.keyWhere(row);
            done.add(new KNYPreparedStatement("DELETE FROM " + syncObject.getOriginalTableName()
                    + " WHERE " + key.getSql(), key.getArgs()));
        }
        HashMap<String, Object> request = new HashMap<>(4);
        request.put("object", syncObject.getFullyQualifiedName());
        // The upload session number comes from the SyncState shared through SyncLifecycle.
        request.put("uploadSession", SyncLifecycle.getInstance().getSyncState().getUploadSessionNo());
        request.put("records", records);
        JSONObject answer = new SyncClient(syncConfig).post("/upload", request);

        // Bounding by the highest sequence sent leaves pending any change recorded after the rows
        // were read. Deletes are removed before the update clears change types, because otherwise
        // the update would wipe the delete marker and keep the row.
        String upTo = " AND " + REPLAY_SEQUENCE + " <= ?";
        done.add(new KNYPreparedStatement("DELETE FROM " + table + pending + " AND " + CHANGE_TYPE + " = 'delete'" + upTo, lastSequence));
        done.add(new KNYPreparedStatement("UPDATE " + table + " SET " + CHANGE_TYPE + " = NULL, " + REPLAY_SEQUENCE
                + " = NULL" + pending + upTo, lastSequence));
        JSONObject generatedKeys = answer.optJSONObject("generatedKeys");
        if (generatedKeys != null) {
            for (Iterator<String> keys = generatedKeys.keys(); keys.hasNext(); ) {
                String oldKey = keys.next();
                // generatedKeys maps each generated key to the server's key, for example -2 to 57.
                done.addAll(keyChanged(oldKey, generatedKeys.opt(oldKey)));
            }
        }
        KSSyncDatabaseHelper.executeBatch(done);
        // Counts every row sent, including deletes.
        syncContext.getStats().uploaded(syncObject.getFullyQualifiedName(), rows.size());
    }

    /**
     * Statements that give a record the key the server assigned in place of its generated one.
     */
    protected List<KNYPreparedStatement> keyChanged(Object oldKey, Object newKey) {
        List<KNYPreparedStatement> statements = new ArrayList<>();
        // Only the first primary-key column is rewritten.
        String key = syncObject.getPrimaryKeys().get(0);
        statements.add(new KNYPreparedStatement("UPDATE " + syncObject.getTableName() + " SET " + key + " = ? WHERE "
                + key + " = ?", newKey, oldKey));
        return statements;
    }
}
