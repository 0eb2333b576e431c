/*
 * Extends the flat upload so that a changed key also reaches the rows of child objects that
 * reference this one, in the same batch as the parent's own key change.
 */
package sync.kony.com.syncv2library.core.strategy;

import com.wellato.sdkcommons.Database.KNYPreparedStatement;

import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.core.config.SyncConfig;
import sync.kony.com.syncv2library.core.context.SyncContext;
import sync.kony.com.syncv2library.core.domain.objects.SyncObject;
import sync.kony.com.syncv2library.core.metadata.SchemaRegistry;

/**
 * Flat upload of a parent object, whose new server keys also go into the columns of its child
 * objects that point at it (children are uploaded after their parents).
 */
public class HierarchicalUploadStrategy extends FlatUploadStrategy {

    public HierarchicalUploadStrategy(SyncObject syncObject, SyncConfig syncConfig, SyncContext syncContext) {
        super(syncObject, syncConfig, syncContext);
    }

    @Override
    protected List<KNYPreparedStatement> keyChanged(Object oldKey, Object newKey) {
        List<KNYPreparedStatement> statements = super.keyChanged(oldKey, newKey);
        // Each referencing column of each child is rewritten: when a parent record's generated key
        // -3 becomes 120, every child column holding -3 becomes 120, so the child upload, ordered
        // after its parent, sends the server key.
        for (SyncObject child : SchemaRegistry.getInstance().getChildren(syncObject)) {
            for (Map.Entry<String, String> reference : child.getReferences().entrySet()) {
                if (reference.getValue().equals(syncObject.getFullyQualifiedName())) {
                    statements.add(new KNYPreparedStatement("UPDATE " + child.getTableName() + " SET "
                            + reference.getKey() + " = ? WHERE " + reference.getKey() + " = ?", newKey, oldKey));
                }
            }
        }
        return statements;
    }
}
