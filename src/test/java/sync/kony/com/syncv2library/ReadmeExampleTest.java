/*
 * Walks through the offline sync library end to end. It sets up a two-object schema against a
 * local sync server, then creates and edits records offline and syncs up. Next it adds a record on
 * the server as if from another device, syncs again and reads everything back. Outcome waits on
 * each step whose result is needed; calls given a null callback are not waited on.
 */
package sync.kony.com.syncv2library;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.SyncMFInterface.ApplicationSync;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SDKObjectSync;
import sync.kony.com.syncv2library.server.SyncServer;

import static org.junit.Assert.assertEquals;

/** The README's example of the offline sync library. */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExampleTest {

    @Test
    public void editOfflineThenSyncUpAndDown() throws Exception {
        SyncServer server = new SyncServer();
        // Copied into a HashMap, the type these tests always pass as params; start returns the
        // server's URL.
        HashMap<String, Object> params = new HashMap<>(Map.of("serverUrl", server.start()));
        Map<String, Map<String, String>> schema = Map.of(
                "CRM.Customer", Map.of("id", "INTEGER PRIMARY KEY", "name", "TEXT"),
                "CRM.Invoice", Map.of("id", "INTEGER PRIMARY KEY", "customerId", "INTEGER REFERENCES CRM.Customer", "total", "REAL"));
        // Set first, before any other ApplicationSync call, as SyncTestBase also does.
        ApplicationSync.setApplicationContext(RuntimeEnvironment.getApplication());
        Outcome setup = new Outcome();
        ApplicationSync.syncSetup(schema, params, setup);
        setup.success();

        SDKObjectSync customers = new SDKObjectSync("Customer", "CRM");
        SDKObjectSync invoices = new SDKObjectSync("Invoice", "CRM");
        Outcome ann = new Outcome();
        customers.create(new HashMap<>(Map.of("name", "Ann")), null, ann);     // offline: id -1 until synced
        Object annId = ((Map<?, ?>) ann.success()).get("id");
        // The invoice refers to Ann by her offline id; the final assertion shows the server
        // received it as 1.
        invoices.create(new HashMap<>(Map.of("customerId", annId, "total", 12.5)), null, null);
        customers.updateByPK(new HashMap<>(Map.of("name", "Ann Lee")), Map.of("primaryKeys", Map.of("id", annId)), null);

        Outcome sync = new Outcome();
        // getSyncStats asks for statistics in the success result, which is printed here.
        ApplicationSync.startSync(Map.of("getSyncStats", "true"), sync, null);
        System.out.println("sync: " + sync.success());
        System.out.println("server: " + server.getRecords("CRM.Customer") + " " + server.getRecords("CRM.Invoice"));

        server.putRecord("CRM.Customer", Map.of("id", 2), Map.of("id", 2, "name", "Bo"));   // another device's
        Outcome again = new Outcome();
        ApplicationSync.startSync(null, again, null);
        again.success();
        Outcome all = new Outcome();
        customers.get(null, all);
        System.out.println("customers here: " + all.success());

        // The sync replaced the offline id -1 with the server's 1, both for Ann and in the
        // invoice's customerId.
        assertEquals(1, server.getRecords("CRM.Invoice").get(0).getInt("customerId"));
        // Ids come back as Long, so 1L and 2L. Bo arrived with the second sync's download, and Ann
        // carries her updated name.
        assertEquals(List.of(Map.of("id", 1L, "name", "Ann Lee"), Map.of("id", 2L, "name", "Bo")), all.success());
        ApplicationSync.drop(null, null);
        server.stop();
    }
}
