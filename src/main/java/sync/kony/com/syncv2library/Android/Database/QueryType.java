package sync.kony.com.syncv2library.Android.Database;

/**
 * Kinds of SQL query; QueryBuilder builds Select only.
 */
public enum QueryType {
    Select, Insert, Update, Delete
}
