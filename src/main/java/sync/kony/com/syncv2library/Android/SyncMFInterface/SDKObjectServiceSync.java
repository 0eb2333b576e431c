/*
 * Wraps one named offline object service and exposes its sync, cancel, clear, rollback and object
 * lookup through callbacks instead of thrown exceptions. The constructor resolves the service
 * through GenericObjectStatements, and every other method delegates to that shared instance.
 * Results go back to a SyncCallback, either directly or through CallbackDispatcher. startSync
 * reshapes the engine's response map: status 0 counts as success, the sync stats are trimmed
 * according to the options, and the service name is added. On failure, user info and any sync
 * errors are attached to the error before it is reported.
 */
package sync.kony.com.syncv2library.Android.SyncMFInterface;

import java.util.HashMap;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.FlagValue;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.GenericObjectStatements;
import sync.kony.com.syncv2library.core.engine.callbacks.SetupCallback;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.core.stats.SyncStats;
import sync.kony.com.syncv2library.core.utils.CallbackDispatcher;
import sync.kony.com.syncv2library.core.utils.OptionUtils;
import sync.kony.com.syncv2library.core.utils.SyncUtils;

public class SDKObjectServiceSync {

	/**
	 * Assigned only by the constructor and read by every operation, including for the service name
	 * in log lines.
	 */
	private GenericObjectStatements objectService;
	private final String tag = SDKObjectServiceSync.class.getSimpleName();

	/**
	 * Creates a Synchronization service instance used to synchronize offline data. 
	 * @param name Name of the Object Service.
	 * @throws OfflineObjectsException An error has occurred.
	 */
	public SDKObjectServiceSync(String name) throws OfflineObjectsException {
		SyncLogger.getInstance().logTrace(tag, "SDKObjectService constructor called");

		// Null or empty names are rejected with code 2401 before any lookup is attempted.
		if (SyncUtils.isNullOrEmpty(name)) {
			SyncLogger.getInstance().logError(tag, "Cannot create Offline Object Service with name as null or empty string");
			throw new OfflineObjectsException(2401, "OfflineObjectsError", "Cannot create Offline Object Service with name as null or empty string");
		}

		try {
			objectService = GenericObjectStatements.getObjectService(name);
			SyncLogger.getInstance().logDebug(tag,"Object Service Created : " + name);
		}
		catch (OfflineObjectsException ex) {
			SyncLogger.getInstance().logError(tag, "SDKObjectService creation failed " + ex.getMessage());
			throw ex;
		}
		SyncLogger.getInstance().logDebug(tag, "SDKObjectService constructor exit");
	}	


	/**
	 * Cancels the triggered sync.
	 * @param callback A callback block that returns the final status or error information.
	 * 
	 */
	public void cancelSync(final SyncCallback callback) {
		SyncLogger.getInstance().logTrace(tag, "ObjectService Cancel Sync Called.");

		try {
			// Both outcomes carry the same map, {"status": true} or {"status": false}, so a
			// failure callback still receives the result.
			boolean isCancelSuccess = objectService.cancelSync();
			HashMap<String, Object> response = new HashMap<>();
			response.put("status", isCancelSuccess);

			String message;
			if(isCancelSuccess) {
				message = "ObjectService Cancellation successful";
				SyncLogger.getInstance().logInfo(tag, message);
				CallbackDispatcher.invokeSuccess(callback, response, tag, message);
			} else {
				message = "ObjectService Cancellation failed";
				SyncLogger.getInstance().logError(tag, message);
				CallbackDispatcher.invokeFailureWithResult(callback, response, tag, message);
			}
		} catch(OfflineObjectsException ex) {
			SyncLogger.getInstance().logError(tag, "ObjectService Cancellation failed with exception : " + ex);
			CallbackDispatcher.invokeFailure(callback, ex, tag, "ObjectService Cancellation failed");
		}
	}



