/*
 * Buffers log statements and hands them to registered persisters in two ways: handle passes each
 * statement to every persister at once, while addStatement collects it and, once a statement or
 * character limit is reached, flush sends the whole batch wrapped in a map. The batch list and
 * counters are guarded by the instance lock, and the persister list has its own lock, so
 * persisters can be added or removed while a flush runs. configure can be called again later to
 * change the limits.
 */
package com.wellato.logger.dispatch;

import com.wellato.logger.UserHelperClasses.LoggerConfig;
import com.wellato.logger.persistence.LogPersister;
import com.wellato.logger.exceptions.KonyLoggerException;
import com.wellato.logger.util.LogPrinter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * This class is intended to accumulate logs and send them as a batch to the registered persisters
 */
public final class LogAccumulator implements LogHandler {

    /**
     * Both limits stay 0 unless configure sets them, and with 0 isFull is true after every
     * statement, so each addStatement flushes at once.
     */
    private int statementsLimit;
    private int bytesLimit;
    private List<LogStatement> statements;
    private int statementCount;
    /**
     * Sum of message lengths in characters, not encoded bytes, compared against bytesLimit.
     */
    private int bytesCount;
    private List<LogPersister> persisters;

    /**
     * This method constructs the accumulator object.
     *
     * @param config LoggerConfig object to provide values for properties of LogAccumulator class
     * @throws KonyLoggerException not thrown for now
     */
    public LogAccumulator(LoggerConfig config) throws KonyLoggerException {
        configure(config);
        statements = new ArrayList<>();
        statementCount = 0;
        bytesCount = 0;
        persisters = new ArrayList<>();
    }

    public synchronized void flush() {
        if (statements.size() == 0) {
            return;
        }

        // Persisters receive a map whose "logStatements" key holds the batch list; reset later
        // swaps in a new list instead of clearing this one, so the list a persister received keeps
        // its entries.
        Hashtable<Object, Object> statementsHolder = new Hashtable<>();
        statementsHolder.put("logStatements", statements);
        try {
            // Under the lock that addPersisters and removePersisters hold.
            synchronized (persisters) {
                for (LogPersister persister : persisters) {
                    // If a persister throws, the remaining persisters are skipped and the error is
                    // only logged; reset below still runs, so that batch is discarded.
                    persister.persist(statementsHolder);
                }
            }
        } catch (Exception ex) {
            LogPrinter.log(new KonyLoggerException(302,
                    "Error in persisting in accumulator" + ex.getMessage()));
        }

        this.reset();
    }

    /**
     * A null config or null fields leave the current limits unchanged.
     */
    public void configure(LoggerConfig config) {
        if (config == null) {
            return;
        }

        if (config.getBytesLimit() != null) {
            bytesLimit = config.getBytesLimit();
        }
        if (config.getStatementsLimit() != null) {
            statementsLimit = config.getStatementsLimit();
        }
    }

    @Override
    public void handle(LogStatement logStatement) throws KonyLoggerException {
        // This may flush a full batch before the single statement is persisted below; unlike in
        // flush, a persister failure here is rethrown to the caller.
        this.addStatement(logStatement);

        try {
            synchronized (persisters) {
                for (LogPersister persister : persisters) {
                    persister.persist(logStatement);
                }
            }
        } catch (Exception ex) {
            LogPrinter.log(302, "Error in persisting in accumulator" + ex.getMessage());
            throw new KonyLoggerException(302, "Error in persisting in accumulator" + ex.getMessage(), ex);
        }
    }

    public void addPersisters(ArrayList<LogPersister> logPersisters) {
        for (LogPersister persister : logPersisters) {
            synchronized (this.persisters) {
                // Duplicates, judged by equals, are skipped.
                if (!this.persisters.contains(persister)) {
                    this.persisters.add(persister);
                }
            }
        }
    }

    public synchronized void addStatement(LogStatement logStatement) throws KonyLoggerException {
        statements.add(logStatement);
        statementCount++;
        bytesCount += logStatement.getMessage().length();

        // Example: with statementsLimit 3 and bytesLimit 100, the third statement makes
        // statementCount 3, so the batch flushes even if only 40 characters were counted.
        if (isFull()) {
            flush();
        }
    }

    public void removePersisters(ArrayList<LogPersister> logPersisters) {
        for (LogPersister persister : logPersisters) {
            synchronized (this.persisters) {
                if (this.persisters.contains(persister)) {
                    this.persisters.remove(persister);
                }
            }
        }

    }

    public boolean isBytesLimitReached() throws KonyLoggerException {
        return bytesCount >= bytesLimit;
    }

    public boolean isFull() throws KonyLoggerException {
        return isStatementLimitReached() || isBytesLimitReached();
    }

    public boolean isStatementLimitReached() throws KonyLoggerException {
        return statementCount >= statementsLimit;
    }

    public void reset() {
        statements = new ArrayList<>();
        statementCount = 0;
        bytesCount = 0;
    }

}
