/*
 * Runs local create, read, update and delete on one offline object's table. Each change is kept
 * pending through sync_changetype, a replay sequence and a mark-for-upload flag, so a later sync
 * can upload the changes in order. Every operation turns its options into an SQL condition through
 * condition() and reads the matching live rows with select(). It writes each row through change(),
 * which first copies an untouched row into the original table. Sync, rollback and clearing go to
 * the object's GenericObjectStatements. Binary columns are downloaded in the background, and their
 * status is kept in PersistentStore under a key built from the object, the column and the record
 * key.
 */
package sync.kony.com.syncv2library.Android.GenericObject;

import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryDownloadCallbacks;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.FlagValue;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Database.QueryBuilder;
import sync.kony.com.syncv2library.Android.Database.QueryType;
import sync.kony.com.syncv2library.Android.Database.condition.ConditionType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncProgressCallback;
import sync.kony.com.syncv2library.core.context.ContextHolder;
import sync.kony.com.syncv2library.core.domain.objects.SyncObject;
import sync.kony.com.syncv2library.core.engine.callbacks.SetupCallback;
import sync.kony.com.syncv2library.core.lifecycle.SyncLifecycle;
import sync.kony.com.syncv2library.core.lifecycle.SyncManager;
import sync.kony.com.syncv2library.core.metadata.store.PersistentStore;
import sync.kony.com.syncv2library.core.network.SyncClient;
import sync.kony.com.syncv2library.core.utils.OptionUtils;
import sync.kony.com.syncv2library.core.utils.SyncUtils;

import static sync.kony.com.syncv2library.core.domain.objects.SyncObject.CHANGE_TYPE;
import static sync.kony.com.syncv2library.core.domain.objects.SyncObject.MARK_FOR_UPLOAD;
import static sync.kony.com.syncv2library.core.domain.objects.SyncObject.REPLAY_SEQUENCE;

/**
 * The records of one offline object. Each local change stays pending for upload with its replay
 * sequence ("create", "update" or "delete" in sync_changetype); a deleted record stays hidden
 * until the delete is uploaded. Options name records by "primaryKeys" (a map of every key column)
 * or "whereCondition" (a map of column values, or an SQL condition); "markForUpload": false
 * defers a change until markForUpload.
 */
public class SDKObject {

    /**
     * A row is live when its change type is NULL or anything but 'delete'. The IS NULL test is
     * needed because in SQL a comparison with NULL is never true, so without it every untouched
     * synced row would be hidden.
     */
    private static final String NOT_DELETED = "(" + CHANGE_TYPE + " IS NULL OR " + CHANGE_TYPE + " <> 'delete')";

    /**
     * A row with any change type has a local change that has not been uploaded yet.
     */
    private static final String PENDING = CHANGE_TYPE + " IS NOT NULL";

    /**
     * The first object of the statements for this name; its columns, keys and table names drive
     * every SQL string built here.
     */
    private final SyncObject syncObject;

    private final GenericObjectStatements statements;

    /**
     * The object namespace.name of the schema set up (2400 if there is none). The last two
     * arguments are not read: every object comes from that schema.
     */
    public SDKObject(String namespace, String name, String alias, boolean fromSchema) throws OfflineObjectsException {
        // With no namespace the plain name is looked up; otherwise the two are joined, e.g. "Svc"
        // and "Order" give "Svc.Order".
        statements = GenericObjectStatements.forObject(SyncUtils.isNullOrEmpty(namespace) ? name : namespace + "." + name);
        syncObject = statements.getObjects().get(0);
    }

    public String getName() {
        return syncObject.getName();
    }

    public SyncObject getSyncObject() {
        return syncObject;
    }

