/*
 * Sinks receive log output through two overloads, a single statement or a holder table, and either
 * one may throw any exception back to its caller.
 */
package com.wellato.logger.persistence;

import com.wellato.logger.dispatch.LogStatement;

import java.util.Hashtable;

/**
 * Gets each statement on its own, and each full batch under the key "logStatements".
 */
public interface LogPersister {
    void persist(LogStatement logStatement) throws Exception;

    void persist(Hashtable<Object, Object> statementsHolder) throws Exception;
}