	/**
	 * Clears the offline data of this object service.
	 * @param callback A callback block that returns the final status or error information.
	 * 
	 */
	public void clearData(Map<String, Object> option, final SyncCallback callback) {
		SyncLogger.getInstance().logTrace(tag, "clear data on ObjectService : "+objectService.getObjectServiceName()+" Start.");

		try {
			// The options map is handed over as given and is not checked here.
			objectService.clearData(option);
			// The callback is checked only after the data is cleared, so clearing happens even
			// when no callback is supplied.
			if(callback != null) {
				SyncLogger.getInstance().logInfo(tag, "clearData of Object Service : "+objectService.getObjectServiceName()+" is successful.");
				callback.onSuccess(true);
			} else {
				SyncUtils.reportMissingCallback(tag, "Callback is not provided. Status of clearData on ObjectService : "+objectService.getObjectServiceName()+" is: "+true);
			}
		} catch(OfflineObjectsException ex) {
			SyncLogger.getInstance().logError(tag, "clearData of Object Service : "+objectService.getObjectServiceName()+" failed with error: "+ex.getMessage());
			if(callback != null) {
				callback.onFailure(ex);
			} else {
				SyncUtils.reportMissingCallback(tag, "Callback is not provided. Status of clearData on ObjectService : "+objectService.getObjectServiceName()+" is: "+false);
			}
		} catch (RuntimeException ex) {
			SyncLogger.getInstance().logError(tag, "clearData of Object Service : "+objectService.getObjectServiceName()+" failed with error: "+ex.getMessage());
			if(callback != null) {
				callback.onFailure( new OfflineObjectsException(2480, 
						"OfflineObjectsError", String.format("%s: %s", 
								"An error occurred while trying to clear offline data on object service", ex.getMessage()), ex));
			} else {
				SyncUtils.reportMissingCallback(tag, "Callback is not provided. Status of clearData on ObjectService : "+objectService.getObjectServiceName()+" is: "+false);
			}
		}
	}



	/**
	 * Retrieves an {@link SDKObjectSync} Object ( a wrapper object for one of the offline objects entity) by name.
	 * @param offlineObjectName Name of the offline object to be retrieved.
	 * @return {@link SDKObjectSync} An object that may be used to deal with a particular offline objects entity.
	 * @throws OfflineObjectsException
	 */
	public SDKObjectSync getSdkObjectByName(String offlineObjectName) throws OfflineObjectsException{

		try {
			// Builds a new wrapper on each call with no caching, pairing the object name with this
			// service's name.
			return new SDKObjectSync(offlineObjectName, objectService.getObjectServiceName());
		}
		catch (OfflineObjectsException ex) {
			SyncLogger.getInstance().logError(tag, "getSdkObjectByName failed - " + ex.getMessage());
			throw ex;
		}
	}



	/**
	 * Rolls back the data of this object service.
	 * @param callback A callback block that returns the final status or error information.
	 */
	public void rollback(final SyncCallback callback) {
		SyncLogger.getInstance().logTrace(tag, "Rollback on ObjectService : "+objectService.getObjectServiceName()+" Start.");
		try {
			// The callback is checked only after the rollback runs, so the rollback is not skipped
			// when no callback is supplied.
			objectService.rollback();
			if(callback != null) {
				SyncLogger.getInstance().logInfo(tag, "Rollback of Object Service : "+objectService.getObjectServiceName()+" is successful.");
				callback.onSuccess(true);
			} else {
				SyncUtils.reportMissingCallback(tag, "Callback is not provided. Status of rollback on ObjectService : "+objectService.getObjectServiceName() +" is: "+true);
			}
		} catch(OfflineObjectsException ex) {
			SyncLogger.getInstance().logError(tag, "Rollback of Object Service : "+objectService.getObjectServiceName()+" failed with error: "+ex.getMessage());
			if(callback != null) {
				callback.onFailure(ex);
			} else {
				SyncUtils.reportMissingCallback(tag, "Callback is not provided. Status of rollback on ObjectService : "+objectService.getObjectServiceName() +" is: "+false);
			}
		} catch(RuntimeException ex) {
			SyncLogger.getInstance().logError(tag, "Rollback of Object Service : "+objectService.getObjectServiceName()+" failed with error: "+ex.getMessage());
			if(callback != null) {
				callback.onFailure(new OfflineObjectsException(2471, 
						"OfflineObjectsError", String.format("%s: %s", 
								"An error occurred while trying to perform rollback", ex.getMessage()), ex));
			} else {
				SyncUtils.reportMissingCallback(tag, "Callback is not provided. Status of rollback on ObjectService : "+objectService.getObjectServiceName()+" is: "+false);
			}
		}
	}



