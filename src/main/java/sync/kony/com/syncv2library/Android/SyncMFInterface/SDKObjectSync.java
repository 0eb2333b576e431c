/*
 * Wraps one SDKObject, fixed at construction for a schema name and namespace, and exposes its
 * record, binary and sync operations through callbacks instead of return values. Most methods make
 * one synchronous call on the wrapped object, log the outcome, and report a result or an
 * OfflineObjectsException to the caller's callback, mostly through CallbackDispatcher. Unexpected
 * RuntimeExceptions are usually wrapped in an OfflineObjectsException with a fixed error code, and
 * most failures get user info built from the wrapped object. startSync and getBinary report later,
 * through listener objects that this class adapts to its own callback types. Every method reads
 * the sdkObject field, so a constructor must have succeeded first.
 */
package sync.kony.com.syncv2library.Android.SyncMFInterface;

import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryDownloadCallbacks;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.Chunk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.FlagValue;
import sync.kony.com.syncv2library.Android.Constants.RecordOperation;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.RecordRequest;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.core.stats.SyncStats;
import sync.kony.com.syncv2library.core.engine.callbacks.SetupCallback;
import sync.kony.com.syncv2library.core.utils.CallbackDispatcher;
import sync.kony.com.syncv2library.core.utils.OptionUtils;
import sync.kony.com.syncv2library.core.utils.SyncUtils;

/**
 * Thin callback adapter around SDKObject; it keeps no state of its own besides the wrapped object
 * and the log tag.
 */
public class SDKObjectSync {

    /**
     * Tag for every log line written here; methods append suffixes such as ":create" or ":delete",
     * so a create error is logged under "SDKObjectSync:create".
     */
    private final String logTag = SDKObjectSync.class.getSimpleName();
    /**
     * Assigned once by the two-argument constructor and not reassigned afterwards; it is non-null
     * on any constructed instance, because construction throws before completing if the name is
     * empty or SDKObject creation fails.
     */
    private SDKObject sdkObject;

    /**
     * Creates offline object for provided schema name
     *
     * @param schemaName is the name of the schema for which object should be created
     */
    public SDKObjectSync(String schemaName) throws OfflineObjectsException {
        // Delegates with an empty namespace, which the two-argument constructor accepts; only the
        // schema name is validated.
        this(schemaName, "");
    }

    /**
     * Creates offline object for provided schema name
     *
     * @param namespace is the namespace where the table belongs
     * @param schemaName is the name of the schema for which object should be created
     */
    public SDKObjectSync(String schemaName, String namespace) throws OfflineObjectsException {

        //empty string is permissible as namespace. And null and blank schema creation is not allowed.
        if(SyncUtils.isNullOrEmpty(schemaName)){
            // Rejects both null and empty names before any SDKObject is built, so no half-made
            // object is left behind; the same text goes to the log and to the thrown exception
            // with code 2400.
            SyncLogger.getInstance().logError(logTag, "Cannot create Offline Object with name as null or empty string");
            throw new OfflineObjectsException(2400, "OfflineObjectsError", "Cannot create Offline Object with name as null or empty string");
        }
        try {
            // The schema name and namespace are passed in the opposite order from this
            // constructor's parameters, namespace first.
            sdkObject = new SDKObject(namespace, schemaName,"",  true);
            SyncLogger.getInstance().debug(logTag, "Object Created : " + schemaName);

        } catch (OfflineObjectsException e) {
            SyncLogger.getInstance().logError(logTag, "SDKObject creation failed - " + e.getMessage());
            // Rethrown unchanged after logging, so callers see the error exactly as SDKObject
            // raised it.
            throw e;
        }
    }

    /**
     * Cancel Sync operation for a specific Object.
     *
     * @param callback Callback Handler. Returns boolean status for success and error object for failure.
     */
    public void cancelSync(SyncCallback callback) {
        SyncLogger.getInstance().logTrace(logTag, "Object Cancel Sync Called.");

        try {

            // The boolean from the wrapped object decides whether success or failure is reported;
            // an exception is handled separately below.
            boolean cancelSyncStatus = sdkObject.cancelSync();
            // The same single-entry map, {"status": true} or {"status": false}, goes to either
            // callback, so a failure callback can read the status key just as a success callback
            // does.
            HashMap<String, Object> cancelSyncResult = new HashMap<>();
            cancelSyncResult.put("status", cancelSyncStatus);

            if(cancelSyncStatus){
                SyncLogger.getInstance().logInfo(logTag, "Object Cancellation successful");
                CallbackDispatcher.invokeSuccess(callback, cancelSyncResult, logTag,"Object Cancellation successful");

            } else {
                SyncLogger.getInstance().logError(logTag, "Object Cancellation failed");
                CallbackDispatcher.invokeFailure(callback, cancelSyncResult, logTag, "Object Cancellation failed");
            }

        } catch (OfflineObjectsException e) {
            // Only OfflineObjectsException is caught here; a RuntimeException from cancelSync
            // propagates to the caller instead of reaching the callback.
            SyncLogger.getInstance().logError(logTag, "Object Cancellation failed with exception : " + e);
            // The exception object itself, not the status map, is handed to the failure callback
            // in this case.
            CallbackDispatcher.invokeFailure(callback, e, logTag, "Object Cancellation failed");
        }
    }

