/*
 * Sets up logging and accepts statements. init stores the Android context, builds a LogAccumulator
 * from the config with one persister that sends over the network, and makes a LogDispatcher that
 * feeds that accumulator. log checks the level and then hands each statement to the dispatcher,
 * which passes it on to the accumulator. Batches the server does not take are queued, and they
 * drain one at a time as later sends succeed.
 */
package com.wellato.logger.Core;

import android.content.Context;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.UserHelperClasses.LoggerConfig;
import com.wellato.logger.dispatch.LogAccumulator;
import com.wellato.logger.dispatch.LogDispatcher;
import com.wellato.logger.dispatch.LogStatement;
import com.wellato.logger.exceptions.KonyLoggerException;
import com.wellato.logger.persistence.LogPersister;
import com.wellato.logger.transport.BoundedLogQueue;
import com.wellato.logger.transport.NetworkLogger;
import com.wellato.logger.util.ContextProvider;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The library's entry point: init, then log.
 */
public final class KonyLoggerCore {

    /**
     * log compares each statement with this field. At its default of 0 every level passes, and
     * init does not change it.
     */
    public static int logLevel;
    /**
     * Stays null until init runs, so a log call made before init is dropped without an error.
     */
    private static LogDispatcher dispatcher;

    /**
     * Statements at or above the config's level are batched, and each full batch is sent to the
     * log server that RequestHelper names.
     */
    public static void init(Context context, LoggerConfig config) throws KonyLoggerException {
        ContextProvider.setContext(context);
        LogAccumulator accumulator = new LogAccumulator(config);
        ArrayList<LogPersister> persisters = new ArrayList<>();
        persisters.add(new NetworkPersister());
        accumulator.addPersisters(persisters);
        // Each init builds a new dispatcher and accumulator and replaces the old pair.
        dispatcher = new LogDispatcher(config);
        dispatcher.addHandler(accumulator);
    }

    public static void log(LogLevel level, String message) throws KonyLoggerException {
        // With logLevel at 2, an INFO statement (1) is dropped and an ERROR statement (2) is
        // dispatched.
        if (dispatcher != null && level.getLogLevelValue() >= logLevel) {
            dispatcher.dispatch(new LogStatement(level, message));
        }
    }

    /**
     * Sends each batch as lines of text. A batch the server did not take is kept in the
     * BoundedLogQueue; after a send that succeeds, the oldest kept batch is sent again.
     */
    private static final class NetworkPersister implements LogPersister, NetworkLogger.ResultCallback {

        @Override
        public void persist(LogStatement logStatement) { }

        @Override
        public void persist(Hashtable<Object, Object> statementsHolder) {
            StringBuilder body = new StringBuilder();
            // This expects a List under the "logStatements" key. Two statements give the body
            // "a\nb\n", with a trailing newline.
            for (Object statement : (List<?>) statementsHolder.get("logStatements")) {
                body.append(statement).append('\n');
            }
            // The result comes back through onResult, together with the body that was sent.
            NetworkLogger.getInstance().send(body.toString(), this);
        }

        @Override
        public void onResult(Boolean result, String data) {
            // A failed body goes to the back of the queue; nothing is retried until a later send
            // succeeds.
            if (!result) {
                BoundedLogQueue.getInstance().push(data);
                return;
            }
            // Each success resends only the oldest kept batch, whose own callback then resends the
            // next. So the queue drains one batch per successful send.
            String kept = BoundedLogQueue.getInstance().poll();
            if (kept != null) {
                NetworkLogger.getInstance().send(kept, this);
            }
        }
    }
}
