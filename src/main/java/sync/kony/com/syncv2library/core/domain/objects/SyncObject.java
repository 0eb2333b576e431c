/*
 * Parses one schema object from its name and a map of column to type. The constructor splits the
 * name at the last dot and strips the PRIMARY KEY and REFERENCES clauses from each type, recording
 * the key columns and parents. It rejects an object with no valid name, no columns or no key. The
 * parsed columns then drive the SQL built here (table DDL with three sync columns, key conditions
 * and inserts), which SDKObject runs against the table and its _original copy.
 */
package sync.kony.com.syncv2library.core.domain.objects;

import com.wellato.sdkcommons.Database.KNYPreparedStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;

/**
 * One object of the schema. Its name is "Object" or "Service.Object" (the object service is the
 * namespace); its columns map each column to its SQL type, where "PRIMARY KEY" marks a key column
 * and "REFERENCES Parent" names the parent object the column points at. Records live in the table
 * named like the object ('.' becomes '_'), and originals of locally changed records in
 * table_original.
 */
public class SyncObject {

    /**
     * The sync columns that createTableSql adds to every table and that SDKObject writes on each
     * local change.
     */
    public static final String CHANGE_TYPE = "sync_changetype";
    public static final String REPLAY_SEQUENCE = "sync_replayseq";
    public static final String MARK_FOR_UPLOAD = "sync_markforupload";

    /**
     * Case-insensitive, and find() matches it anywhere in the type, e.g. "INTEGER primary key".
     */
    private static final Pattern PRIMARY_KEY = Pattern.compile("(?i)\\s*PRIMARY\\s+KEY");
    /**
     * Group 1 captures the parent name, which may contain dots, e.g. "REFERENCES Svc.Customer".
     */
    private static final Pattern REFERENCES = Pattern.compile("(?i)\\s*REFERENCES\\s+([\\w.]+)");

    private final String fullyQualifiedName;
    private final String name;
    private final String namespace;
    /**
     * Keeps the schema map's iteration order, so the DDL lists the columns in that order.
     */
    private final LinkedHashMap<String, String> columns = new LinkedHashMap<>();
    /**
     * keyWhere's arguments and the table's PRIMARY KEY clause both follow this order.
     */
    private final List<String> primaryKeys = new ArrayList<>();
    private final Map<String, String> references = new HashMap<>();

    public SyncObject(String fullyQualifiedName, Map<String, String> schemaColumns) throws OfflineObjectsException {
        this.fullyQualifiedName = fullyQualifiedName;
        // The name is split at the last dot: "A.B.Order" gives name "Order" and namespace "A.B",
        // and no dot gives an empty namespace.
        int dot = fullyQualifiedName == null ? -1 : fullyQualifiedName.lastIndexOf('.');
        this.name = dot < 0 ? fullyQualifiedName : fullyQualifiedName.substring(dot + 1);
        this.namespace = dot < 0 ? "" : fullyQualifiedName.substring(0, dot);
        // The name must be word characters only, since it becomes part of the table name. Failures
        // are 2420 errors.
        if (name == null || !name.matches("\\w+") || schemaColumns == null || schemaColumns.isEmpty()) {
            throw setupError("object " + fullyQualifiedName + " needs a name and columns");
        }
        for (Map.Entry<String, String> column : schemaColumns.entrySet()) {
            // A null type is treated as empty, leaving the column with no declared type.
            String type = column.getValue() == null ? "" : column.getValue();
            Matcher key = PRIMARY_KEY.matcher(type);
            if (key.find()) {
                primaryKeys.add(column.getKey());
                // The clause is removed, so the stored type is plain; the key is declared by
                // createTableSql's table-level clause instead. E.g. "INTEGER PRIMARY KEY" is
                // stored as "INTEGER".
                type = key.replaceAll("");
            }
            Matcher parent = REFERENCES.matcher(type);
            if (parent.find()) {
                references.put(column.getKey(), parent.group(1));
                // Every REFERENCES clause is removed, but only the first parent is recorded.
                type = parent.replaceAll("");
            }
            columns.put(column.getKey(), type.trim());
        }
        // Every object needs a key, because updates, deletes and uploads find rows by it.
        if (primaryKeys.isEmpty()) {
            throw setupError("object " + fullyQualifiedName + " has no PRIMARY KEY column");
        }
    }