    /**
     * Clears all the data in offline object's database
     *
     * @param options is the property map
     * @param callback callback handler
     */
    public void clearData(Map<String, Object> options, SyncCallback callback) {
        // Unlike most methods, this one checks the callback for null itself rather than going
        // through CallbackDispatcher.
        SyncLogger.getInstance().logTrace(logTag, "clear data on syncObject : " + sdkObject.getName() + " Start.");

        boolean status;
        try {
            // Any option handling is left to the wrapped object; reaching the next line without an
            // exception is what counts as success.
            sdkObject.clearData(options);

            status = true;
            if(callback != null) {
                SyncLogger.getInstance().logInfo(logTag, "ClearData of syncObject " + sdkObject.getName() + " is successful.");
                // Success always reports the Boolean true; no count of cleared rows is returned.
                callback.onSuccess(status);
            } else {
                // With no callback the outcome is only reported as a missing-callback message,
                // which still carries the status.
                SyncUtils.reportMissingCallback(logTag, "Callback is not provided. Status of clearData on Object " + sdkObject.getName() + " is: " + status);
            }

        } catch (OfflineObjectsException e) {
            status = false;
            SyncLogger.getInstance().logError(logTag, "ClearData of Object " + sdkObject.getName() + " failed with error: " + e.getMessage());

            // Library errors reach the failure callback unchanged, without user info, unlike the
            // record operations below.
            if(callback != null)
                callback.onFailure(e);
            else
                SyncUtils.reportMissingCallback(logTag, "Callback is not provided. Status of clearData on Object " + sdkObject.getName() + " is: " + status);

        } catch (RuntimeException exp) {
            status = false;

            SyncLogger.getInstance().logError(logTag, "ClearData of syncObject " + sdkObject.getName() + " failed with error " + exp.getMessage());
            if (callback != null) {
                // Unexpected runtime errors are wrapped with code 2485 and the original exception
                // as cause, so the callback always receives an OfflineObjectsException.
                callback.onFailure(new OfflineObjectsException(2485, "OfflineObjectsError",
                        String.format("%s: %s", "An error occurred while trying to clear offline data on object", exp.getMessage()),
                        exp));
            } else
                SyncUtils.reportMissingCallback(logTag, "Callback is not provided. Status of clearData on syncObject " + sdkObject.getName() + " is: " + status);
        }
    }

    /**
     * Creates offline data record
     *
     * @param data records to be inserted. The structure of data should be in the format of
     *             {"<fieldname>":<fieldvalue>,...}
     * @param options is the property map
     * @param callback callback handler
     */
    public void create(HashMap<String, Object> data, Map<String, Object> options, SyncCallback callback){
        // Creates records through a RecordRequest; the map returned by the database layer is what
        // the success callback gets.
        SyncLogger.getInstance().logTrace(logTag, "Create record operation Called.");

        HashMap<String, Object> ormResult;
        try {

            // The request is bound to this schema's SDKObject, so the field names in data are
            // interpreted against that object.
            RecordRequest recordRequest = new RecordRequest(data, sdkObject);
            // The operation type must be set before the request is passed on, since the same
            // RecordRequest class is also used for updates.
            recordRequest.setOperation(RecordOperation.create);

            // Any failure leaves ormResult unassigned, which is why both catch blocks return
            // before the success call at the end.
            ormResult = sdkObject.createRecordsInDatabase(recordRequest, options);
            SyncLogger.getInstance().debug(logTag + ":create", "Completed create record operation.");

        } catch (OfflineObjectsException e) {
            // User info derived from the wrapped object is attached before the callback sees the
            // error.
            e.setUserInfo(SyncUtils.getUserInfo(sdkObject, e));

            //creating failure callback
            String message = "Record Creation failed with error "+e.getMessage();

            SyncLogger.getInstance().logError(logTag + ":create", message);
            // The last argument is a message worded for the case where no callback was given; the
            // failure is still logged above either way.
            CallbackDispatcher.invokeFailure(callback, e, logTag, "Callbacks are not provided." +message);

            return;
        } catch (RuntimeException exp) {
            // Runtime errors from the ORM layer become code 2300 with the original exception kept
            // as cause, the same wrapping used by delete, get, update and markForUpload.
            OfflineObjectsException offlineError = new OfflineObjectsException(2300, "OfflineObjectsError", String.format("%s: %s", "An error occurred in the ORM operation", exp.getMessage()), exp);
            offlineError.setUserInfo(SyncUtils.getUserInfo(sdkObject, offlineError));

            //creating failure callback
            String message = "Record Creation failed with error "+exp.getMessage();

            SyncLogger.getInstance().logError(logTag + ":create", message);

            CallbackDispatcher.invokeFailure(callback, offlineError, logTag, "Callbacks are not provided." +message);
            return;
        }

        // The missing-callback text reports ormResult.size(), the number of entries in the
        // returned map.
        CallbackDispatcher.invokeSuccess(callback, ormResult, logTag, "Callbacks are not provided. Number of records created: "+ormResult.size());
    } // create record function

