/*
 * Holds the schema and objects that the last successful setup registered, keyed by fully qualified
 * name, for lookups by the sync, upload and download code. All access is synchronized on the
 * singleton, and every list or map handed out is a fresh copy, so callers can reorder or change it
 * without touching the registry.
 */
package sync.kony.com.syncv2library.core.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.core.domain.objects.SyncObject;

/**
 * The schema of the last setup (object name to its columns) and its objects; empty before setup
 * and after drop.
 */
public final class SchemaRegistry {

    private static final SchemaRegistry INSTANCE = new SchemaRegistry();

    private final HashMap<String, Map<String, String>> schema = new HashMap<>();

    /**
     * Insertion order keeps the order in which setup listed the objects, which is the starting
     * order for SyncManager's parentsFirst.
     */
    private final LinkedHashMap<String, SyncObject> objects = new LinkedHashMap<>();

    public static SchemaRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized HashMap<String, Map<String, String>> getSchema() {
        return new HashMap<>(schema);
    }

    public synchronized void register(Map<String, Map<String, String>> newSchema, List<SyncObject> newObjects) {
        // Clearing first means objects absent from the new schema disappear; a repeated fully
        // qualified name keeps the later object.
        clear();
        schema.putAll(newSchema);
        for (SyncObject object : newObjects) {
            objects.put(object.getFullyQualifiedName(), object);
        }
    }

    public synchronized void clear() {
        schema.clear();
        objects.clear();
    }

    public synchronized SyncObject getSyncObject(String fullyQualifiedName) {
        return objects.get(fullyQualifiedName);
    }

    public synchronized List<SyncObject> getSyncObjects() {
        return new ArrayList<>(objects.values());
    }

    public synchronized List<SyncObject> getObjectsOfService(String objectServiceName) {
        List<SyncObject> found = new ArrayList<>();
        for (SyncObject object : objects.values()) {
            if (object.getNamespace().equals(objectServiceName)) {
                found.add(object);
            }
        }
        return found;
    }

    /**
     * The objects with a column that references the given one.
     */
    public synchronized List<SyncObject> getChildren(SyncObject parent) {
        List<SyncObject> children = new ArrayList<>();
        for (SyncObject object : objects.values()) {
            // Skipping the parent itself keeps a self-referencing object out of its own children.
            if (object != parent && object.getReferences().containsValue(parent.getFullyQualifiedName())) {
                children.add(object);
            }
        }
        return children;
    }
}
