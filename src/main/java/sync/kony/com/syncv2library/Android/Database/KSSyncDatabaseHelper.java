/*
 * Keeps one static, lazily opened SQLiteDatabase tied to the context from ContextHolder. It
 * reopens the database when that context changes or the connection was closed, and it creates the
 * sync_store key/value table on each open. query reads rows into maps typed by each cell's SQLite
 * storage class, execute binds and runs one statement, and executeBatch wraps several executes in
 * one transaction on that same connection. drop closes and deletes the file, so the next call
 * opens an empty database.
 */
package sync.kony.com.syncv2library.Android.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.wellato.sdkcommons.Database.KNYPreparedStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.core.context.ContextHolder;

/**
 * The library's SQLite database (syncv2.db in the application context). SQL errors come out as
 * OfflineObjectsException 2300.
 */
public final class KSSyncDatabaseHelper {

    private static final String DATABASE_NAME = "syncv2.db";

    /**
     * One connection shared by all callers; only the synchronized getDatabase and drop replace it.
     */
    private static SQLiteDatabase database;

    private static Context databaseContext;

    private KSSyncDatabaseHelper() {
    }

    private static synchronized SQLiteDatabase getDatabase() throws OfflineObjectsException {
        Context context = ContextHolder.getInstance().getContext();
        if (context == null) {
            // Uses code 2300 here, as for SQL errors; drop uses 2430 for the same missing context.
            throw new OfflineObjectsException(2300, "OfflineObjectsError", String.format("%s: %s",
                    "An error occurred in the ORM operation", "the application context is not set"));
        }
        // Reopens when no connection exists, when the connection was closed, or when ContextHolder
        // now returns a different Context object.
        if (database == null || !database.isOpen() || context != databaseContext) {
            database = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            databaseContext = context;
            // IF NOT EXISTS keeps this harmless when an existing file is reopened.
            database.execSQL("CREATE TABLE IF NOT EXISTS sync_store (storekey TEXT PRIMARY KEY, storevalue TEXT)");
        }
        return database;
    }

    private static OfflineObjectsException ormError(SQLException e) {
        return new OfflineObjectsException(2300, "OfflineObjectsError",
                String.format("%s: %s", "An error occurred in the ORM operation", e.getMessage()), e);
    }

    public static List<HashMap<String, Object>> executeSelect(String query) throws OfflineObjectsException {
        // Same as query with no arguments.
        return query(query);
    }

    /**
     * Rows of a SELECT as column-to-value maps (Long, Double, String, byte[] or null).
     */
    public static List<HashMap<String, Object>> query(String sql, Object... args) throws OfflineObjectsException {
        // Every argument is bound as text through String.valueOf, so a null is bound as the four
        // letters "null", not as SQL NULL.
        String[] selectionArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            selectionArgs[i] = String.valueOf(args[i]);
        }
        List<HashMap<String, Object>> rows = new ArrayList<>();
        // getDatabase's own OfflineObjectsException passes through untouched, and the cursor is
        // closed even when reading fails.
        try (Cursor cursor = getDatabase().rawQuery(sql, selectionArgs)) {
            while (cursor.moveToNext()) {
                HashMap<String, Object> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Chosen by each cell's stored type, not the column's declared type, so one
                    // column can give Long in one row and String in another. A NULL cell falls to
                    // default and is kept as a null under its column name.
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            row.put(cursor.getColumnName(i), cursor.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row.put(cursor.getColumnName(i), cursor.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            row.put(cursor.getColumnName(i), cursor.getBlob(i));
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            row.put(cursor.getColumnName(i), cursor.getString(i));
                            break;
                        default:
                            row.put(cursor.getColumnName(i), null);
                    }
                }
                rows.add(row);
            }
        } catch (SQLException e) {
            // Android's SQLException is unchecked; the wrapper keeps it as the cause.
            throw ormError(e);
        }
        return rows;
    }

    /**
     * Runs one statement; returns the number of rows it changed.
     */
    public static int execute(String sql, Object... args) throws OfflineObjectsException {
        try (SQLiteStatement statement = getDatabase().compileStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                // Binding positions start at 1; bindObjectToProgram binds each value by its Java
                // type, and null as SQL NULL, unlike query's text-only binding.
                DatabaseUtils.bindObjectToProgram(statement, i + 1, args[i]);
            }
            return statement.executeUpdateDelete();
        } catch (SQLException e) {
            throw ormError(e);
        }
    }

    /**
     * Runs the statements in one transaction: all of them or none.
     */
    public static void executeBatch(List<KNYPreparedStatement> statements) throws OfflineObjectsException {
        SQLiteDatabase db = getDatabase();
        // Each execute calls getDatabase again and gets this same connection while the context is
        // unchanged, so all statements run inside this transaction.
        db.beginTransaction();
        try {
            for (KNYPreparedStatement statement : statements) {
                execute(statement.getSql(), statement.getArgs());
            }
            // Reached only when every statement succeeded; an exception from any of them skips
            // this line, and endTransaction then rolls all of them back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Closes and deletes the database; true when it is gone.
     */
    public static synchronized boolean drop() throws OfflineObjectsException {
        Context context = ContextHolder.getInstance().getContext();
        if (context == null) {
            throw new OfflineObjectsException(2430, "OfflineObjectsError", String.format("%s: %s",
                    "An error occurred while dropping the database", "the application context is not set"));
        }
        if (database != null) {
            // Closed and cleared first, so the file is not held open during deletion and the next
            // getDatabase opens a fresh database.
            database.close();
            database = null;
        }
        context.deleteDatabase(DATABASE_NAME);
        // The answer comes from whether the file still exists, not from deleteDatabase's return
        // value.
        return !context.getDatabasePath(DATABASE_NAME).exists();
    }
}