    /**
     * Marks existing sync record for delete
     *
     * @param options is a key value pair of search query in both positive and negative conditions
     *                and order by
     * @param callback callback handler
     */
    public void delete(Map<String, Object> options, SyncCallback callback){
        // Deletes by search condition; deleteByPK below differs only in the flag it forces into
        // the options.
        SyncLogger.getInstance().logTrace(logTag + ":delete", "delete record operation Called.");

        boolean status;
        try {
            //setting isDeleteByPK to false
            Map<String, Object> deleteOptions = new HashMap<String, Object>(4);
            // The caller's map is copied rather than modified, so the flag added next never leaks
            // back into the caller's options; a null options map becomes an empty copy.
            if(options != null)
                deleteOptions.putAll(options);
            // Set after putAll, so it overrides any value the caller supplied: options
            // {"isDeleteByPK": true} still becomes false here.
            deleteOptions.put("isDeleteByPK", false);

            // The boolean result is passed straight to the success callback; a false result is
            // still reported as success, not failure.
            status = sdkObject.deleteRecordsInDatabase(deleteOptions);
            SyncLogger.getInstance().debug(logTag + ":delete", "Completed Delete record operation");

        } catch (OfflineObjectsException e) {
            // Same error path as create: user info attached, logged, then dispatched.
            e.setUserInfo(SyncUtils.getUserInfo(sdkObject, e));

            //creating failure callback
            String message = "Record Deletion failed with error "+e.getMessage();

            SyncLogger.getInstance().logError(logTag + ":delete", message);
            CallbackDispatcher.invokeFailure(callback, e, logTag, "Callbacks are not provided." +message);
            return;
        } catch (RuntimeException exp) {
            // Wrapped with code 2300, like the other record operations.
            OfflineObjectsException offlineError = new OfflineObjectsException(2300, "OfflineObjectsError", String.format("%s: %s", "An error occurred in the ORM operation", exp.getMessage()), exp);
            offlineError.setUserInfo(SyncUtils.getUserInfo(sdkObject, offlineError));

            //creating failure callback
            String message = "Record Deletion failed with error "+exp.getMessage();

            SyncLogger.getInstance().logError(logTag + ":delete", message);

            CallbackDispatcher.invokeFailure(callback, offlineError, logTag, "Callbacks are not provided." +message);
            return;
        }

        // The success callback receives the Boolean status itself, not a map.
        CallbackDispatcher.invokeSuccess(callback, status, logTag, "Callbacks are not provided. Status of Delete operation: "+status);
    }

    /**
     * Marks existing sync record for delete
     *
     * @param options is a key value pair of search query in both positive and negative conditions
     *                and order by
     * @param callback callback handler
     */
    public void deleteByPK(Map<String, Object> options, SyncCallback callback){
        // A local tag with the method suffix is used for logging, while CallbackDispatcher still
        // receives the plain logTag.
        String functionName = logTag + ":deleteByPK";
        SyncLogger.getInstance().logTrace(functionName, "delete record operation Called.");

        boolean status;
        try {
            //setting isDeleteByPK to true
            Map<String, Object> deleteOptions = new HashMap<String, Object>(4);
            if(options != null)
                deleteOptions.putAll(options);
            // Forced to true after copying, overriding any caller value, which is the only
            // difference from delete.
            deleteOptions.put("isDeleteByPK", true);

            // Same database call as delete; the flag in deleteOptions selects how the wrapped
            // object matches records.
            status = sdkObject.deleteRecordsInDatabase(deleteOptions);
            SyncLogger.getInstance().logInfo(functionName, "Completed Delete record operation");

        } catch (OfflineObjectsException e) {
            e.setUserInfo(SyncUtils.getUserInfo(sdkObject, e));

            //creating failure callback
            String message = "Record Deletion failed with error "+e.getMessage();

            SyncLogger.getInstance().logError(functionName, message);
            CallbackDispatcher.invokeFailure(callback, e, logTag, "Callbacks are not provided." +message);
            return;
        } catch (RuntimeException exp) {
            OfflineObjectsException offlineError = new OfflineObjectsException(2300, "OfflineObjectsError", String.format("%s: %s", "An error occurred in the ORM operation", exp.getMessage()), exp);
            offlineError.setUserInfo(SyncUtils.getUserInfo(sdkObject, offlineError));

            //creating failure callback
            String message = "Record Deletion failed with error "+exp.getMessage();

            SyncLogger.getInstance().logError(functionName, message);

            CallbackDispatcher.invokeFailure(callback, offlineError, logTag, "Callbacks are not provided." +message);
            return;
        }

        CallbackDispatcher.invokeSuccess(callback, status, logTag, "Callbacks are not provided. Status of Delete operation: "+status);
    }