    /**
     * Inserts the record as a pending create; a missing single key gets a generated (negative)
     * id that the server replaces at upload. Returns the record's keys.
     */
    public HashMap<String, Object> createRecordsInDatabase(RecordRequest request, Map<String, Object> options)
            throws OfflineObjectsException {
        // The request's map is copied so that the key and sync columns added below do not leak
        // into it.
        HashMap<String, Object> record = new HashMap<>(request.getData());
        List<String> keys = syncObject.getPrimaryKeys();
        // A key is generated only for a single-column key. A composite key with a missing column
        // fails in keysOf with 2305.
        if (keys.size() == 1 && record.get(keys.get(0)) == null) {
            record.put(keys.get(0), SyncLifecycle.getInstance().getSyncState().nextGeneratedId());
        }
        // The keys are taken after generation, so the returned map holds the generated id.
        HashMap<String, Object> primaryKeys = syncObject.keysOf(record);
        record.put(CHANGE_TYPE, "create");
        // Each change takes the next replay sequence number. pendingRows sorts by it, so uploads
        // replay changes in the order they were made.
        record.put(REPLAY_SEQUENCE, SyncLifecycle.getInstance().getSyncState().nextReplaySequenceNumber());
        // An absent markForUpload option counts as true; 0 defers the change until
        // markForUploadInDatabase sets it to 1.
        record.put(MARK_FOR_UPLOAD, markForUpload(options) ? 1 : 0);
        // With false the statement is a plain INSERT, so a row with the same key is a constraint
        // error rather than being replaced.
        KNYPreparedStatement insert = syncObject.insert(record, false);
        KSSyncDatabaseHelper.execute(insert.getSql(), insert.getArgs());
        return primaryKeys;
    }

    /**
     * Sets the request's values on the records the options name (by primary key when
     * isUpdateByPK); returns how many.
     */
    public int updateRecordsInDatabase(RecordRequest request, Map<String, Object> options) throws OfflineObjectsException {
        // With isUpdateByPK only a primaryKeys option is accepted (else 2305). Otherwise any
        // condition is accepted, and no condition matches every live row.
        List<HashMap<String, Object>> rows = select(condition(options, Boolean.TRUE.equals(options.get("isUpdateByPK"))));
        for (HashMap<String, Object> row : rows) {
            // Each row is changed on its own, with its own replay sequence number and its own
            // batch.
            change(row, request.getData(), markForUpload(options));
        }
        // Counts the matched live rows, even when the new values equal the old ones.
        return rows.size();
    }

    /**
     * Deletes the records the options name (by primary key when isDeleteByPK); false if none.
     */
    public boolean deleteRecordsInDatabase(Map<String, Object> options) throws OfflineObjectsException {
        List<HashMap<String, Object>> rows = select(condition(options, Boolean.TRUE.equals(options.get("isDeleteByPK"))));
        for (HashMap<String, Object> row : rows) {
            // Passing null values turns the change into a delete.
            change(row, null, markForUpload(options));
        }
        return !rows.isEmpty();
    }

    /**
     * One local change of a record: values to set, or null to delete.
     */
    private void change(HashMap<String, Object> row, Map<String, Object> values, boolean mark) throws OfflineObjectsException {
        String table = syncObject.getTableName();
        // The row's current change type picks the path: null (as last synced), 'create', 'update'
        // or 'delete'.
        String changeType = (String) row.get(CHANGE_TYPE);
        KNYPreparedStatement key = syncObject.keyWhere(row);
        List<KNYPreparedStatement> batch = new ArrayList<>();
        if (changeType == null) {
            // First local change of a synced record: its original is kept for rollback.
            batch.add(new KNYPreparedStatement("INSERT INTO " + syncObject.getOriginalTableName() + " SELECT * FROM "
                    + table + " WHERE " + key.getSql(), key.getArgs()));
        }
        if (values == null && "create".equals(changeType)) {
            // Never uploaded: nothing to tell the server.
            batch.add(new KNYPreparedStatement("DELETE FROM " + table + " WHERE " + key.getSql(), key.getArgs()));
        } else {
            // For a delete only the sync columns are set. The row stays in the table, hidden by
            // NOT_DELETED, until the delete is uploaded.
            HashMap<String, Object> set = values == null ? new HashMap<String, Object>() : new HashMap<>(values);
            // A delete always wins. An update of a pending create stays 'create', so the server
            // still gets an insert, and an untouched row becomes 'update'. E.g. create then update
            // gives 'create'; update then delete gives 'delete'.
            set.put(CHANGE_TYPE, values == null ? "delete" : changeType == null ? "update" : changeType);
            set.put(REPLAY_SEQUENCE, SyncLifecycle.getInstance().getSyncState().nextReplaySequenceNumber());
            set.put(MARK_FOR_UPLOAD, mark ? 1 : 0);
            StringBuilder sql = new StringBuilder("UPDATE ").append(table).append(" SET ");
            List<Object> args = new ArrayList<>();
            for (Map.Entry<String, Object> value : set.entrySet()) {
                // args doubles as the "first column" test, so the comma is added only before the
                // second and later assignments.
                sql.append(args.isEmpty() ? "" : ", ").append(value.getKey()).append(" = ?");
                args.add(value.getValue());
            }
            // The key values follow the SET values to match the order of the ?s: SET first, WHERE
            // last.
            args.addAll(Arrays.asList(key.getArgs()));
            batch.add(new KNYPreparedStatement(sql.append(" WHERE ").append(key.getSql()).toString(), args.toArray()));
        }
        // The copy of the original runs before the update or delete, in one batch.
        KSSyncDatabaseHelper.executeBatch(batch);
    }

