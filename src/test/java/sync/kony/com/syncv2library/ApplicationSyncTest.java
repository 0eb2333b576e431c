/*
 * Tests ApplicationSync's whole-database operations on the schema SyncTestBase sets up: drop,
 * reset, setup validation, raw select queries and rollback across objects. Each call goes through
 * ok or failure, which wait on an Outcome and then check either the success value or the
 * OfflineObjectsException code.
 */
package sync.kony.com.syncv2library;

import org.junit.Test;

import java.util.List;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.SyncMFInterface.ApplicationSync;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SDKObjectSync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class ApplicationSyncTest extends SyncTestBase {

    @Test
    public void dropForgetsTheSchemaSoRollbackIs2471() throws Exception {
        ok(cb -> customers.create(map("id", 1, "name", "Ann"), null, cb));
        assertEquals(true, ok(cb -> ApplicationSync.drop(null, cb)));
        try {
            // After drop the schema is gone, so even constructing an object sync fails, with 2400,
            // the same code as an unknown name.
            new SDKObjectSync("Customer", "CRM");
            fail();
        } catch (OfflineObjectsException e) {
            assertEquals(2400, e.getCode());
        }
        // With no schema left, rollback fails with 2471.
        assertEquals(2471, failure(ApplicationSync::rollback).getCode());
    }

    @Test
    public void resetEmptiesTheObjectsAndSetsThemUpAgain() throws Exception {
        ok(cb -> customers.create(map("id", 1, "name", "Ann"), null, cb));
        // Reset answers status 0, and the row created before it is gone afterwards.
        assertEquals(map("status", 0), ok(cb -> ApplicationSync.reset(schema(), params, cb)));
        assertEquals(List.of(), get(new SDKObjectSync("Customer", "CRM"), null));
    }

    @Test
    public void setupRejectsAnObjectWithoutPrimaryKey() throws Exception {
        // Note has only a text column and no primary key, which setup rejects with 2420.
        assertEquals(2420, failure(cb -> ApplicationSync.syncSetup(map("Note", map("text", "TEXT")), params, cb)).getCode());
    }

    @Test
    public void executeSelectQueryReturnsRows() throws Exception {
        ok(cb -> customers.create(map("id", 1, "name", "Ann"), null, cb));
        // The table name joins service and object, here CRM_Customer, and each row holds only the
        // selected column. An unknown column fails with 2300, the same code used for rejected
        // inserts.
        assertEquals(List.of(map("name", "Ann")), ok(cb -> ApplicationSync.executeSelectQuery("SELECT name FROM CRM_Customer", cb)));
        assertEquals(2300, failure(cb -> ApplicationSync.executeSelectQuery("SELECT nothing FROM CRM_Customer", cb)).getCode());
    }

    @Test
    public void rollbackOfAllObjectsRestartsGeneratedIds() throws Exception {
        // A record created without an id gets the generated id -1.
        assertEquals(map("id", -1), ok(cb -> customers.create(map("name", "Ann"), null, cb)));
        SDKObjectSync invoices = new SDKObjectSync("Invoice", "CRM");
        ok(cb -> invoices.create(map("customerId", -1, "total", 3.5), null, cb));
        assertEquals(true, ok(ApplicationSync::rollback));
        assertEquals(List.of(), ok(cb -> ApplicationSync.executeSelectQuery("SELECT * FROM CRM_Invoice", cb)));
        // After rollback the generated ids start again, so Bo also gets -1.
        assertEquals(map("id", -1), ok(cb -> customers.create(map("name", "Bo"), null, cb)));
    }
}
