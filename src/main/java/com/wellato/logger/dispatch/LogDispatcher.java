package com.wellato.logger.dispatch;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.Core.KonyLoggerCore;
import com.wellato.logger.UserHelperClasses.LoggerConfig;
import com.wellato.logger.exceptions.KonyLoggerException;

import java.util.ArrayList;
import java.util.List;

public final class LogDispatcher {

    private List<LogHandler> handlers;
    private Integer levelValue;

    /**
     * This constructor is used to initialise the logDispatcher with default parameters
     */
    public LogDispatcher() {
        // The level is mirrored into the static KonyLoggerCore.logLevel, so both always start at
        // NONE.
        levelValue = LogLevel.NONE.getLogLevelValue();
        KonyLoggerCore.logLevel = LogLevel.NONE.getLogLevelValue();
        handlers = new ArrayList<>();
    }

    /**
     * This constructor is used to initialise the logDispatcher with config object
     * @param config LoggerConfig object to provide values for properties of LogDispatcher
     * @throws KonyLoggerException not thrown for now
     */
    public LogDispatcher(LoggerConfig config) throws KonyLoggerException {
        // Start from the defaults, so a missing config or level leaves NONE in place.
        this();

        if (config != null && config.getLogLevel() != null) {
            setLevel(config.getLogLevel());
        }
    }

    public int getLevelValue() {
        return levelValue;
    }

    /**
     * Updates the instance and the global level together; the last dispatcher to set a level wins
     * globally.
     */
    public void setLevel(LogLevel logLevel) {
        levelValue = logLevel.getLogLevelValue();
        KonyLoggerCore.logLevel = logLevel.getLogLevelValue();
    }

    public void addHandler(LogHandler logHandler) {
        handlers.add(logHandler);
    }

    /**
     * Stops at the first handler that throws, so later handlers never see the statement.
     */
    public void dispatch(LogStatement logStatement) throws KonyLoggerException {
        for (LogHandler logHandler : handlers) {
            logHandler.handle(logStatement);
        }
    }

}
