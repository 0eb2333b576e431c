/*
 * Defines the single callback through which a handler receives each log statement.
 */
package com.wellato.logger.dispatch;

import com.wellato.logger.exceptions.KonyLoggerException;

public interface LogHandler {
    void handle(LogStatement logStatement) throws KonyLoggerException;
}
