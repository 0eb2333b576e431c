/*
 * Builds a single SELECT statement as text from a table name, an optional column list, a WHERE
 * part and an ORDER BY list. The constructor checks the query type and table name and fixes the
 * verb. build then assembles the clauses in a fixed order: verb, columns, FROM, WHERE, ORDER BY
 * and a closing semicolon. The WHERE part comes from the primary-key map when it has entries,
 * otherwise from the condition string set through setWhereClause. Keys and order-by columns are
 * validated inside build, so bad values raise errors there rather than when they are stored.
 */
package sync.kony.com.syncv2library.Android.Database;

import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.core.utils.SyncUtils;

/**
 * The Class QueryBuilder.
 */
public class QueryBuilder {

    /**
     * Tag passed to every SyncLogger call in this class.
     */
    private static final String logTag = "sync.kony.com.syncv2library.Android.Database.f";

    private String tableName;

    private String queryVerb;

    private List<String> columns;

    private String whereClause;

    /**
     * Each map should hold one column name mapped to an order; build reads only the first key of
     * each map.
     */
    private List<Map<String, String>> orderByList;

    /**
     * Column-to-value pairs that become equality tests joined with AND; when non-empty they take
     * precedence over whereClause.
     */
    private Map<String, Object> primaryKeys;

    /**
     * Instantiates a new query builder.
     *
     * @param queryType the query type
     * @param tableName the object name
     */
    public QueryBuilder(QueryType queryType, String tableName) throws KNYDatabaseException {
        // A null type, or a null or empty name, fails with error code 2300 before any field is
        // assigned.
        if (queryType == null || SyncUtils.isNullOrEmpty(tableName)) {
            SyncLogger.getInstance().logError(logTag,"Error: QueryType or Object name cannot be null or empty");
            throw new KNYDatabaseException(2300,
                    "OfflineObjectsError",
                    String.format("%s: %s","An error occurred in the ORM operation","QueryType or Object name cannot be null or empty"));
        }
        // keywordFor throws UnsupportedOperationException for every type except Select, so only
        // SELECT builders can be constructed.
        this.queryVerb = keywordFor(queryType);
        this.tableName = tableName;
    }

    /**
     * Returns a string representation for the passed QueryType
     *
     * @return query verb for the query type
     */
    private static String keywordFor(QueryType queryType) {
        switch (queryType) {
            case Select:
                return "SELECT";
            default:
                SyncLogger.getInstance().logInfo(logTag, "queryType doesn't match with support SQL query type");
                throw new UnsupportedOperationException(
                        "Trying to build a query type that is not supported by Query Builder");
        }
    }


    /**
     * Gets the complete query.
     *
     * @return the query string
     */
    public String build() throws KNYDatabaseException {
        StringBuilder query = new StringBuilder(queryVerb);
        // With no usable column list, all columns are selected.
        if (columns == null || columns.isEmpty()) {
            query.append(" *");
        } else {
            boolean isColumnAppended = false;
            Iterator<String> columnNames = columns.iterator();
            String columnName;
            while (columnNames.hasNext()) {
                columnName = columnNames.next();
                // Null or empty names are skipped, and the flag puts commas only between names
                // actually written: ["a", "", "b"] gives "SELECT a, b". If every entry is skipped,
                // no column text follows the verb.
                if (columnName == null || columnName.isEmpty()) {
                    continue;
                }

                if (isColumnAppended) {
                    query.append(',');
                }
                query.append(' ').append(columnName);
                isColumnAppended = true;
            }
        }
        query.append(" FROM ").append(tableName);

        // Handling WHERE clause
        if (primaryKeys != null && !primaryKeys.isEmpty()) {
            boolean isFirstAttribute = true;
            Iterator<Entry<String, Object>> attributeIterator = primaryKeys.entrySet().iterator();
            while (attributeIterator.hasNext()) {
                Entry<String, Object> attribute = attributeIterator.next();

                // An empty key, or a value that is null or prints as empty, stops the build with
                // code 2305, so no partial WHERE clause is returned.
                if (attribute.getKey() == null || SyncUtils.isNullOrEmpty(attribute.getKey())) {
                    SyncLogger.getInstance().logError(logTag, "Primary key can not be null");
                    throw new KNYDatabaseException(
                            2305,
                            "OfflineObjectsError",
                            "Primary key values cannot be null or empty");
                }

                if (attribute.getValue() == null || SyncUtils.isNullOrEmpty(attribute.getValue().toString())) {
                    SyncLogger.getInstance().logError(logTag,
                            "value of Primary key " + attribute.getKey() + " cannot be null or empty");
                    throw new KNYDatabaseException(
                            2305,
                            "OfflineObjectsError",
                            String.format("%s: %s","Primary key values cannot be null or empty",
                                    attribute));
                }
                // The first pair opens WHERE and later pairs join with AND, in the map's iteration
                // order: {id=7, code=x} gives " WHERE id= '7' AND code= 'x'".
                if (isFirstAttribute) {
                    query.append(" WHERE ");
                } else {
                    query.append(" AND ");
                }

                query.append(attribute.getKey());
                query.append('=');

                // Quotes are doubled so the value stays a single SQL string literal
                query.append(" '").append(attribute.getValue().toString().replace("'", "''")).append('\'');

                isFirstAttribute = false;
            }
        }
        else if (!SyncUtils.isNullOrEmpty(whereClause)) {
            // The condition string is appended exactly as given, without checks or quoting.
            query.append(" WHERE ").append(whereClause);

        }
        //Handling ORDER BY clause
        if (orderByList != null && !orderByList.isEmpty()) {
            boolean hasAppendedOrderBy = false;

            for (Map<String, String> orderByMap : orderByList) {
                // Empty maps contribute nothing and are skipped without error.
                if (orderByMap.isEmpty()) {
                    continue;
                }
                // Only the first key is used, so a map with several entries contributes one
                // column.
                String columnName = orderByMap.keySet().iterator().next();
                String order = orderByMap.get(columnName);
                if (SyncUtils.isNullOrEmpty(columnName)) {
                    SyncLogger.getInstance().logError(logTag, "Column names can not be null or empty in orderByMap");
                    throw new KNYDatabaseException(
                            2306,
                            "OfflineObjectsError",
                            "Property or column names cannot be null or empty in orderByMap option");
                }
                // Any order text other than ASC or DESC, in any letter case, falls back to ASC.
                // "desc" is kept as written.
                if (SyncUtils.isNullOrEmpty(order) || !order.matches("(?i)ASC|DESC")) {
                    order = "ASC";
                }
                // The first entry opens ORDER BY and later ones follow a comma: [{name=desc},
                // {id=null}] gives " ORDER BY name desc, id ASC".
                query.append(!hasAppendedOrderBy ? " ORDER BY " : ", ");
                query.append(columnName).append(' ').append(order);
                hasAppendedOrderBy = true;
            }
        }

        // Every built query ends with a semicolon.
        return query.append(';').toString();
    }

    /**
     * Sets the condition(s) that will be the where clause.
     * E.g., "name = 'value' OR last_name = 'other'"
     *
     * @param conditions a string with the complete condition(s)
     * @return the QueryBuilder itself
     */
    public QueryBuilder setWhereClause(String conditions) {
        // Stored as given, null included. build reads it only when no primary keys are set.
        this.whereClause = conditions;
        return this;
    }


}
