/*
 * Holds one log entry: its level, its message and the time it was created, which is the time the
 * statement was dispatched. toString gives the line that NetworkPersister sends.
 */
package com.wellato.logger.dispatch;

import com.wellato.logger.Constants.LogLevel;

public final class LogStatement {

    /**
     * The time is taken when the object is built, not when it is sent.
     */
    private final long time = System.currentTimeMillis();
    private final LogLevel level;
    private final String message;

    public LogStatement(LogLevel level, String message) {
        this.level = level;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The line sent for the statement: time in milliseconds, level and message.
     */
    @Override
    public String toString() {
        // For example, time 123, level ERROR and message "disk full" give the line "123 ERROR disk
        // full".
        return time + " " + level + " " + message;
    }
}