    /**
     * Fetches records based on given conditions
     *
     * @param options is a key value pair of search query in both positive and negative conditions
     *                and order by
     * @param callback callback handler
     */
    public void get(Map<String, Object> options, SyncCallback callback){
        String functionName = logTag + ":get";
        SyncLogger.getInstance().logTrace(functionName, "Get records operation Called.");

        // The list is only read after the try block, which is safe because each catch block
        // returns.
        List<HashMap<String, Object>> record;
        try {

            // The options, including any null, go straight to the wrapped object, which interprets
            // the query conditions.
            record = sdkObject.readRecordsFromDatabaseWithOptions(options);
            SyncLogger.getInstance().debug(functionName, "Completed Get records operation");

        } catch (OfflineObjectsException e) {
            e.setUserInfo(SyncUtils.getUserInfo(sdkObject, e));

            //creating failure callback
            String message = "Records fetch failed with error "+e.getMessage();
            SyncLogger.getInstance().logError(functionName, message);
            CallbackDispatcher.invokeFailure(callback, e, logTag, "Callbacks are not provided." +message);

            return;
        } catch (RuntimeException exp) {
            OfflineObjectsException offlineError = new OfflineObjectsException(2300, "OfflineObjectsError", String.format("%s: %s", "An error occurred in the ORM operation", exp.getMessage()), exp);
            offlineError.setUserInfo(SyncUtils.getUserInfo(sdkObject, offlineError));

            //creating failure callback
            String message = "Records fetch failed with error "+exp.getMessage();

            SyncLogger.getInstance().logError(functionName, message);
            CallbackDispatcher.invokeFailure(callback, offlineError, logTag, "Callbacks are not provided." +message);
            return;
        }

        // Each list element is one record as a field-to-value map; the missing-callback text
        // reports how many were read.
        CallbackDispatcher.invokeSuccess(callback, record, logTag, "Callbacks are not provided. Number of records read: "+record.size());
    } // get records function

    /**
     * Downloads the binary data contained in a field. To access the downloaded binary data in the
     * file system, call the function getBinaryStatus
     *
     * @param options is the property map
     * @param callback callback handler, returns the path to the downloaded file upon success
     * and an error object for failure
     */
    public void getBinary(Map<String, Object> options, final BinaryDownloadCallback callback){

        // Declared final because the anonymous listener below captures it for every log line it
        // writes.
        final String message;
        if(("Download Binary on: "+ sdkObject.getName() +" for columnName: "+options) == null || (options.get("columnName")+" with primary keys: "+options) == null){
            message = "null";
        }else {
           // Built from options.get, and options is also read on the line above, both outside the
           // try block, so options must be non-null here; for example column "photo" gives "...
           // for columnName: photo with primary keys: ...".
           message = "Download Binary on: "+ sdkObject.getName() +" for columnName: "+options.get("columnName")+" with primary keys: "+options.get("primaryKeys");
        }
        SyncLogger.getInstance().logTrace(logTag, message +": Start");

        try {

            // The download runs through the wrapped object and reports back through this listener,
            // which turns each library event into a map for the caller's BinaryDownloadCallback.
            sdkObject.getBinary(options, new IBinaryDownloadCallbacks() {
                @Override
                public void onFileDownloadStarted(String fileId, HashMap<String, Object> context) {
                    SyncLogger.getInstance().logInfo(logTag, message + " : Started , File Blob id: " + fileId);

                    if(callback != null){
                        // The started event carries only fileId and context; filePath is added
                        // only on completion.
                        HashMap<String, Object> result = new HashMap<>();
                        result.put("fileId", fileId);
                        result.put("context", context);

                        callback.onFileDownloadStarted(result);
                    }else{
                        SyncUtils.reportMissingCallback(logTag, "Binary download callback is not available. "+message + " : Started , File Blob id: " + fileId);
                    }
                }

                @Override
                public void onFileDownloadCompleted(String fileId, String filePath, HashMap<String, Object> context) {
                    SyncLogger.getInstance().logInfo(logTag, message + " : Completed. blobId: "+fileId+", filePath: "+filePath);

                    if(callback != null){
                        // Result keys are fileId, context and filePath, where filePath is the
                        // location of the downloaded file given by the library.
                        HashMap<String, Object> result = new HashMap<>();
                        result.put("fileId", fileId);
                        result.put("context", context);
                        result.put("filePath", filePath);

                        callback.onFileDownloadCompleted(result);

                    }else{
                        SyncUtils.reportMissingCallback(logTag, "Binary download callback is not available."+message + " : Completed. blobId: "+fileId+", filePath: "+filePath);
                    }
                }


                // Per-chunk progress is received but not forwarded; the caller only sees start,
                // completion and failure.
                @Override
                public void onChunkDownloadCompleted(String blobId, int chunkNumber,
                                                     int totalChunks, HashMap<String, Object> context) {
                }

                // Stream completion events are likewise dropped without notice to the caller.
                public void onStreamDownloadCompleted(String streamServiceURL,
                                                      Chunk chunk, HashMap<String, Object> context) {
                }

                @Override
                public void onDownloadFailure(String service, BinaryDataException error, HashMap<String, Object> context) {
                    // Library errors are logged with the shared message prefix before being
                    // wrapped.
                    SyncLogger.getInstance().logError(logTag, message + " failed with error: " + error.getMessage());

                    // The BinaryDataException is wrapped with code 2560 and kept as cause, so
                    // callers only ever handle OfflineObjectsException.
                    if(callback != null)
                        callback.onDownloadFailure(new OfflineObjectsException(2560, "OfflineObjectsError", error.getMessage(), error));
                    else
                        SyncUtils.reportMissingCallback(logTag, "Binary download callback is not available."+ message + " : Failed");
                }
            });

        } catch (OfflineObjectsException| RuntimeException exp) {
            // Errors thrown synchronously while starting the download get the same code 2560 and
            // go to the same onDownloadFailure method as asynchronous failures, so callers need
            // one failure path.
            SyncLogger.getInstance().logError(logTag, message + " failed with error: " + exp.getMessage());
            if(callback != null)
                callback.onDownloadFailure(new OfflineObjectsException(2560, "OfflineObjectsError",exp.getMessage(), exp));
            else
                SyncUtils.reportMissingCallback(logTag, "Binary download callback is not available."+ message + " : Failed with error: " + exp.getMessage());
        }
    }

