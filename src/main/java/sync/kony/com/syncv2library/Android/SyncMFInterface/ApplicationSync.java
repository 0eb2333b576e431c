/*
 * Static entry point for application-wide offline sync operations: setup, drop, reset, rollback,
 * running a raw select and starting a sync, plus setting the context, token and reporting
 * parameters. Each operation delegates to a core component and reports through a SyncCallback by
 * calling onSuccess or onFailure, or only logs the outcome when the callback is null. Failures
 * reach callers as OfflineObjectsException with codes such as 2430, 2460 and 2471. reset chains
 * two operations, starting setup only from inside the success callback of drop.
 */
package sync.kony.com.syncv2library.Android.SyncMFInterface;

import android.content.Context;

import com.wellato.sdkcommons.Database.KNYPreparedStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.GenericObjectStatements;
import sync.kony.com.syncv2library.core.context.ContextHolder;
import sync.kony.com.syncv2library.core.lifecycle.SyncLifecycle;
import sync.kony.com.syncv2library.core.lifecycle.SyncManager;
import sync.kony.com.syncv2library.core.setup.callbacks.SetupCallback;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.core.metadata.SchemaRegistry;
import sync.kony.com.syncv2library.core.rollback.RollbackManager;
import sync.kony.com.syncv2library.core.utils.CallbackDispatcher;
import sync.kony.com.syncv2library.core.utils.SyncUtils;

public final class ApplicationSync {

    private static final String logTag =ApplicationSync.class.getSimpleName();

    /**
     * Shared SyncLifecycle instance that syncSetup runs setup on.
     */
    private static final SyncLifecycle setupRunner = SyncLifecycle.getInstance();

    /**
     * The constructor only stores the context; the class itself is used through its static
     * methods.
     */
    private  ApplicationSync(Context aContext){
        ApplicationSync.setApplicationContext(aContext);
    }

    /**
     * Builds the prepared statements for rollback of application start uop.
     *
     * @return the arr list
     * @throws OfflineObjectsException the KNY cloud exception
     */
    private static ArrayList<KNYPreparedStatement> buildRollbackStatements()
            throws OfflineObjectsException {

        SyncLogger.getInstance().logDebug(logTag+ " : buildPreparedStatementsForRollbackForApplication", "Building PreparedStatements For Rollback on Application Start.");

        // Gathers rollback statements for every object named in the schema into one list, so
        // rollback can run them as a single batch.
        ArrayList<KNYPreparedStatement> batchStatements = new ArrayList<KNYPreparedStatement>(32);
        try {
            HashMap<String, Map<String, String>> schema = SchemaRegistry.getInstance().getSchema();
            // A null or empty schema means setup has not run or a drop has happened, so this fails
            // with code 2471 instead of returning an empty batch.
            if (schema == null || schema.size() == 0) {
                SyncLogger.getInstance().logError(logTag+ " : buildPreparedStatementsForRollbackForApplication", "Building PreparedStatements For Rollback on Application failed with error Rollback should not be called without setup or after drop");
                throw new OfflineObjectsException(2471, "OfflineObjectsError",
                        String.format("%s: %s","An error occurred while trying to perform rollback","Rollback should not be called without setup or after drop"));
            }
            for (String object : schema.keySet()) {
                // Statements are appended object by object, in the schema map's key order.
                GenericObjectStatements genericObjectStatements = GenericObjectStatements.forObject(object);
                batchStatements.addAll(genericObjectStatements.getRollbackStatements());
            }
        } catch (RuntimeException runtimeException) {
            SyncLogger.getInstance().logError(logTag+ " : buildPreparedStatementsForRollbackForApplication", "Building PreparedStatements For Rollback on Application failed with error " + runtimeException.getMessage());
            // Runtime errors while reading the schema or building statements are rethrown as code
            // 2471, with the original kept as the cause.
            throw new OfflineObjectsException(2471, "OfflineObjectsError",
                    String.format("%s: %s","An error occurred while trying to perform rollback", "Building PreparedStatements For Rollback on Application failed with error " + runtimeException.getMessage())
                    , runtimeException);
        }
        SyncLogger.getInstance().logInfo(logTag+ " : buildPreparedStatementsForRollbackForApplication", "Building PreparedStatements For Rollback on Application is successful.");
        return batchStatements;
    }

    /**
     * Drop the enterprise objects created .
     *
     * @param params the params
     * @param syncCallback the callback
     */
    public static void drop(HashMap<String, Object> params, SyncCallback syncCallback){
        SyncLogger.getInstance().logInfo(logTag, "Dropping all Application level Tables");
        Boolean status;
        try {
            // A false result becomes error 2430 for the callback. An exception thrown by drop is
            // passed to the callback unchanged.
            status = SyncLifecycle.drop(params);
            // With no callback the result is only logged, failures included.
            if (syncCallback == null) {
                SyncLogger.getInstance().logInfo(logTag, "Callbacks are not provided. Status of drop all tables: " + status);
            } else if (status) {
                SyncLogger.getInstance().logInfo(logTag, "Drop all tables is successful, invoking success callback");
                // Success reports only true, with no further detail.
                syncCallback.onSuccess(true);
            } else {
                SyncLogger.getInstance().logError(logTag, "Drop all tables failed, invoking failure callback");
                syncCallback.onFailure(
                        new OfflineObjectsException(2430, "OfflineObjectsError",
                                "An error occurred while dropping the database"));
            }
        } catch (OfflineObjectsException offlineObjectsException) {
            SyncLogger.getInstance().logError(logTag, "Drop all tables failed with error: " + offlineObjectsException.getMessage());
            if (syncCallback != null) {
                syncCallback.onFailure(offlineObjectsException);
            }
        }
    }

