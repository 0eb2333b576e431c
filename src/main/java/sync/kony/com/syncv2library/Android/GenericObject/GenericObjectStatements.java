/*
 * An instance covers either one schema object, named by its namespace, or every object of one
 * service, and both are looked up in SchemaRegistry. Rollback and clear build plain SQL for each
 * object and hand all of it to KSSyncDatabaseHelper.executeBatch, so the tables of all objects
 * change together or not at all. Starting and cancelling a sync are passed to the shared
 * SyncManager.
 */
package sync.kony.com.syncv2library.Android.GenericObject;

import com.wellato.sdkcommons.Database.KNYPreparedStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncProgressCallback;
import sync.kony.com.syncv2library.core.domain.objects.SyncObject;
import sync.kony.com.syncv2library.core.engine.callbacks.SetupCallback;
import sync.kony.com.syncv2library.core.lifecycle.SyncManager;
import sync.kony.com.syncv2library.core.metadata.SchemaRegistry;
import sync.kony.com.syncv2library.core.metadata.store.PersistentStore;

import static sync.kony.com.syncv2library.core.domain.objects.SyncObject.CHANGE_TYPE;

/**
 * The statements and sync of a set of objects: one object, or the objects of one object service.
 */
public class GenericObjectStatements {

    /**
     * For forObject this is the object's namespace; for getObjectService it is the requested name.
     */
    private final String objectServiceName;

    /**
     * Never empty, because both factories throw first. forObject's list is an immutable singleton,
     * and getObjects returns the list to callers as is.
     */
    private final List<SyncObject> objects;

    private GenericObjectStatements(String objectServiceName, List<SyncObject> objects) {
        this.objectServiceName = objectServiceName;
        this.objects = objects;
    }

    public static GenericObjectStatements forObject(String objectName) throws OfflineObjectsException {
        SyncObject object = SchemaRegistry.getInstance().getSyncObject(objectName);
        if (object == null) {
            throw new OfflineObjectsException(2400, "OfflineObjectsError", String.format("%s: %s",
                    "Cannot create Offline Object", objectName + " is not an object of the schema set up"));
        }
        // The object's namespace serves as the service name.
        return new GenericObjectStatements(object.getNamespace(), Collections.singletonList(object));
    }

    public static GenericObjectStatements getObjectService(String name) throws OfflineObjectsException {
        List<SyncObject> objects = SchemaRegistry.getInstance().getObjectsOfService(name);
        // An unknown service shows up as an empty list here and gets code 2401.
        if (objects.isEmpty()) {
            throw new OfflineObjectsException(2401, "OfflineObjectsError", String.format("%s: %s",
                    "Cannot create Offline Object Service", name + " has no objects in the schema set up"));
        }
        return new GenericObjectStatements(name, objects);
    }

    public String getObjectServiceName() {
        return objectServiceName;
    }

    public List<SyncObject> getObjects() {
        return objects;
    }

    /**
     * Drop every local change (records created, updated or deleted and not yet uploaded) and put
     * back the originals of the changed records.
     */
    public List<KNYPreparedStatement> getRollbackStatements() {
        List<KNYPreparedStatement> statements = new ArrayList<>();
        for (SyncObject object : objects) {
            // Order matters: changed rows are removed first, saved originals are copied back
            // second, and the originals table is emptied last. Example: a row with a saved
            // original comes back as that original, while a changed row with no saved original is
            // simply gone.
            statements.add(new KNYPreparedStatement("DELETE FROM " + object.getTableName() + " WHERE " + CHANGE_TYPE + " IS NOT NULL"));
            // SELECT * copies by column position, so the original table needs the main table's
            // columns in the same order.
            statements.add(new KNYPreparedStatement("INSERT INTO " + object.getTableName() + " SELECT * FROM " + object.getOriginalTableName()));
            // Emptied so that the originals are not restored again by a later rollback.
            statements.add(new KNYPreparedStatement("DELETE FROM " + object.getOriginalTableName()));
        }
        return statements;
    }

    public void rollback() throws OfflineObjectsException {
        KSSyncDatabaseHelper.executeBatch(getRollbackStatements());
    }

    /**
     * Deletes the local records, pending changes included; the next sync downloads everything again.
     */
    public void clearData(Map<String, Object> options) throws OfflineObjectsException {
        List<KNYPreparedStatement> statements = new ArrayList<>();
        for (SyncObject object : objects) {
            statements.add(new KNYPreparedStatement("DELETE FROM " + object.getTableName()));
            statements.add(new KNYPreparedStatement("DELETE FROM " + object.getOriginalTableName()));
        }
        // Tables are cleared first; a failed batch throws before any download key is removed, so
        // the keys only go after the rows are gone.
        KSSyncDatabaseHelper.executeBatch(statements);
        for (SyncObject object : objects) {
            // Each object's key comes from SyncManager.downloadKey, so every object's download
            // state is cleared separately.
            PersistentStore.remove(SyncManager.downloadKey(object));
        }
    }

    public boolean cancelSync() throws OfflineObjectsException {
        // Names no objects; what gets cancelled is up to the shared SyncManager, and its result is
        // returned unchanged.
        return SyncManager.getInstance().cancelSync();
    }

    public void startSync(Map<String, Object> options, SetupCallback callback, SyncProgressCallback progressCallback) {
        // Hands over this instance's objects; SyncManager reports completion and progress through
        // the two callbacks.
        SyncManager.getInstance().sync(objects, options, callback, progressCallback);
    }
}