    /**
     * Fetches the status of the downloaded file(s) of the given column
     *
     * @param options is the property map
     * @param callback callback handler
     */
    public void getBinaryStatus(Map<String, Object> options, SyncCallback callback) {
        // Only a log prefix; it takes no part in the status lookup.
        final String message;
        if((String.format("getBinaryStatus  on: %s for columnName: %s", sdkObject.getName(), options)) == null){
            message = "null";
        }else {
            // The prefix is just the column name as a string, "null" when the key is absent;
            // options must be non-null because it is read before the try block.
            message = String.valueOf(options.get("columnName"));
        }

        SyncLogger.getInstance().logTrace(logTag, message + ": Start");

        HashMap<String, Object> result;
        try{
            // The result map comes straight from the wrapped object and is forwarded unchanged.
            result = sdkObject.getBinaryStatus(options);

        }catch (OfflineObjectsException| RuntimeException exp) {
            SyncLogger.getInstance().logError(logTag, message + " failed with error: " + exp.getMessage());

            // Both checked and runtime errors share code 2560 here, the same code getBinary uses.
            OfflineObjectsException error =  new OfflineObjectsException(2560, "OfflineObjectsError",exp.getMessage(), exp);
            CallbackDispatcher.invokeFailure(callback, error, logTag, "Callbacks for getBinaryStatus is not provided"+ message + " : Failed with error: " + exp.getMessage());
            return;
        }

        // Success has a fixed missing-callback text with no details from the result.
        CallbackDispatcher.invokeSuccess(callback, result, logTag, "Success callback is not provided for getBinaryStatus");
    }

    /**
     * Returns the records that are pending an upload.
     *
     * @param mode options used for filtering the records.
     * @param callback callback handler
     */
    public void getPendingRecordsForUpload(Map<String, Object>mode, SyncCallback callback){
        // One map serves both outcomes: it holds "pendingSyncRecords" on success and "status" on
        // failure.
        HashMap<String, Object> callBackResult = new HashMap<>();
        List<String> getPendingRecordResult;
        try {

            // The mode map is passed through unchanged for the wrapped object to filter with.
            getPendingRecordResult = sdkObject.getPendingRecordsForUpload(mode);
            callBackResult.put("pendingSyncRecords", getPendingRecordResult);

        } catch(OfflineObjectsException e){
            // The failure callback receives this map with the exception's localized message under
            // "status", not the exception object itself.
            callBackResult.put("status", e.getLocalizedMessage());

            // Only OfflineObjectsException is handled; a RuntimeException here propagates to the
            // caller.
            CallbackDispatcher.invokeFailure(callback, callBackResult, logTag, "Callbacks are not provided. Fetching of Pending Sync Records Failed : "+e.getMessage());
            return;
        }

        // Success sends {"pendingSyncRecords": <list of strings from the wrapped object>}.
        CallbackDispatcher.invokeSuccess(callback, callBackResult, logTag, "Callbacks are not provided. The Pending Sync Records are fetched successfully.");
    }