    private static OfflineObjectsException setupError(String message) {
        return new OfflineObjectsException(2420, "OfflineObjectsError",
                String.format("%s: %s", "An error occurred during setup", message));
    }

    public String getFullyQualifiedName() {
        return fullyQualifiedName;
    }

    public String getName() {
        return name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getTableName() {
        // E.g. "Svc.Order" gives "Svc_Order".
        return fullyQualifiedName.replace('.', '_');
    }

    public String getOriginalTableName() {
        return getTableName() + "_original";
    }

    public Map<String, String> getColumns() {
        return columns;
    }

    public List<String> getPrimaryKeys() {
        return primaryKeys;
    }

    /**
     * Column to the parent object it points at.
     */
    public Map<String, String> getReferences() {
        return references;
    }

    /**
     * The table name is a parameter, so the same columns can be created under any name, such as
     * the _original table. SDKObject's INSERT ... SELECT * needs both tables to have identical
     * columns in the same order.
     */
    public String createTableSql(String table) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
        for (Map.Entry<String, String> column : columns.entrySet()) {
            sql.append(column.getKey()).append(' ').append(column.getValue()).append(", ");
        }
        // The flag column defaults to 1. Several key columns give a composite key, e.g. "PRIMARY
        // KEY (a, b)".
        return sql.append(CHANGE_TYPE).append(" TEXT, ").append(REPLAY_SEQUENCE).append(" INTEGER, ")
                .append(MARK_FOR_UPLOAD).append(" INTEGER DEFAULT 1, PRIMARY KEY (")
                .append(String.join(", ", primaryKeys)).append("))").toString();
    }

    /**
     * The key columns of a record; 2305 when one is missing.
     */
    public HashMap<String, Object> keysOf(Map<String, ?> record) throws OfflineObjectsException {
        HashMap<String, Object> keys = new HashMap<>(4);
        for (String key : primaryKeys) {
            Object value = record == null ? null : record.get(key);
            // A value whose string form is empty counts as missing too.
            if (value == null || value.toString().isEmpty()) {
                throw new OfflineObjectsException(2305, "OfflineObjectsError",
                        String.format("%s: %s", "Primary key values cannot be null or empty", key));
            }
            keys.put(key, value);
        }
        return keys;
    }

    /**
     * "k1 = ? AND k2 = ?" with the key values of the record.
     */
    public KNYPreparedStatement keyWhere(Map<String, ?> record) throws OfflineObjectsException {
        HashMap<String, Object> keys = keysOf(record);
        Object[] args = new Object[primaryKeys.size()];
        for (int i = 0; i < args.length; i++) {
            // The arguments follow the primaryKeys order, so they line up with the ?s joined
            // below.
            args[i] = keys.get(primaryKeys.get(i));
        }
        // E.g. keys [a, b] give "a = ? AND b = ?", and a single key gives "a = ?".
        return new KNYPreparedStatement(String.join(" = ? AND ", primaryKeys) + " = ?", args);
    }

    public KNYPreparedStatement insert(Map<String, ?> values, boolean replace) {
        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> args = new ArrayList<>();
        // Names, ?s and arguments are built in one pass over the map, so they stay in the same
        // order. replace = true gives INSERT OR REPLACE, which overwrites a row with the same key.
        for (Map.Entry<String, ?> value : values.entrySet()) {
            names.append(args.isEmpty() ? "" : ", ").append(value.getKey());
            marks.append(args.isEmpty() ? "?" : ", ?");
            args.add(value.getValue());
        }
        return new KNYPreparedStatement("INSERT " + (replace ? "OR REPLACE " : "") + "INTO " + getTableName()
                + " (" + names + ") VALUES (" + marks + ")", args.toArray());
    }
}
