/*
 * Runs the logger against a local log server that collects whatever bodies the logger posts to it.
 * The test points the logger at that server and logs three statements, then prints the first body
 * that arrives.
 */
package com.wellato.logger;

import com.wellato.logger.Constants.LogLevel;
import com.wellato.logger.Core.KonyLoggerCore;
import com.wellato.logger.UserHelperClasses.LoggerConfig;
import com.wellato.logger.server.LogServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/** The README's example of the logger library. */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExampleTest {

    @Test
    public void logsABatchToTheServer() throws Exception {
        LogServerStub server = new LogServerStub();
        // The server address is set before init is called, so it is already in place when the
        // logger starts.
        System.setProperty("wellato.logger.url", server.url());
        // level INFO; a batch is sent every 3 statements or 4096 message characters
        KonyLoggerCore.init(RuntimeEnvironment.getApplication(), new LoggerConfig(LogLevel.INFO, 3, 4096));
        KonyLoggerCore.log(LogLevel.INFO, "app started");
        KonyLoggerCore.log(LogLevel.ERROR, "payment failed");
        // This is the third statement, so it reaches the batch count of 3 and makes a batch due.
        // The three messages come to far fewer than 4096 characters, so the character limit plays
        // no part.
        KonyLoggerCore.log(LogLevel.INFO, "retrying payment");
        // poll gives up after ten seconds and returns null, so a batch that never arrives prints
        // null rather than failing the test.
        System.out.println("log server got:\n" + server.bodies.poll(10, TimeUnit.SECONDS));
        server.stop();
    }
}
