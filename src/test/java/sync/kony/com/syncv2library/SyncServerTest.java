/*
 * Tests the sync paths against SyncServer: an upload the server rejects, downloading a binary
 * column, syncing a whole object service, and an object service's rollback and clearData. Records
 * are put on the server directly before a sync, so the download brings them into the local CRM
 * tables.
 */
package sync.kony.com.syncv2library;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.SyncMFInterface.ApplicationSync;
import sync.kony.com.syncv2library.Android.SyncMFInterface.BinaryDownloadCallback;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SDKObjectServiceSync;
import sync.kony.com.syncv2library.server.SyncServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class SyncServerTest extends SyncTestBase {

    @Test
    public void aRejectedUploadFailsWithTheRecordErrorsAndStaysPending() throws Exception {
        server.putRecord("CRM.Customer", map("id", 7), map("id", 7, "name", "Gus"));
        ok(cb -> customers.startSync(null, cb, null));
        // Gus was downloaded from the first server. Setup now runs again against an empty server,
        // so the update to id 7 goes up to a server that lacks the record.
        SyncServer emptyServer = new SyncServer();
        params.put("serverUrl", emptyServer.start());
        ok(cb -> ApplicationSync.syncSetup(schema(), params, cb));
        ok(cb -> customers.updateByPK(map("name", "Gus B"), map("primaryKeys", map("id", 7)), cb));

        // The sync fails with 2460, and getSyncErrors maps each record's key to the server's
        // message.
        OfflineObjectsException error = failure(cb -> customers.startSync(null, cb, null));
        emptyServer.stop();
        assertEquals(2460, error.getCode());
        assertEquals(map("{id=7}", "record does not exist on the server"), error.getSyncErrors());
        // The rejected change stays pending for a later upload.
        assertEquals(map("pendingSyncRecords", List.of("{\"id\":7}")), ok(cb -> customers.getPendingRecordsForUpload(null, cb)));
    }

    @Test
    public void getBinaryDownloadsTheFileOfAColumn() throws Exception {
        byte[] photo = {1, 2, 3};
        server.putBinary("photo-1", photo);
        // The photo column holds the file id, while the bytes stay on the server under that id.
        server.putRecord("CRM.Customer", map("id", 1), map("id", 1, "name", "Ann", "photo", "photo-1"));
        ok(cb -> ApplicationSync.startSync(null, cb, null));
        Map<String, Object> options = map("columnName", "photo", "primaryKeys", map("id", 1));
        // The sync brought down the row but not the file.
        assertEquals(map("status", "notDownloaded"), ok(cb -> customers.getBinaryStatus(options, cb)));

        CompletableFuture<Object> done = new CompletableFuture<>();
        customers.getBinary(options, new BinaryDownloadCallback() {
            public void onFileDownloadStarted(HashMap<String, Object> result) { }
            // A failure completes the future with the exception, which the String cast below then
            // rejects.
            public void onFileDownloadCompleted(HashMap<String, Object> result) { done.complete(result.get("filePath")); }
            public void onDownloadFailure(OfflineObjectsException error) { done.complete(error); }
        });
        // Waits up to 20 seconds, the same limit Outcome uses.
        String path = (String) done.get(20, TimeUnit.SECONDS);
        assertArrayEquals(photo, Files.readAllBytes(new File(path).toPath()));
        // Once downloaded, the status is completed and names both the file id and the local path.
        assertEquals(map("status", "completed", "fileId", "photo-1", "filePath", path), ok(cb -> customers.getBinaryStatus(options, cb)));
    }

    @Test
    public void anObjectServiceSyncsItsObjects() throws Exception {
        ok(cb -> customers.create(map("id", 5, "name", "Eve"), null, cb));
        SDKObjectServiceSync crm = new SDKObjectServiceSync("CRM");
        Object result = ok(cb -> crm.startSync(map("getSyncStats", "false"), cb, null));
        // Even with getSyncStats set to false the result carries syncStats, here one record
        // uploaded (Eve) and one downloaded.
        assertEquals(map("status", 0, "objectServiceName", "CRM", "syncStats", map("uploaded", 1, "downloaded", 1)), result);
        assertEquals("Eve", server.getRecords("CRM.Customer").get(0).optString("name"));
    }

    @Test
    public void anObjectServiceRollsBackToTheSyncedRecordsAndClearsData() throws Exception {
        server.putRecord("CRM.Customer", map("id", 1), map("id", 1, "name", "Ann"));
        server.putRecord("CRM.Customer", map("id", 2), map("id", 2, "name", "Bob"));
        SDKObjectServiceSync crm = new SDKObjectServiceSync("CRM");
        ok(cb -> crm.startSync(null, cb, null));
        ok(cb -> customers.updateByPK(map("name", "Ann Lee"), map("primaryKeys", map("id", 1)), cb));
        ok(cb -> customers.deleteByPK(map("primaryKeys", map("id", 2)), cb));
        ok(cb -> customers.create(map("id", 3, "name", "Cy"), null, cb));

        // Rollback restores the last synced state: Ann's name reverts, Bob returns, and Cy, never
        // synced, is gone.
        assertEquals(true, ok(crm::rollback));
        assertEquals(List.of(map("id", 1L, "name", "Ann", "photo", null), map("id", 2L, "name", "Bob", "photo", null)),
                get(customers, null));
        // clearData then removes the synced rows as well.
        assertEquals(true, ok(cb -> crm.clearData(null, cb)));
        assertEquals(List.of(), get(customers, null));
    }
}