    /**
     * Returns the array of primary Keys of all the deferred records on the Object.
     * 
     * @param callback callback handler
     */
    public void getUploadDeferredRecordKeys(SyncCallback callback){
        // Trace logging here reuses the ":markForUpload" suffix, while the result logs below use
        // ":getDifferedKeys".
        String funcName = logTag + ":markForUpload";
        SyncLogger.getInstance().logTrace(funcName, "mark for upload operation Called.");

        List<HashMap<String, Object>> result;
        try {
            // Each element of the returned list is a map, handed to the success callback as is.
            result = sdkObject.getDifferedRecordsFromDatabase();
            SyncLogger.getInstance().logInfo(logTag + ":getDifferedKeys", "differed primary keys fetched operation");

        } catch (OfflineObjectsException e) {
            //creating failure callback
            String message = "fetching differed primary keys failed with error "+e.getMessage();

            SyncLogger.getInstance().logError(logTag + ":getDifferedKeys", message);
            // The exception is passed on without user info being added, unlike the record
            // operations.
            CallbackDispatcher.invokeFailure(callback, e, logTag, "Callbacks are not provided. " +message);

            return;
        } catch (RuntimeException exp) {
            // Runtime errors take the same 2300 wrapping as the ORM operations, again without user
            // info.
            OfflineObjectsException offlineError = new OfflineObjectsException(2300, "OfflineObjectsError", String.format("%s: %s", "An error occurred in the ORM operation", exp.getMessage()), exp);

            //creating failure callback
            String message = "fetching differed primary keys failed with error "+exp.getMessage();

            SyncLogger.getInstance().logError(logTag + ":getDifferedKeys", message);

            CallbackDispatcher.invokeFailure(callback, offlineError, logTag, "Callbacks are not provided. " +message);
            return;
        }

        // The missing-callback text always reports true, since this line is reached only when no
        // exception occurred.
        CallbackDispatcher.invokeSuccess(callback, result, logTag, "Callbacks are not provided. Status of differed primary keys fetcing operation: "+true);
    }

    /**
     * Marks records for uploading the data to the server.
     *
     * @param query condition in which a particular record needs to be marked for upload.
     * @param callback callback handler
     */
    public void markForUpload(Map<String, Object> query, SyncCallback callback){
        // The query map goes to the wrapped object unchanged; no options are copied or added,
        // unlike delete and update.
        String funcName = logTag + ":markForUpload";
        SyncLogger.getInstance().logTrace(funcName, "mark for upload operation Called.");

        boolean status;
        try {
            // A boolean from the database layer becomes the success payload.
            status = sdkObject.markForUploadInDatabase(query);
            SyncLogger.getInstance().logInfo(logTag + ":markForUpload", "Completed mark for upload operation");

        } catch (OfflineObjectsException e) {
            //creating failure callback
            String message = "Record mark For Upload failed with error "+e.getMessage();

            SyncLogger.getInstance().logError(funcName, message);
            CallbackDispatcher.invokeFailure(callback, e, logTag, "Callbacks are not provided. " +message);

            return;
        } catch (RuntimeException exp) {
            // Wrapped with code 2300 and without user info, matching getUploadDeferredRecordKeys.
            OfflineObjectsException offlineError = new OfflineObjectsException(2300, "OfflineObjectsError", String.format("%s: %s", "An error occurred in the ORM operation", exp.getMessage()), exp);

            //creating failure callback
            String message = "Record mark For Upload failed with error "+exp.getMessage();

            SyncLogger.getInstance().logError(funcName, message);

            CallbackDispatcher.invokeFailure(callback, offlineError, logTag, "Callbacks are not provided. " +message);
            return;
        }

        // As in delete, a false status still goes to the success callback.
        CallbackDispatcher.invokeSuccess(callback, status, logTag, "Callbacks are not provided. Status of markForUpload operation: "+status);
    }

    /**
     * Performs a rollback of the pending sync actions on a specific Object.
     *
     * @param options is the property map
     * @param callback callback handler
     */
    public void rollback(Map<String, Object> options, SyncCallback callback) {
        // Rollback returns nothing; finishing without an exception is treated as success.
        SyncLogger.getInstance().logTrace(logTag, "Rollback on Object : " + sdkObject.getName() + " Start.");

        try {
            // Options go straight to the wrapped object, which decides what the rollback covers.
            sdkObject.rollback(options);
            SyncLogger.getInstance().logInfo(logTag, "Rollback on Object : " + sdkObject.getName() + " is successful.");

        }catch (OfflineObjectsException e){
            SyncLogger.getInstance().logError(logTag, "Rollback on Object : " + sdkObject.getName() + " failed with error: " + e.getMessage());
            CallbackDispatcher.invokeFailure(callback, e, logTag, "Callbacks are not provided. Status of rollback on Object : " + sdkObject.getName() + " is: " + false);

            return;

        }catch(RuntimeException exp){
            SyncLogger.getInstance().logError(logTag, "Rollback on Object : " + sdkObject.getName() + " failed with error: " + exp.getMessage());
            // Runtime errors use their own code 2471 rather than the ORM code 2300.
            CallbackDispatcher.invokeFailure(callback, new OfflineObjectsException(2471, "OfflineObjectsError", String.format("%s: %s", "An error occurred while trying to perform rollback", exp.getMessage()), exp), logTag, "Callbacks are not provided. Status of rollback on Object : " + sdkObject.getName() + " is: " + false);

            return;
        }

        // The success payload is always the Boolean true.
        CallbackDispatcher.invokeSuccess(callback, true, logTag, "Callbacks are not provided. Status of rollback on Object : " + sdkObject.getName() + " is: " + true);
    }