	/**
	 * Triggers the sync session on this object service.
	 * @param options A dictionary of sync options, such as getSyncStats.
	 * @param callback A callback block that returns the final status or error information.
	 * @param progressCallback callback block to track progress.
	 */
	public void startSync(final Map<String, Object> options, final SyncCallback callback, SyncProgressCallback progressCallback) {
		SyncLogger.getInstance().logTrace(tag, "ObjectService Start Sync Called.");

		// The engine always receives a non-null map, and a fresh empty one stands in for null. The
		// callback below still reads the caller's original options.
		Map<String, Object> validOptions = options == null ? new HashMap<String, Object>(8) : options;

		// progressCallback is forwarded to the engine unchanged, and the final outcome arrives
		// through onComplete.
		objectService.startSync(validOptions, new SetupCallback() {
			@Override
			public void onComplete(Object response, OfflineObjectsException error) {
				if(error == null) {
					if(response instanceof HashMap) {
						HashMap<String, Object> responseHash = (HashMap<String, Object>)response;
						// The status is compared through its string form, so an Integer 0 or the
						// string "0" gives true, and "1" gives false. A value that cannot be
						// parsed would throw NumberFormatException here.
						boolean status = (Integer.parseInt(responseHash.get("status").toString()) == 0);
						if(status) {
							SyncLogger.getInstance().logInfo(tag, "Completed ObjectService Sync Session, invoking success callback");
							// On a status of 0, the code expects the map to hold a SyncStats under
							// "syncStats".
							SyncLogger.getInstance().logDebug(tag, ((SyncStats)responseHash.get("syncStats")).toSummary().toString());
							// The raw stats are always removed from a successful response. They
							// are put back only in result form when the getSyncStats option is
							// present: "true" gives toResult(true), and any other value that does
							// not parse to TRUE gives toResult(false).
							SyncStats syncStats = (SyncStats)responseHash.remove("syncStats");
							if (OptionUtils.hasGetSyncStats(options)) {
								responseHash.put("syncStats", syncStats.toResult( OptionUtils.parseFlag(options.get("getSyncStats").toString()) == FlagValue.TRUE));
							}

							// Adds the object service name to the response.
							responseHash.put("objectServiceName", objectService.getObjectServiceName());

						}
						// A non-zero status still goes to the success path with the map unchanged,
						// so callers must inspect "status" themselves.
						CallbackDispatcher.invokeSuccess(callback, responseHash, tag, "Callbacks are not provided. Status of object service sync operation: "+responseHash.get("status").toString());
					} else {
						// A response that is not a HashMap is reported as a failure with code
						// 2460, wrapped in a map under "errors" with user info attached.
						SyncLogger.getInstance().logError(tag+ " : startSync", "Resultant object of objectService sync is not a instance of Map.");
						HashMap<String, Object> syncError = new HashMap<>(2);
						OfflineObjectsException ex = new OfflineObjectsException(2460,
								"OfflineObjectsError", 
								String.format("%s: %s", "An error has occurred in the sync layer", "Resultant object of objectService sync is not a instance of Map."));
						ex.setUserInfo(SyncUtils.getUserInfo(objectService, ex));
						syncError.put("errors", ex);
						CallbackDispatcher.invokeFailureWithResult(callback, syncError, tag, "Callbacks are not provided. Status of object service sync operation: "+"Resultant object of objectService sync is not a instance of Map.");
					}
				} else {
					SyncLogger.getInstance().logError(tag, "ObjectService Sync Failed with error: "+error.getMessage() + ". Invoking failure callback");
					String alertMessage = "Callbacks are not provided. Status of object service sync operation: "+error.getMessage();
					// On engine failure, per-record sync errors from the response map, if present,
					// are copied onto the error before it is reported.
					if(response instanceof HashMap) {
						HashMap<String, Object> responseObject = (HashMap<String, Object>)response;
						if(responseObject.containsKey("syncErrors")) {

							// Attach the sync errors of the response to the error
							error.setSyncErrors((HashMap<String, Object>)responseObject.get("syncErrors"));
						}						
					}

					// User info is added last, after the sync errors, so the failure callback
					// receives the fully populated error.
					error.setUserInfo(SyncUtils.getUserInfo(objectService, error));

					CallbackDispatcher.invokeFailure(callback, error, tag, alertMessage);
				}
			}
		}, progressCallback);
	}
}
