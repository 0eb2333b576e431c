/*
 * Shared setup for the sync tests. Before each test a new SyncServer is started, its URL goes into
 * params, and syncSetup builds the CRM schema; after each test the database is dropped and the
 * server stopped. Helpers build maps from key and value pairs and turn callback calls into
 * blocking ones through Outcome.
 */
package sync.kony.com.syncv2library;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.SyncMFInterface.ApplicationSync;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SDKObjectSync;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncCallback;
import sync.kony.com.syncv2library.server.SyncServer;

/** Sets up CRM.Customer and CRM.Invoice against a fresh server stand-in; drops everything after. */
@RunWith(RobolectricTestRunner.class)
public abstract class SyncTestBase {

    protected SyncServer server = new SyncServer();
    protected HashMap<String, Object> params = new HashMap<>();
    protected SDKObjectSync customers;

    /**
     * Keys are service.object names and values are SQL column types; customerId refers to
     * CRM.Customer.
     */
    protected static Map<String, Map<String, String>> schema() {
        return map("CRM.Customer", map("id", "INTEGER PRIMARY KEY", "name", "TEXT", "photo", "TEXT"),
                "CRM.Invoice", map("id", "INTEGER PRIMARY KEY", "customerId", "INTEGER REFERENCES CRM.Customer", "total", "REAL"));
    }

    @SuppressWarnings("unchecked")
    protected static <V> HashMap<String, V> map(Object... keysAndValues) {
        HashMap<String, V> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], (V) keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Hands a new Outcome to the operation and waits for success, returning the result; failure
     * below does the same for an expected error.
     */
    protected static Object ok(Consumer<SyncCallback> operation) throws InterruptedException {
        Outcome outcome = new Outcome();
        operation.accept(outcome);
        return outcome.success();
    }

    protected static OfflineObjectsException failure(Consumer<SyncCallback> operation) throws InterruptedException {
        Outcome outcome = new Outcome();
        operation.accept(outcome);
        return outcome.failure();
    }

    @SuppressWarnings("unchecked")
    protected static List<Map<String, Object>> get(SDKObjectSync object, Map<String, Object> options) throws InterruptedException {
        // The unchecked cast relies on get answering with the list of rows.
        return (List<Map<String, Object>>) ok(cb -> object.get(options, cb));
    }

    @Before
    public void setUp() throws Exception {
        ApplicationSync.setApplicationContext(RuntimeEnvironment.getApplication());
        params.put("serverUrl", server.start());
        // Waited on, so no test starts before the schema exists.
        ok(cb -> ApplicationSync.syncSetup(schema(), params, cb));
        // Created only after setup, because construction checks the object against the schema.
        customers = new SDKObjectSync("Customer", "CRM");
    }

    @After
    public void tearDown() {
        // The null callback means drop is not waited on before the server stops.
        ApplicationSync.drop(null, null);
        server.stop();
    }
}