    public List<HashMap<String, Object>> readRecordsFromDatabaseWithOptions(Map<String, Object> options)
            throws OfflineObjectsException {
        // Any condition form is accepted here; no options reads every live row.
        KNYPreparedStatement condition = condition(options, false);
        String query;
        try {
            query = new QueryBuilder(QueryType.Select, syncObject.getTableName())
                    .setWhereClause("(" + condition.getSql() + ") AND " + NOT_DELETED).build();
        } catch (KNYDatabaseException e) {
            // Keeps the database error's code, domain, message and cause.
            throw new OfflineObjectsException(e.getCode(), e.getDomain(), e.getMessage(), e);
        }
        List<HashMap<String, Object>> rows = KSSyncDatabaseHelper.query(query, condition.getArgs());
        for (HashMap<String, Object> row : rows) {
            // The sync columns are internal bookkeeping and are stripped from what callers get.
            row.remove(CHANGE_TYPE);
            row.remove(REPLAY_SEQUENCE);
            row.remove(MARK_FOR_UPLOAD);
        }
        return rows;
    }

    public boolean markForUploadInDatabase(Map<String, Object> query) throws OfflineObjectsException {
        KNYPreparedStatement condition = condition(query, false);
        // Only rows with a pending change are marked; untouched rows keep their flag. The method
        // returns true whatever the row count.
        KSSyncDatabaseHelper.execute("UPDATE " + syncObject.getTableName() + " SET " + MARK_FOR_UPLOAD + " = 1 WHERE ("
                + condition.getSql() + ") AND " + PENDING, condition.getArgs());
        return true;
    }

    /**
     * The keys of the records with a change deferred from upload.
     */
    public List<HashMap<String, Object>> getDifferedRecordsFromDatabase() throws OfflineObjectsException {
        List<HashMap<String, Object>> keys = new ArrayList<>();
        // Mark 0 selects the changes made with markForUpload false.
        for (HashMap<String, Object> row : pendingRows(0)) {
            keys.add(syncObject.keysOf(row));
        }
        return keys;
    }

    /**
     * The keys (as JSON) of the records whose changes the next sync uploads, in replay order.
     */
    public List<String> getPendingRecordsForUpload(Map<String, Object> mode) throws OfflineObjectsException {
        List<String> pending = new ArrayList<>();
        // Mark 1 selects the changes that are ready, already ordered by replay sequence.
        for (HashMap<String, Object> row : pendingRows(1)) {
            pending.add(new JSONObject(syncObject.keysOf(row)).toString());
        }
        return pending;
    }

    private List<HashMap<String, Object>> pendingRows(int mark) throws OfflineObjectsException {
        // Deleted rows are included here, since a pending delete still has to be uploaded.
        return KSSyncDatabaseHelper.query("SELECT * FROM " + syncObject.getTableName() + " WHERE " + PENDING + " AND "
                + MARK_FOR_UPLOAD + " = ? ORDER BY " + REPLAY_SEQUENCE, mark);
    }

