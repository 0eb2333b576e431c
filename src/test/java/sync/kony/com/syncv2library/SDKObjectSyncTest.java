/*
 * Tests one object's create, get, update and delete calls on CRM.Customer, together with their
 * ByPK forms. It also covers how deferred, pending and rolled-back records show up. Each call goes
 * through ok or failure and compares the result or the error code.
 */
package sync.kony.com.syncv2library;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SDKObjectSync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class SDKObjectSyncTest extends SyncTestBase {

    @Test
    public void createGetUpdateDeleteAndTheirByPKForms() throws Exception {
        assertEquals(map("id", 1), ok(cb -> customers.create(map("id", 1, "name", "Ann"), null, cb)));
        ok(cb -> customers.create(map("id", 2, "name", "Bob"), null, cb));
        ok(cb -> customers.create(map("id", 3, "name", "Cy"), null, cb));
        // whereCondition can be an SQL string: id >= 2 matches Bob and Cy, so 2 rows are updated.
        assertEquals(2, ok(cb -> customers.update(map("name", "Bea"), map("whereCondition", "id >= 2"), cb)));
        assertEquals(1, ok(cb -> customers.updateByPK(map("name", "Ann Lee"), map("primaryKeys", map("id", 1)), cb)));
        // whereCondition can also be a map of column values that must all match: name Bea and id 3
        // matches only Cy. The result true means something was deleted.
        assertEquals(true, ok(cb -> customers.delete(map("whereCondition", map("name", "Bea", "id", 3)), cb)));
        assertEquals(true, ok(cb -> customers.deleteByPK(map("primaryKeys", map("id", 2)), cb)));
        // Deleting id 2 a second time finds nothing and answers false rather than failing.
        assertEquals(false, ok(cb -> customers.deleteByPK(map("primaryKeys", map("id", 2)), cb)));

        List<Map<String, Object>> rows = get(customers, null);
        assertEquals(1, rows.size());
        // Unset columns come back as null entries, and integers come back as Long.
        assertEquals(map("id", 1L, "name", "Ann Lee", "photo", null), rows.get(0));
        // Getting by primary key returns the same single row.
        assertEquals(rows, get(customers, map("primaryKeys", map("id", 1))));
    }

    @Test
    public void wrongKeysAndColumnsAreRejected() throws Exception {
        ok(cb -> customers.create(map("id", 1, "name", "Ann"), null, cb));
        // Both a duplicate key and an unknown column (age) fail with 2300.
        assertEquals(2300, failure(cb -> customers.create(map("id", 1, "name", "Twice"), null, cb)).getCode());
        assertEquals(2300, failure(cb -> customers.create(map("id", 9, "age", 3), null, cb)).getCode());
        // The ByPK forms need primaryKeys holding the key column; a whereCondition or a non-key
        // column gives 2305.
        assertEquals(2305, failure(cb -> customers.updateByPK(map("name", "X"), map("whereCondition", "id = 1"), cb)).getCode());
        assertEquals(2305, failure(cb -> customers.deleteByPK(map("primaryKeys", map("name", "Ann")), cb)).getCode());
    }

    @Test
    public void aBadSchemaNameIs2400() {
        // Both an empty object name and an object missing from the schema fail at construction
        // with 2400.
        for (String[] name : new String[][]{{"", "CRM"}, {"Supplier", "CRM"}}) {
            try {
                new SDKObjectSync(name[0], name[1]);
                fail();
            } catch (OfflineObjectsException e) {
                assertEquals(2400, e.getCode());
            }
        }
    }

    @Test
    public void deferredRecordsArePendingOnlyOnceMarkedForUpload() throws Exception {
        ok(cb -> customers.create(map("id", 1, "name", "Ann"), null, cb));
        // markForUpload false still creates the record but defers it, so it is listed as a
        // deferred key rather than as pending.
        ok(cb -> customers.create(map("id", 2, "name", "Bob"), map("markForUpload", false), cb));
        // Pending records are listed as their primary keys in JSON text.
        assertEquals(map("pendingSyncRecords", List.of("{\"id\":1}")), ok(cb -> customers.getPendingRecordsForUpload(null, cb)));
        assertEquals(List.of(map("id", 2L)), ok(customers::getUploadDeferredRecordKeys));

        // Marking id 2 moves it from deferred to pending, where it follows id 1.
        assertEquals(true, ok(cb -> customers.markForUpload(map("primaryKeys", map("id", 2)), cb)));
        assertEquals(map("pendingSyncRecords", List.of("{\"id\":1}", "{\"id\":2}")), ok(cb -> customers.getPendingRecordsForUpload(null, cb)));
        assertEquals(List.of(), ok(customers::getUploadDeferredRecordKeys));
    }

    @Test
    public void rollbackDropsRecordsCreatedOffline() throws Exception {
        ok(cb -> customers.create(map("id", 1, "name", "Ann"), null, cb));
        // A record created offline and never synced is removed by rollback and no longer counts as
        // pending.
        assertEquals(true, ok(cb -> customers.rollback(null, cb)));
        assertEquals(List.of(), get(customers, null));
        assertEquals(map("pendingSyncRecords", List.of()), ok(cb -> customers.getPendingRecordsForUpload(null, cb)));
    }
}
