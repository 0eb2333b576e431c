/*
 * Tests the logger library in a Robolectric app: KonyLoggerCore end to end against a
 * LogServerStub, LogAccumulator batching with a recording persister, error codes for a failing
 * persister and a bad time format, and BoundedLogQueue keeping batches the server refuses. Before
 * each test a new stub is started, its URL goes into the wellato.logger.url system property, and
 * the queue's static entries are emptied; the stub is stopped after. LoggerConfig takes level,
 * statement limit and byte limit, as the flush tests show.
 */
package com.wellato.logger;

import static org.junit.Assert.*;

import com.solvavo.android.AppHarness;
import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.Core.KonyLoggerCore;
import com.wellato.logger.UserHelperClasses.LoggerConfig;
import com.wellato.logger.dispatch.LogAccumulator;
import com.wellato.logger.dispatch.LogStatement;
import com.wellato.logger.exceptions.KonyLoggerException;
import com.wellato.logger.persistence.LogPersister;
import com.wellato.logger.server.LogServerStub;
import com.wellato.logger.transport.BoundedLogQueue;
import com.wellato.logger.util.TimeFormatValidator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    private LogServerStub server;
    /**
     * One list per flushed batch, taken from the "logStatements" entry the accumulator hands to
     * the batch persist.
     */
    private final List<List<?>> batches = new ArrayList<>();

    private final LogPersister recorder = new LogPersister() {
        // Single statements are ignored; only whole batches are recorded.
        public void persist(LogStatement logStatement) { }

        public void persist(Hashtable<Object, Object> holder) {
            batches.add((List<?>) holder.get("logStatements"));
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new LogServerStub();
        System.setProperty("wellato.logger.url", server.url());
        // The queue is created before its static entries are cleared, so each test starts with
        // none queued.
        BoundedLogQueue.getInstance();
        BoundedLogQueue.entries.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Idles the app until done holds or AppHarness gives up, then asserts, so a timeout fails
     * here.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        AppHarness.idleUntil(done);
        assertTrue(done.getAsBoolean());
    }

    private LogAccumulator accumulator(LoggerConfig config, LogPersister persister) throws Exception {
        LogAccumulator accumulator = new LogAccumulator(config);
        ArrayList<LogPersister> persisters = new ArrayList<>();
        persisters.add(persister);
        accumulator.addPersisters(persisters);
        return accumulator;
    }

    @Test
    public void statementsBelowTheLevelAreNotSent() throws Exception {
        // ERROR level with a flush at 2 statements: the INFO line is dropped and the two ERROR
        // lines fill one batch, which the stub receives within the 10 s poll.
        KonyLoggerCore.init(RuntimeEnvironment.getApplication(), new LoggerConfig(LogLevel.ERROR, 2, 1000));
        KonyLoggerCore.log(LogLevel.INFO, "skipped");
        KonyLoggerCore.log(LogLevel.ERROR, "first");
        KonyLoggerCore.log(LogLevel.ERROR, "second");
        String batch = server.bodies.poll(10, TimeUnit.SECONDS);
        // Each statement appears in the body as level, space, message and newline.
        assertTrue(batch, batch.contains("ERROR first\n") && batch.contains("ERROR second\n"));
        assertFalse(batch.contains("skipped"));
    }

    @Test
    public void statementLimitFlushesTheBatch() throws Exception {
        LogAccumulator accumulator = accumulator(new LoggerConfig(LogLevel.INFO, 2, 1000), recorder);
        accumulator.handle(new LogStatement(LogLevel.INFO, "a"));
        assertEquals(0, batches.size());
        accumulator.handle(new LogStatement(LogLevel.INFO, "b"));
        assertEquals(1, batches.size());
        assertEquals(2, batches.get(0).size());
    }

    @Test
    public void byteLimitFlushesTheBatch() throws Exception {
        // A 10-byte limit: "12345" is 5 bytes and waits, and "67890" brings the total to 10 and
        // flushes.
        LogAccumulator accumulator = accumulator(new LoggerConfig(LogLevel.INFO, 100, 10), recorder);
        accumulator.handle(new LogStatement(LogLevel.INFO, "12345"));
        assertEquals(0, batches.size());
        accumulator.handle(new LogStatement(LogLevel.INFO, "67890"));
        assertEquals(1, batches.size());
    }

    @Test
    public void failingPersisterGives302() throws Exception {
        LogAccumulator accumulator = accumulator(new LoggerConfig(LogLevel.INFO, 5, 1000), new LogPersister() {
            public void persist(LogStatement logStatement) {
                throw new IllegalStateException("disk full");
            }

            public void persist(Hashtable<Object, Object> holder) { }
        });
        // fail() makes sure handle throws; the persister's IllegalStateException comes out as a
        // KonyLoggerException with code 302.
        try {
            accumulator.handle(new LogStatement(LogLevel.INFO, "a"));
            fail();
        } catch (KonyLoggerException e) {
            assertEquals(302, e.getCode());
        }
    }

    @Test
    public void refusedBatchesAreKeptOldestDroppedAndSentLater() throws Exception {
        // Capacity 2 is set before init, and a limit of 1 statement makes every log its own batch.
        // Each refused batch is awaited before the next log, so m1 and m2 are queued and m3 then
        // pushes out m1.
        System.setProperty("wellato.logger.capacity", "2");
        KonyLoggerCore.init(RuntimeEnvironment.getApplication(), new LoggerConfig(LogLevel.INFO, 1, 1000));
        server.refusing = true;
        for (int i = 1; i <= 3; i++) {
            String message = "m" + i;
            KonyLoggerCore.log(LogLevel.INFO, message);
            await(() -> BoundedLogQueue.entries.toString().contains(message + "\n"));
        }
        assertEquals(2, BoundedLogQueue.entries.size());
        assertTrue(BoundedLogQueue.entries.get(0).contains("m2") && BoundedLogQueue.entries.get(1).contains("m3"));

        // Once the server accepts again, m4 goes out first and the two queued batches follow in
        // order, emptying the queue.
        server.refusing = false;
        KonyLoggerCore.log(LogLevel.INFO, "m4");
        await(() -> server.bodies.size() == 3 && BoundedLogQueue.entries.isEmpty());
        // Takes each body's last word and trims its newline, so "INFO m4\n" gives "m4".
        assertEquals("[m4, m2, m3]", server.bodies.stream().map(b -> b.substring(b.lastIndexOf(' ') + 1).trim())
                .toList().toString());
    }

    @Test
    public void invalidTimeFormatIsReportedWith212() {
        // The 212 report is looked for in the Android log that ShadowLog captures.
        assertFalse(TimeFormatValidator.isValidFormat("qqq"));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("212: Invalid time format")));
    }
}