    /**
     * Execute the given select query and return rows of results.
     * @param syncCallback the syncCallback
     */
    public static void executeSelectQuery(String query,SyncCallback syncCallback){

        SyncLogger.getInstance().logTrace(logTag, "Execute Select Query Started");
        // Stays null when the query is null or empty, and that null is then passed to onSuccess.
        List<HashMap<String, Object>> resultRow = null;
        Boolean status = Boolean.TRUE;
        try {
            if(SyncUtils.isNotEmpty(query)) {
                resultRow = KSSyncDatabaseHelper.executeSelect(query);
            }
        } catch (OfflineObjectsException offlineObjectsException) {
            // Clearing the flag stops the success branch below from also firing, so one callback
            // runs per call.
            status = Boolean.FALSE;
            SyncLogger.getInstance().logError(logTag, "Execute Select Query failed with error: " + offlineObjectsException.getMessage());
            if (syncCallback != null) {
                syncCallback.onFailure(offlineObjectsException);
            }
        }
        if (status && syncCallback != null) {
            SyncLogger.getInstance().logTrace(logTag, "Execute Select Query is successful");
            syncCallback.onSuccess(resultRow);
        }
        // Without a callback the outcome is only logged, at trace level.
        if (syncCallback == null) {
            SyncLogger.getInstance().logTrace(logTag, "Callbacks are not provided. Status of Execute Select Query: " + status);
        }
    }

    /**
     * Reset.
     *
     * @param schema The Sync Schema for Application Setup
     * @param params the params
     * @param syncCallback the callback
     */
    public static void reset(Map<String, Map<String, String>> schema, HashMap<String, Object> params, SyncCallback syncCallback){

        SyncLogger.getInstance().logInfo(logTag, "Application reset is called, proceeding with application drop");
        // Setup starts only from drop's success callback. A failed drop therefore ends the reset,
        // and drop's error is forwarded to the caller.
        ApplicationSync.drop(params, new SyncCallback() {

            @Override
            public void onFailure(Object obj) {
                // obj is the exception that drop passed to onFailure.
                SyncLogger.getInstance().logError(logTag,
                        "Application drop failed, invoking application reset failure callback " + obj.toString());
                if (syncCallback != null) {
                    syncCallback.onFailure(obj);
                }
            }

            @Override
            public void onSuccess(Object obj) {
                SyncLogger.getInstance().logInfo(logTag,
                        "Application drop is successful, proceeding with application setup");
                // The schema and params given to reset are reused for setup, and setup's result
                // becomes the reset result.
                ApplicationSync.syncSetup(schema, params, new SyncCallback() {
                    @Override
                    public void onFailure(Object obj) {
                        if (syncCallback != null) {
                            SyncLogger.getInstance().logError(logTag,
                                    "Application setup failed, invoking application reset failure callback");
                            syncCallback.onFailure(obj);
                        } else {
                            SyncUtils.logMessage(logTag,
                                    "Application setup has Failed. Not invoking callback as they are not provided.");
                        }
                    }
                    @Override
                    public void onSuccess(Object obj) {
                        if (syncCallback != null) {
                            SyncLogger.getInstance().logInfo(logTag,
                                    "Application setup is successful, invoking application reset success callback");
                            syncCallback.onSuccess(obj);
                        } else {
                            SyncUtils.logMessage(logTag,
                                    "Application setup is successful. Not invoking callback as they are not provided.");
                        }
                    }
                });
            }
        });
    }

    /**
     * Rollback On Application start, if application did not shutdown smoothly.
     * @param syncCallback the callback
     */
    public static void rollback(SyncCallback syncCallback) {

        SyncLogger.getInstance().logDebug(logTag, "Rollback on Application Start.");
        Boolean status = Boolean.FALSE;
        try {
            // The batch is built and run first. RollbackManager is reset only after the batch
            // completes without throwing.
            KSSyncDatabaseHelper.executeBatch(buildRollbackStatements());
            RollbackManager.getInstance().reset();
            status = Boolean.TRUE;
        } catch (OfflineObjectsException offlineObjectsException) {
            SyncLogger.getInstance().logError(logTag, "Application rollback failed with error: " + offlineObjectsException.getMessage());
            if (syncCallback != null) {
                syncCallback.onFailure(offlineObjectsException);
            }
        } catch (RuntimeException runtimeException) {
            // Unchecked errors are wrapped with code 2471, so the callback receives an
            // OfflineObjectsException on both failure paths.
            SyncLogger.getInstance().logError(logTag, "Application rollback failed with error: " + runtimeException.getMessage());
            if (syncCallback != null) {
                syncCallback.onFailure(
                        new OfflineObjectsException(2471, "OfflineObjectsError",
                                String.format("%s: %s", "An error occurred while trying to perform rollback", runtimeException.getMessage()), runtimeException));
            }
        }
        // status is true only when both the batch and the manager reset finished. Without a
        // callback, either outcome is just logged.
        if (status) {
            if(syncCallback != null){
                SyncLogger.getInstance().logInfo(logTag, "Application rollback is successful");
                syncCallback.onSuccess(true);
            }else{
                SyncUtils.logMessage(logTag,"Callbacks are not provided. Status of Rollback on Application: " + status);
            }
        }else if (syncCallback == null){
            SyncUtils.logMessage(logTag,"Callbacks are not provided. Status of Rollback on Application: " + status);
        }
    }

