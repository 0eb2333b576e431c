/*
 * Holds a caller's logging settings, read by the accumulator and the dispatcher. The fields are
 * final and are never changed after construction.
 */
package com.wellato.logger.UserHelperClasses;

import com.wellato.logger.Constants.LogLevel;

/**
 * What a caller sets: the level, and the statement and byte (message character) limits of a
 * batch. A null value leaves the default in place.
 */
public class LoggerConfig {

    private final LogLevel logLevel;
    /**
     * A null limit means the caller left the default in place; only the code that reads the limit
     * applies that default.
     */
    private final Integer statementsLimit;
    private final Integer bytesLimit;

    /**
     * No argument is checked. Any of them may be null, and negative limits are kept as given.
     */
    public LoggerConfig(LogLevel logLevel, Integer statementsLimit, Integer bytesLimit) {
        this.logLevel = logLevel;
        this.statementsLimit = statementsLimit;
        this.bytesLimit = bytesLimit;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public Integer getStatementsLimit() {
        return statementsLimit;
    }

    public Integer getBytesLimit() {
        return bytesLimit;
    }
}
