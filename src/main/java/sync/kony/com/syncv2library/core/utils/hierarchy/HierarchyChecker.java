/*
 * Decides whether a sync object has dependants by asking the SchemaRegistry singleton for its
 * children.
 */
package sync.kony.com.syncv2library.core.utils.hierarchy;

import sync.kony.com.syncv2library.core.domain.objects.SyncObject;
import sync.kony.com.syncv2library.core.metadata.SchemaRegistry;

public final class HierarchyChecker {

    private HierarchyChecker() {
    }

    /**
     * True when other objects of the schema refer to this one (it is their parent).
     */
    public static boolean hasHierarchy(SyncObject syncObject) {
        // Relies on getChildren returning a collection; calling isEmpty on it alone decides the
        // answer.
        return !SchemaRegistry.getInstance().getChildren(syncObject).isEmpty();
    }
}