    /**
     * Starts Sync operation on a particular schema.
     *
     * @param properties for the sync operation on the schema
     * @param callback  Callback Handler. Returns a map with status,syncstats for success and error object for failure.
     * @param progressCallback callback handler for sync progress
     */
    public void startSync(final Map<String, Object> properties, final SyncCallback callback, SyncProgressCallback progressCallback) {

        // Starts a sync on this object only; the outcome arrives later through the SetupCallback
        // below, and progress goes straight to progressCallback.
        SyncLogger.getInstance().logTrace(logTag, "Object Start Sync Called.");

        Map<String, Object> param;
        // A null properties map becomes a new empty map for the wrapped object; the original
        // properties reference is still what the getSyncStats check below reads.
        if(properties == null)
            param  = new HashMap<String, Object>(8);
        else
            param = properties;

        sdkObject.startSync(param, new SetupCallback() {
            @Override
            public void onComplete(Object result, OfflineObjectsException exception) {

                // A null exception means the sync layer finished, though the status inside the
                // result can still be non-zero.
                if (exception == null) {

                    // Anything other than a HashMap is treated as a failure and reported as code
                    // 2460 below.
                    if (result instanceof HashMap<?, ?>) {

                        HashMap<String, Object> syncEndResult = (HashMap<String, Object>) result;

                        if (callback != null) {

                            // The status value is parsed from its string form; only 0 triggers the
                            // stats handling, and any other value is passed to onSuccess with the
                            // map unchanged.
                            if(Integer.parseInt(syncEndResult.get("status").toString())== 0){

                                SyncLogger.getInstance().logInfo(logTag,"Completed Object Sync Session, invoking success callback");

                                // The full stats are always summarised in the debug log, even when
                                // the caller did not ask for them.
                                SyncLogger.getInstance().debug(logTag, ((SyncStats)syncEndResult.get("syncStats")).toSummary().toString());

                                // Removed from the map so the raw SyncStats object is never handed
                                // out; it returns below only in converted form.
                                SyncStats syncStats = (SyncStats)syncEndResult.remove("syncStats");

                                // Stats come back only when the caller's properties ask for them;
                                // without getSyncStats the success map has no syncStats key.
                                if(OptionUtils.hasGetSyncStats(properties)) {
                                    // The option value is parsed from its string form, so both a
                                    // Boolean true and the text "true" arrive here as a string.
                                    FlagValue returnStats = OptionUtils.parseFlag(properties.get("getSyncStats").toString());
                                    // toResult gets true only for FlagValue.TRUE; any other parsed
                                    // flag value passes false.
                                    syncEndResult.put("syncStats", syncStats.toResult((returnStats == FlagValue.TRUE)));
                                }

                            }

                            // Success is reported with the map however its status came out,
                            // including non-zero statuses.
                            callback.onSuccess(syncEndResult);

                        } else {
                            // With no callback the status is only logged at info level;
                            // CallbackDispatcher is not used in this branch.
                            SyncLogger.getInstance().logInfo(logTag, "Callbacks are not provided. Status of object sync operation: " + syncEndResult.get("status").toString());
                        }

                    } else {
                        // A finished sync that returns something other than a HashMap is reported
                        // as a failure, not as success.
                        String message = "Resultant object of object sync is not a instance of Map.";

                        SyncLogger.getInstance().logError(logTag+" : startSync", message);

                        HashMap<String, Object> syncEndResult = new HashMap<>(2);
                        // Code 2460 combines a fixed prefix with the message, and the error is put
                        // in a map under "errors" rather than passed directly.
                        OfflineObjectsException error = new OfflineObjectsException(2460, "OfflineObjectsError", String.format("%s: %s", "An error has occurred in the sync layer", message));
                        error.setUserInfo(SyncUtils.getUserInfo(sdkObject, error));
                        syncEndResult.put("errors", error);


                        // The failure callback receives the map holding the error, not the
                        // exception itself.
                        CallbackDispatcher.invokeFailure(callback, syncEndResult, logTag, "Callbacks are not provided. Status of object sync operation: " + message);
                    }
                } else { //for sync failure status


                    // In this branch the exception from the sync layer is forwarded rather than a
                    // new one being built.
                    SyncLogger.getInstance().logError(logTag, "Object Sync Failed with error: " + exception.getMessage() + ". Invoking failure callback");

                    String message = "Callbacks are not provided. Status of object sync operation: " + exception.getMessage();

                    // A result map may still arrive with a failure; its per-record errors are
                    // copied onto the exception so the caller gets them from one object.
                    if(result instanceof HashMap<?,?>) {
                        HashMap<String, Object> syncEndResult = (HashMap<String, Object>) result;
                        // Only the "syncErrors" entry is used; other keys of a failure result are
                        // dropped.
                        if (syncEndResult.containsKey("syncErrors")) {
                            HashMap errors = (HashMap) syncEndResult.get("syncErrors");
                            exception.setSyncErrors(errors);
                        }
                    }

                    // User info is attached last, after any sync errors, just before dispatch.
                    exception.setUserInfo(SyncUtils.getUserInfo(sdkObject, exception));
                    CallbackDispatcher.invokeFailure(callback, exception, logTag, message);
                }
            }
        }, progressCallback);
    }

