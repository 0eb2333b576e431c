/*
 * Sends one request body and reports how it went through the given NetworkLogger.ResultCallback.
 */
package com.wellato.logger.transport;

public interface LogSender {
    void send(String body, NetworkLogger.ResultCallback callback);
}
