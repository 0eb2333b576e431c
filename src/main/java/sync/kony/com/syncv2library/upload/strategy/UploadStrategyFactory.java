/*
 * Chooses how a sync object's changes are uploaded: a hierarchical strategy when HierarchyChecker
 * reports a hierarchy for the object, otherwise a flat one. Either way, the same object, config
 * and context are passed straight to the chosen strategy's constructor.
 */
package sync.kony.com.syncv2library.upload.strategy;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.core.domain.objects.SyncObject;
import sync.kony.com.syncv2library.core.context.SyncContext;
import sync.kony.com.syncv2library.core.config.SyncConfig;
import sync.kony.com.syncv2library.core.domain.strategies.UploadStrategy;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.core.strategy.FlatUploadStrategy;
import sync.kony.com.syncv2library.core.strategy.HierarchicalUploadStrategy;
import sync.kony.com.syncv2library.core.utils.hierarchy.HierarchyChecker;

public class UploadStrategyFactory {

    private static final String TAG = "sync.kony.com.syncv2library.a.t.d.a";

    /**
     * Each call builds a new strategy instance; any OfflineObjectsException raised while checking
     * or constructing propagates to the caller uncaught.
     */
    public static UploadStrategy createStrategy(SyncObject syncObject,
                                                SyncConfig syncConfig,
                                                SyncContext syncContext) throws OfflineObjectsException {
        UploadStrategy uploadStrategy;
        // The choice rests only on this check; config and context play no part in it.
        if(HierarchyChecker.hasHierarchy(syncObject)) {
            uploadStrategy = new HierarchicalUploadStrategy(syncObject, syncConfig, syncContext);
        } else {
            // Only the flat branch logs, at debug level under TAG.
            SyncLogger.getInstance().debug(TAG, "NO Hierarchy found in the sync object: "+syncObject.getFullyQualifiedName()+". So following flat upload strategy");
            uploadStrategy = new FlatUploadStrategy(syncObject, syncConfig, syncContext);
        }
        return uploadStrategy;
    }

}
