/*
 * Holds the SQL text and its arguments as passed; when called with no arguments, the varargs array
 * is empty rather than null.
 */
package com.wellato.sdkcommons.Database;

/**
 * One SQL statement with the values bound to its '?' marks, in order.
 */
public class KNYPreparedStatement {

    private final String sql;

    private final Object[] args;

    public KNYPreparedStatement(String sql, Object... args) {
        this.sql = sql;
        this.args = args;
    }

    public String getSql() {
        return sql;
    }

    public Object[] getArgs() {
        return args;
    }
}