    /**
     * Update a single record in local device database
     *
     * @param query primary key of the record required to update the record
     * @param options contains the schema anme and fields required to update record
     * @param callback callback handler
     */
    public void update(HashMap<String, Object> query, Map<String, Object> options, SyncCallback callback) {
        // Updates by search condition; the RecordRequest carries the field values and the options
        // carry the match rules.
        String functionName = logTag + ":update";
        SyncLogger.getInstance().logTrace(functionName, "Update record operation Called.");


        int status;
        try {

            // The query map is what becomes the request, so it must hold the fields to write, as
            // its parameter name suggests.
            RecordRequest recordRequest = new RecordRequest(query, sdkObject);
            recordRequest.setOperation(RecordOperation.update);

            Map<String, Object> updateOptions = new HashMap<String, Object>(4);
            if(options != null)
                updateOptions.putAll(options);
            // Forced to false after copying the caller's options, overriding any value they gave;
            // updateByPK below forces true instead.
            updateOptions.put("isUpdateByPK", false);

            // The int result is reported as the number of records updated, for example 3 when
            // three rows matched.
            status = sdkObject.updateRecordsInDatabase(recordRequest, updateOptions);
            SyncLogger.getInstance().debug(functionName, "Completed Update record operation");

        } catch (OfflineObjectsException e) {
            e.setUserInfo(SyncUtils.getUserInfo(sdkObject, e));

            //creating failure callback
            String message = "Record Updation failed with error " + e.getMessage();

            SyncLogger.getInstance().logError(functionName, message);
            CallbackDispatcher.invokeFailure(callback, e, logTag, "Callbacks are not provided." + message);

            return;
        } catch (RuntimeException exp) {
            OfflineObjectsException offlineError = new OfflineObjectsException(2300, "OfflineObjectsError", String.format("%s: %s", "An error occurred in the ORM operation", exp.getMessage()), exp);
            offlineError.setUserInfo(SyncUtils.getUserInfo(sdkObject, offlineError));

            //creating failure callback
            String message = "Record Updation failed with error " + exp.getMessage();

            SyncLogger.getInstance().logError(functionName, message);

            CallbackDispatcher.invokeFailure(callback, offlineError, logTag, "Callbacks are not provided." + message);
            return;
        }

        // The count, which may be 0 when nothing matched, goes to the success callback rather than
        // the failure one.
        CallbackDispatcher.invokeSuccess(callback, status, logTag, "Callbacks are not provided. Number of records updated: " + status);

    } // update record function

    /**
     * Update a single record in local device database by using primary key
     *
     * @param query primary key of the record required to update the record
     * @param options contains the schema anme and fields required to update record
     * @param callback callback handler
     */
    public void updateByPK(HashMap<String, Object> query, Map<String, Object> options, SyncCallback callback){
        // Same steps as update; only the isUpdateByPK flag differs.
        String functionName = logTag + ":updateByPK";
        SyncLogger.getInstance().logTrace(functionName, "Update record operation Called.");


        int status;
        try {

            RecordRequest recordRequest = new RecordRequest(query, sdkObject);
            recordRequest.setOperation(RecordOperation.update);

            Map<String, Object> updateOptions = new HashMap<String, Object>(4);
            if(options != null)
                updateOptions.putAll(options);
            // Set to true after putAll, so a caller passing {"isUpdateByPK": false} still gets a
            // primary-key update.
            updateOptions.put("isUpdateByPK", true);

            // The same database call as update; the flag in updateOptions selects primary-key
            // matching.
            status = sdkObject.updateRecordsInDatabase(recordRequest, updateOptions);
            SyncLogger.getInstance().debug(functionName, "Completed Update record operation");

        } catch (OfflineObjectsException e) {
            e.setUserInfo(SyncUtils.getUserInfo(sdkObject, e));

            //creating failure callback
            String message = "Record Updation failed with error " + e.getMessage();

            SyncLogger.getInstance().logError(functionName, message);
            CallbackDispatcher.invokeFailure(callback, e, logTag, "Callbacks are not provided." + message);

            return;
        } catch (RuntimeException exp) {
            OfflineObjectsException offlineError = new OfflineObjectsException(2300, "OfflineObjectsError", String.format("%s: %s", "An error occurred in the ORM operation", exp.getMessage()), exp);
            offlineError.setUserInfo(SyncUtils.getUserInfo(sdkObject, offlineError));

            //creating failure callback
            String message = "Record Updation failed with error " + exp.getMessage();

            SyncLogger.getInstance().logError(functionName, message);

            CallbackDispatcher.invokeFailure(callback, offlineError, logTag, "Callbacks are not provided." + message);
            return;
        }

        // As in update, the success payload is the int count of updated records.
        CallbackDispatcher.invokeSuccess(callback, status, logTag, "Callbacks are not provided. Number of records updated: " + status);
    }
}