    /**
     * Sets the application context.
     *
     * @param appContext the new application context
     */
    public static void setApplicationContext(Context appContext) {
        SyncLogger.getInstance().logDebug(logTag, "Begin SetApplicationContext");
        // The context is kept in the ContextHolder singleton.
        ContextHolder.getInstance().setContext(appContext);
        SyncLogger.getInstance().logTrace(logTag, "Application Context set as:" + appContext);
    }

    /**
     * Sets the report parameters for sync connection.
     * @param ReportingParams the reporting params
     */
    public static void setReportingParams(String ReportingParams) {
        SyncLogger.getInstance().logDebug(logTag, "Begin set reportingParams");
        // The string is handed to CallbackDispatcher unchanged.
        CallbackDispatcher.setReportingParams(ReportingParams);
        SyncLogger.getInstance().logTrace(logTag, "reportingParams Set for Utils");
    }

    /**
     * Sets the Token Header for sync connection.
     *
     * @param token the token
     */
    public static void setToken(String token){
        SyncLogger.getInstance().logDebug(logTag, "Begin set Token");
        // The token is handed to CallbackDispatcher unchanged.
        CallbackDispatcher.setToken(token);
        SyncLogger.getInstance().logTrace(logTag, "Token Set for Utils");
    }

    /**
     * Sync
     *
     * @param listener the callback
     */
    public static void startSync(Map<String, Object> request, SyncCallback listener, SyncProgressCallback callBack){
        SyncLogger.getInstance().logDebug(logTag, "Application Sync Called.");
        try {
            // SyncManager receives both the completion listener and the progress callback.
            SyncManager.getInstance().startSync(request,listener,callBack);
        }  catch (RuntimeException runtimeException) {
            SyncLogger.getInstance().logError("Application Sync", "Application Sync failed with error " + runtimeException.getMessage());
            // A runtime error thrown while starting becomes code 2460 and is routed to the
            // listener through CallbackDispatcher.
            OfflineObjectsException syncException = new OfflineObjectsException(2460, "OfflineObjectsError",
                    String.format("%s", "Application Sync failed " + runtimeException.getMessage()));
            CallbackDispatcher.invokeFailureCallback(listener, syncException, logTag,
                    "Callbacks are not provided. Application sync failed. ");
        }
    }


    /**
     * Sync setup.
     * @param syncSchema the sync Schema
     * @param params     the params
     * @param syncCallback     the callback
     */
    @SuppressWarnings("unchecked")
    public static void syncSetup(Map<String, Map<String, String>> syncSchema, HashMap<String, Object> params, final SyncCallback syncCallback) {
        SyncLogger.getInstance().logInfo(logTag, "Application Setup Begin");
        // The outcome arrives in onComplete, which maps it onto the caller's SyncCallback.
        setupRunner.setup(syncSchema, params, new SetupCallback() {

            @Override
            public void onComplete(Object status, OfflineObjectsException offlineObjectsException) {

                // status must be a HashMap, or the cast throws ClassCastException.
                HashMap<String, Object> setupStatus = (HashMap<String, Object>) status;
                // There are three outcomes. With no callback, the status is only logged. A
                // non-null map whose "status" entry parses to 0 goes to onSuccess. Anything else,
                // such as {status=1} or a null map, goes to onFailure.
                if (syncCallback == null) {
                    SyncLogger.getInstance().logInfo(logTag, "Callbacks are not provided. Status of setup operation: "
                            + (setupStatus != null ? setupStatus.get("status") : null));
                }
                else if (setupStatus != null
                        && Integer.parseInt(setupStatus.get("status").toString()) == 0) {
                    SyncLogger.getInstance().logInfo(logTag, "Application setup completed, invoking success callback");
                    syncCallback.onSuccess(setupStatus);
                }
                else {
                    SyncLogger.getInstance().logError(logTag, "Application setup failed with error: "
                            + offlineObjectsException.getMessage() + ". Invoking failure callback");
                    // The callback receives the result of nullifyCause rather than
                    // offlineObjectsException itself.
                    OfflineObjectsException nullifiedEx = offlineObjectsException.nullifyCause();
                    syncCallback.onFailure(nullifiedEx);
                }
            }
        });
    }
}