    public void rollback(Map<String, Object> options) throws OfflineObjectsException {
        // Lifecycle operations are handed to the statements built for this object in the
        // constructor.
        statements.rollback();
    }

    public void clearData(Map<String, Object> options) throws OfflineObjectsException {
        statements.clearData(options);
    }

    public boolean cancelSync() throws OfflineObjectsException {
        return statements.cancelSync();
    }

    public void startSync(Map<String, Object> options, SetupCallback callback, SyncProgressCallback progressCallback) {
        statements.startSync(options, callback, progressCallback);
    }

    /**
     * Downloads, in the background, the file whose id the record's "columnName" column holds,
     * into files/sync_binaries; getBinaryStatus then tells where it is.
     */
    public void getBinary(Map<String, Object> options, IBinaryDownloadCallbacks callbacks) throws OfflineObjectsException {
        String column = (String) options.get("columnName");
        // The status key is built first, so an unknown column fails with 2560 before its name is
        // put into the SELECT.
        String statusKey = binaryStatusKey(options);
        // true demands a primaryKeys option, so the read is limited to the keyed record.
        KNYPreparedStatement key = condition(options, true);
        List<HashMap<String, Object>> rows = KSSyncDatabaseHelper.query("SELECT " + column + " FROM "
                + syncObject.getTableName() + " WHERE " + key.getSql(), key.getArgs());
        // No matching row, or a null value in the column, means there is nothing to download.
        if (rows.isEmpty() || rows.get(0).get(column) == null) {
            throw new OfflineObjectsException(2560, "OfflineObjectsError", "The record has no binary data in " + column);
        }
        String fileId = String.valueOf(rows.get(0).get(column));
        // The options are copied for the callbacks, since they run later on another thread.
        HashMap<String, Object> context = new HashMap<>(options);
        // Everything below runs off the calling thread, so download errors reach the callbacks,
        // never the caller.
        SyncManager.getInstance().runInBackground(() -> {
            callbacks.onFileDownloadStarted(fileId, context);
            try {
                byte[] bytes = new SyncClient(SyncLifecycle.getInstance().getConfig())
                        .request("/binary?id=" + SyncManager.encode(fileId), null);
                File directory = new File(ContextHolder.getInstance().getContext().getFilesDir(), "sync_binaries");
                directory.mkdirs();
                // Every character other than a word character, '.' or '-' becomes '_', e.g. "a/b
                // c" becomes "a_b_c".
                File file = new File(directory, fileId.replaceAll("[^\\w.-]", "_"));
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(bytes);
                }
                HashMap<String, Object> status = new HashMap<>(4);
                status.put("fileId", fileId);
                status.put("filePath", file.getPath());
                status.put("status", "completed");
                // The status is stored before the completed callback, so a getBinaryStatus called
                // from inside it already sees "completed".
                PersistentStore.update(statusKey, status);
                callbacks.onFileDownloadCompleted(fileId, file.getPath(), context);
            } catch (OfflineObjectsException | IOException e) {
                // Request errors and file errors alike are reported as one failure with the domain
                // "sync".
                callbacks.onDownloadFailure("sync", new BinaryDataException(e.getMessage(), e), context);
            }
        });
    }

    /**
     * fileId, filePath and status ("completed") of the file of the record's column, or status
     * "notDownloaded".
     */
    public HashMap<String, Object> getBinaryStatus(Map<String, Object> options) throws OfflineObjectsException {
        // Reads by the key getBinary writes, so the same column and primaryKeys values must be
        // passed.
        Map<String, Object> stored = PersistentStore.read(binaryStatusKey(options));
        HashMap<String, Object> status = new HashMap<>(4);
        if (stored == null) {
            status.put("status", "notDownloaded");
        } else {
            // The stored entries are copied into a fresh map, so callers can change the result
            // freely.
            status.putAll(stored);
        }
        return status;
    }

    /**
     * E.g. object Svc.Order, column photo and key id 7 give "binary:Svc.Order:photo:[7]". The key
     * values follow the schema's key order, not the order of the map passed in.
     */
    private String binaryStatusKey(Map<String, Object> options) throws OfflineObjectsException {
        Object column = options.get("columnName");
        // A missing or unknown columnName fails with 2560.
        if (!syncObject.getColumns().containsKey(column)) {
            throw new OfflineObjectsException(2560, "OfflineObjectsError", column + " is not a column of " + getName());
        }
        return "binary:" + syncObject.getFullyQualifiedName() + ":" + column + ":"
                + Arrays.toString(condition(options, true).getArgs());
    }

    private static boolean markForUpload(Map<String, Object> options) {
        Object mark = options == null ? null : options.get("markForUpload");
        // Only an absent option marks by default. A present value marks only if
        // OptionUtils.parseFlag reads it as TRUE.
        return mark == null || OptionUtils.parseFlag(mark.toString()) == FlagValue.TRUE;
    }

    /**
     * Order of precedence: a Map under primaryKeys wins over whereCondition, which counts only as
     * a Map or a String. Anything else, including a primaryKeys value that is not a Map, means no
     * condition.
     */
    private static ConditionType conditionType(Map<String, Object> options) {
        if (options == null) {
            return ConditionType.NONE;
        }
        if (options.get("primaryKeys") instanceof Map) {
            return ConditionType.PRIMARY_KEYS;
        }
        Object where = options.get("whereCondition");
        if (where instanceof Map) {
            return ConditionType.WHERE_CONDITION_AS_A_MAP;
        }
        return where instanceof String ? ConditionType.WHERE_CONDITION_AS_A_STRING : ConditionType.NONE;
    }

    /**
     * The records the options name, as an SQL condition with its values.
     */
    @SuppressWarnings("unchecked")
    private KNYPreparedStatement condition(Map<String, Object> options, boolean byPrimaryKey) throws OfflineObjectsException {
        ConditionType type = conditionType(options);
        // By-key operations refuse every other form, so they are limited to the rows named by key.
        if (byPrimaryKey && type != ConditionType.PRIMARY_KEYS) {
            throw new OfflineObjectsException(2305, "OfflineObjectsError",
                    String.format("%s: %s", "Primary key values cannot be null or empty", "no primaryKeys option"));
        }
        switch (type) {
            case PRIMARY_KEYS:
                // keyWhere requires every key column, or it fails with 2305.
                return syncObject.keyWhere((Map<String, Object>) options.get("primaryKeys"));
            case WHERE_CONDITION_AS_A_STRING:
                // A string is used as SQL as it stands, with no arguments.
                return new KNYPreparedStatement((String) options.get("whereCondition"));
            case WHERE_CONDITION_AS_A_MAP:
                StringBuilder sql = new StringBuilder();
                List<Object> args = new ArrayList<>();
                for (Map.Entry<String, Object> value : ((Map<String, Object>) options.get("whereCondition")).entrySet()) {
                    // Each map key is checked against the columns before it goes into the SQL, and
                    // each value is passed as a ? argument. E.g. {status: "open"} gives "status =
                    // ?".
                    if (!syncObject.getColumns().containsKey(value.getKey())) {
                        throw new OfflineObjectsException(2300, "OfflineObjectsError", String.format("%s: %s",
                                "An error occurred in the ORM operation", value.getKey() + " is not a column of " + getName()));
                    }
                    sql.append(args.isEmpty() ? "" : " AND ").append(value.getKey()).append(" = ?");
                    args.add(value.getValue());
                }
                // An empty map matches every row, just as no condition does.
                return new KNYPreparedStatement(args.isEmpty() ? "1 = 1" : sql.toString(), args.toArray());
            default:
                // "1 = 1" keeps the surrounding "(...) AND" SQL valid when there is no condition.
                return new KNYPreparedStatement("1 = 1");
        }
    }

    private List<HashMap<String, Object>> select(KNYPreparedStatement condition) throws OfflineObjectsException {
        return KSSyncDatabaseHelper.query("SELECT * FROM " + syncObject.getTableName() + " WHERE (" + condition.getSql()
                + ") AND " + NOT_DELETED, condition.getArgs());
    }
}
