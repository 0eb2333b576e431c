/*
 * Gives each level a number for log filtering: INFO 1, ERROR 2, NONE 3.
 */
package com.wellato.logger.Constants;

/**
 * Levels in rising order: a statement goes through when its value is at or above the set level,
 * so NONE lets nothing through.
 */
public enum LogLevel {
    /**
     * With the level set to ERROR (2), ERROR statements pass and INFO (1) statements do not.
     */
    INFO(1), ERROR(2), NONE(3);

    private final int logLevelValue;

    LogLevel(int logLevelValue) {
        this.logLevelValue = logLevelValue;
    }

    public int getLogLevelValue() {
        return logLevelValue;
    }
}
