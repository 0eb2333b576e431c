/*
 * Provides device location through Google Play services' fused provider. It keeps at most one
 * single-fix session in singleSession and any number of repeating watch sessions in watchSessions,
 * keyed by watch id. Each request builds a LocationSession that starts a settings check and,
 * without waiting for it, asks for the last known or current location and subscribes to updates.
 * The settings outcome, handled by SettingsCompleteListener, either starts the session's timeout
 * or ends the session with an error. Updates arrive through LocationCallbackAdapter or as
 * broadcast intents, which handleLocationIntent routes back to a session by the watch id stored in
 * the intent's category.
 */
package com.solvavo.api.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.Task;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaTable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class GooglePlayLocationManager extends LocationManagerBase
{
	static String TAG = "KonyGooglePlayLocationManager";
		
	/**
	 * Holds the one pending getCurrentPosition2 request; a new request unregisters and replaces
	 * it, and it is set back to null when that request delivers, times out or fails.
	 */
	static LocationSession singleSession;
        /**
         * Created lazily on the first watchPosition2 call, so every reader checks for null first.
         */
        static Hashtable<Long, LocationSession> watchSessions;

	/**
	 * Changed only under the class lock: incremented before each resolution dialog, whose request
	 * code is 5111 plus the new value, and decremented when the dialog's result arrives.
	 */
	static Integer resolutionCounter = 0; // Used for attaching unique identifiers to the settings resolutions

        @Override
        public final void stopAll() {
           
            if (singleSession != null && !singleSession.requireBackgroundAccess) {
                singleSession.register();
            }
            if (watchSessions != null && watchSessions.size() > 0) {
                Iterator<LocationSession> it = watchSessions.values().iterator();
                while(it.hasNext()){
                    LocationSession s = it.next();
                    if (!s.requireBackgroundAccess) {
                        s.register();
                    }
                }
            }
           
        }
       
        /**
         * Sessions with requireBackgroundAccess keep running unless dontRequestRemove is true.
         * Sessions stay in singleSession and watchSessions here, so hasWatch still reports them
         * afterwards.
         */
        @Override
        public final void unregisterAll(boolean dontRequestRemove) {            
                if (singleSession != null && (!singleSession.requireBackgroundAccess || dontRequestRemove)) {
                    singleSession.unregister();
                }

                if (watchSessions != null && watchSessions.size() > 0) {

                    Iterator<LocationSession> it = watchSessions.values().iterator();
                    while (it.hasNext()) {
                        LocationSession s = it.next();
                        if (!s.requireBackgroundAccess || dontRequestRemove) {
                            s.unregister();
                        }
                    }
                }            
        }
        
	@Override
	public final boolean hasWatch(long watchId) {
		if (watchSessions == null) {
			return false;
		} else {
			return watchSessions.containsKey(Long.valueOf(watchId));
		}
	}
	
	/**
	 * Looks the availability check up by reflection, so a missing Play services library gives
	 * false instead of an error. The static utility class is tried first, then the
	 * GoogleApiAvailability singleton; the result is true only when one of them returns status 0.
	 */
	public static boolean checkPlayServices() {
  	  int status = -1;
  	  Object actualStatusObj = null;
  	    /**
  	     * First check for GooglePlayServicesUtil class availability and then call isGooglePlayServiceAvailable method
  	     */
  	    try {
  	        Class<?> commonUtilClazz = Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
  	        Method commonUtilMethod = commonUtilClazz.getMethod("isGooglePlayServicesAvailable", Context.class);
  	        actualStatusObj = commonUtilMethod.invoke(commonUtilClazz, KonyApplication.getAppContext());
  	    } catch (InvocationTargetException e) {
  	       // The check itself threw; actualStatusObj stays null, so the GoogleApiAvailability path
  	       // below is still tried.
  	       KonyApplication.getLogger().log(0, TAG, "isGooglePlayServicesAvailable(): "+e.getTargetException().getMessage());
  		} catch (Exception e) {
  			KonyApplication.getLogger().log(0, TAG, "GooglePlayServicesUtil Class Not Available. Checking for GoogleApiAvailability");
  	    }
  	    

  	    /**
  	     * If the above class could not be used, fall back to the GoogleApiAvailability class:
  	     * its getInstance method gives an instance that reports the availability status.
  	     * Both are looked up using reflection here.
  	     */
  	    if(actualStatusObj == null){
  	    	try {
      	        Class<?> apiAvailabilityClazz = Class.forName("com.google.android.gms.common.GoogleApiAvailability");
      	        Method instanceMethod = apiAvailabilityClazz.getMethod("getInstance");
      	        // getInstance is static, so invoke ignores the receiver argument.
      	        Object instanceObj = instanceMethod.invoke(apiAvailabilityClazz);
      	        Method apiAvailabilityMethod = apiAvailabilityClazz.getMethod("isGooglePlayServicesAvailable", Context.class);
      	        actualStatusObj = apiAvailabilityMethod.invoke(instanceObj, KonyApplication.getAppContext());
      	    } catch (Exception e) {
      	    KonyApplication.getLogger().log(0, TAG, "GoogleApiAvailability Class Not Available");
      	    }
  	    }

  	    /**
  	     * If we have found out the status above, check for the equality of the (myStatus == ConnectionResult.SUCCESS)
  	     */
  	    if(actualStatusObj != null){
    			// The reflective call returns a boxed int; any non-zero value falls through to
    			// false.
    			status = (Integer)actualStatusObj;
    	  	    KonyApplication.getLogger().log(0, TAG, "isGooglePlayServicesAvailable(): (0 for SUCCESS) status = "+actualStatusObj);
    	  	    if(status == 0){
    	  	    	return true;
    	  	    }
  	    }
  	    
  	    return false;
  	}
	
	@Override
	public final void getCurrentPosition2(Object success, Object error, 
										 LuaTable options) 
	{
		KonyApplication.getLogger().log(0, TAG, "getCurrentPosition(): options="+options);
		
		// Only one single-fix request runs at a time: unregistering the old one cancels its timer
		// and sets its stopped flag, so its late results are dropped.
		if (singleSession != null) {
			singleSession.unregister();
		}
									 
		// singleShot true makes register ask for one update and lets the session clear
		// singleSession when it ends.
		singleSession = new LocationSession(success, error, options, true);
		singleSession.register();		
	}	
	
	@Override
	public final long watchPosition2(Object success, Object error, 
								 LuaTable options, long id) 
	{
		KonyApplication.getLogger().log(0, TAG, "watchPosition(): options="+options);		
		
		// The session is stored in the table before register, so a fix that arrives right away
		// can already be routed by id.
		LocationSession s = new LocationSession(success, error, options, false);
		
		if (watchSessions == null) {
			watchSessions = new Hashtable<Long, LocationSession>();
		}
		
		// Replaces any session already stored under the same id.
		watchSessions.put(id, s);
		// Must be set before register, because createPendingIntent writes it into the intent
		// category and request code that handleLocationIntent routes by.
		s.watchId = id;
		s.register();
		
		return id;
	}
  
	@Override
	public final void clearWatch(long watchId) 
	{
		if (watchSessions != null && !watchSessions.isEmpty()) {
			// Removing before unregistering means a broadcast still in flight for this id finds no
			// session; unknown ids are ignored.
			LocationSession obj = watchSessions.remove(Long.valueOf(watchId));										
			if (obj != null) {
				obj.unregister();
			}
		}			
	}
	
	@Override
	public final void checkLocationSettings2(Object success, Object error, 
																			 LuaTable options) {
		// Passes 4 rather than 1 as the accuracyMode fallback, and never registers for updates:
		// only the settings check runs, and SettingsCompleteListener reports straight to the
		// settings callbacks.
		LocationSession session = new LocationSession(success, error, options);
		session.checkSettingsOnly = true;
		session.checkSettings();
	}
	
	@Override
	public final void handleLocationIntent(Intent intent, String action) {
		// Broadcasts with another action are ignored, as are intents without a LocationResult.
		if (!action.equals(intent.getAction())) {
			return;
		}

		Location location = null;
		LocationResult result = LocationResult.extractResult(intent);

		if (result != null) {
			List<Location> locations = result.getLocations();
			LocationSession session = null;
			long watchId = 0L;
			Set<String> categories = intent.getCategories();
			if (categories != null && categories.size() > 0) {
				// createPendingIntent wrote the watch id as the category, e.g. watch 42 gets
				// category "42" and routes to watchSessions.get(42); with no category watchId
				// stays 0, which routes to singleSession.
				watchId = Long.parseLong(categories.toArray()[0].toString());
			}

			boolean isLocationAvailable = locations != null && (locations.size() > 0);
			if (isLocationAvailable) {
				// Only the first location of the batch is delivered.
				location = locations.get(0);
			}
			if (watchId == 0) {
				if (singleSession != null && isLocationAvailable) {
					singleSession.onLocation(location);
				}
			} else {
				if ((watchSessions != null) && (watchSessions.size() > 0) && isLocationAvailable) {
					session = watchSessions.get(Long.valueOf(watchId));
					if (session != null) {
						session.onLocation(location);
					}
				}
			}
		}
	}
		
	/**
	 * One location request: it holds the script callbacks, the options parsed from the Lua table
	 * and the client state that register and unregister share, and it is the Runnable the timeout
	 * timer runs.
	 */
	public final class LocationSession implements Runnable {
		Object successCallback = null;
		Object errorCallback = null;
		boolean singleShot = true;
		boolean checkSettingsOnly = false;
		long watchId = 0;

		long timeout = 0;
		long maximumAge = 0;
		private boolean highAccuracy = false;
		boolean requireBackgroundAccess = false;
		private boolean improveBackgroundFrequency = false;
    boolean requestModifySettings = false;
    private boolean getActiveLocation = false;
		
		/**
		 * Set once a result went out ahead of the regular fix; later fixes and timeouts then skip
		 * the callback but still end a single-fix session.
		 */
		boolean callbackDelivered = false;
		private PendingIntent pendingIntent = null;
		private int accuracyMode = 1;
		/**
		 * Set by unregister and cleared by register; fixes, timeouts and current-location results
		 * that arrive while it is set are dropped.
		 */
		private boolean stopped = false;
		/**
		 * -1 means not given; register then falls back to the defaults or, for fastestInterval, to
		 * the interval.
		 */
		private long minimumTime = -1L;
		private long minimumDistance = -1L;
		private long fastestInterval = -1L;
    private CancellationTokenSource cancellationSource;

		/**
		 * Forwards each update batch to onLocation.
		 */
		private LocationCallback locationCallback = new LocationCallbackAdapter(this);

		private FusedLocationProviderClient fusedClient;

		/**
		 * Built by checkLocationSettings2: it reads only requestModifyLocationSettings and
		 * accuracyMode, since the settings check needs nothing else.
		 */
		public LocationSession(Object success, Object error, LuaTable options) {
			successCallback = success;
			errorCallback = error;
			if (options != null) {
          requestModifySettings = ((Boolean) CommonUtil.convert(options.getTable("requestModifyLocationSettings"), 0, Boolean.FALSE))
                  .booleanValue();
          accuracyMode = ((Double)(CommonUtil.convert(options.getTable("accuracyMode"), 1, Double.valueOf(4)))).intValue();
      }
    }

		public LocationSession(Object success, Object error, LuaTable options,
				boolean singleShot) {
			successCallback = success;
			errorCallback = error;

			this.singleShot = singleShot;

			// Lua numbers arrive as Double; a value of any other type leaves the field's default
			// (timeout 0 means no timer). Fractions are truncated, so a timeout of 1500.9 becomes
			// 1500.
			if (options != null) {
				Object tmp = options.getTable("enableHighAccuracy");

				if (tmp instanceof Boolean) {
					highAccuracy = ((Boolean) tmp).booleanValue();
				}

				tmp = options.getTable("timeout");

				if (tmp instanceof Double) {
					timeout = ((Double) tmp).longValue();
				}

				tmp = options.getTable("maximumAge");

				if (tmp instanceof Double) {
					maximumAge = ((Double) tmp).longValue();
				}

				tmp = options.getTable("minimumTime");

				if (tmp instanceof Double) {
					minimumTime = ((Double) tmp).longValue();
				}

				tmp = options.getTable("minimumDistance");

				if (tmp instanceof Double) {
					minimumDistance = ((Double) tmp).longValue();
				}
				
				tmp = options.getTable("fastestInterval");

				if (tmp instanceof Double) {
					fastestInterval = ((Double) tmp).longValue();
				}

				requireBackgroundAccess = ((Boolean)(CommonUtil.convert(options.getTable("requireBackgroundAccess"), 0, Boolean.FALSE)))
						.booleanValue();

				// The pending-intent path is for watch sessions only; single-fix sessions always
				// use locationCallback.
				if (!singleShot) {
					improveBackgroundFrequency = ((Boolean)(CommonUtil.convert(options.getTable("improveBGLocationUpdateFrequency"), 0, Boolean.FALSE)))
							.booleanValue();
				}
        requestModifySettings = ((Boolean)(CommonUtil.convert(options.getTable("requestModifyLocationSettings"), 0, Boolean.FALSE))).booleanValue();
        accuracyMode = ((Double)(CommonUtil.convert(options.getTable("accuracyMode"), 1, Double.valueOf(1)))).intValue();
        // Only for single-fix sessions: makes register call getCurrentLocation instead of reading
        // the last location and requesting updates.
        if (singleShot) {
          getActiveLocation = ((Boolean)(CommonUtil.convert(options.getTable("getActiveLocation"), 0, Boolean.FALSE))).booleanValue();
        }
			}
			
			fusedClient = LocationServices.getFusedLocationProviderClient(KonyApplication.getAppContext());
		}

		/**
		 * The settings check completes asynchronously and its listener starts the timeout, while
		 * the location request is made here right away. Exceptions are only logged, so a failure
		 * here produces no error callback by itself.
		 */
		public final void register() {
			KonyApplication.getLogger().log(0, TAG, "register()");
			
			// Cleared first so a session that was unregistered earlier can be registered again.
			stopped = false;

			try {
				checkSettings();
        if (getActiveLocation) {
          if (!stopped) {
            KonyApplication.getLogger().log(0,  TAG, "onConnected(): Checking for getCurrentLocation...");
            // Each call gets a fresh token that unregister can cancel; the cancelled task's
            // completion is then dropped because stopped is set.
            cancellationSource = new CancellationTokenSource();
            fusedClient.getCurrentLocation(resolvePriority(), cancellationSource.getToken())
                    .addOnCompleteListener((task) -> {
                    	onCurrentLocationComplete(task);
                    });
          } else {
            KonyApplication.getLogger().log(0, TAG, "onConnected(): locServClient is null");
          }
        } else {
          if (!stopped) {
            KonyApplication.getLogger().log(0, TAG, "onConnected(): Checking for last known location...");
            // The last known location may answer at once; LastLocationListener applies maximumAge,
            // while the update request below keeps running for a fresh fix.
            fusedClient.getLastLocation().addOnSuccessListener(new LastLocationListener(this));
            LocationRequest locationRequest = LocationRequest.create();
            applyPriority(locationRequest);
            if (singleShot) {
              // A single-fix session takes one update; minimumTime, when given, sets the interval.
              locationRequest.setNumUpdates(1);
              if (minimumTime > -1L) {
                locationRequest.setInterval(minimumTime);
              }
            } else {
              // Example: with minimumTime 5000 and no fastestInterval, both the interval and the
              // fastest interval become 5000; with no minimumDistance, DEFAULT_MINIMUM_DISTANCE
              // sets the displacement.
              long minTime = minimumTime > -1L ? minimumTime : DEFAULT_MINIMUM_TIME;
              long minDist = minimumDistance > -1L ? minimumDistance : DEFAULT_MINIMUM_DISTANCE;
              long fastInterval = fastestInterval > -1L ? fastestInterval : minTime;
              locationRequest.setInterval(minTime);
              locationRequest.setFastestInterval(fastInterval);
              locationRequest.setSmallestDisplacement(minDist);
            }
            // Pending-intent updates come back as broadcasts handled by handleLocationIntent;
            // otherwise locationCallback receives them directly.
            if (improveBackgroundFrequency) {
              fusedClient.requestLocationUpdates(locationRequest, createPendingIntent());
            } else {
              fusedClient.requestLocationUpdates(locationRequest, locationCallback, null);
            }
				  	} else {
              KonyApplication.getLogger().log(0, TAG, "onConnected(): locServClient is null");
            }
          }
			} catch (Exception e) {
				KonyApplication.getLogger().log(0, TAG, e.getMessage());
			}
		}

		/**
		 * Removal has to name the same listener that register used. locationCallback is one fixed
		 * instance, and createPendingIntent returns the cached PendingIntent.
		 */
		public final void unregister() {
			KonyApplication.getLogger().log(0, TAG, "unregister()");
			
			try {
				// Mirrors register: a current-location request is cancelled through its token, and
				// other sessions remove the same callback or PendingIntent they registered.
				if (!getActiveLocation) {
					if (improveBackgroundFrequency) {
						fusedClient.removeLocationUpdates(createPendingIntent());
					} else {
						fusedClient.removeLocationUpdates(locationCallback);
					}
				} else if (cancellationSource != null) {
					cancellationSource.cancel();
					cancellationSource = null;
				}
			} catch (Exception e) {
				KonyApplication.getLogger().log(0, TAG, e.getMessage());
			}
			
			cancelTimer();
			
			// Set last, so results already in flight are dropped by onLocation, run and
			// onCurrentLocationComplete.
			stopped = true;
		}

		/**
		 * A timeout of 0 or less means no timer, which makes startTimer, restartTimer and
		 * cancelTimer do nothing.
		 */
		final void startTimer() {
			KonyApplication.getLogger().log(0, TAG, "startTimer()");
			if (timeout > 0) {
				KonyMain.setTimer(this, timeout);
			}
		}

		final void restartTimer() {
			KonyApplication.getLogger().log(0, TAG, "restartTimer()");
			if (timeout > 0) {
				cancelTimer();
				startTimer();
			}
		}

		private void cancelTimer() {
			KonyApplication.getLogger().log(0, TAG, "cancelTimer()");
			if (timeout > 0) {
				KonyMain.setTimer(this, null);
			}
		}

		private PendingIntent createPendingIntent() {
			if (pendingIntent != null) {
				return pendingIntent;
			} else {
				Intent intent = new Intent(KonyApplication.getAppContext(),
						KonyLocationUpdatesBroadcastReceiver.class);
				// Here pending intent being created to set this location updates for that particular watchId
				intent.addCategory(watchId + "");
				intent.setAction(
					KonyLocationUpdatesBroadcastReceiver.ACTION_PROCESS_UPDATES);
				intent.setPackage(KonyApplication.getAppContext().getPackageName());
                int flag = PendingIntent.FLAG_UPDATE_CURRENT;
                // Android 12 and later require an explicit mutability flag; mutable lets Play
                // services add the location result that LocationResult.extractResult later reads.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
                    flag |= PendingIntent.FLAG_MUTABLE;
                }
				// The request code is the watch id cast to int and the category carries the full
				// id, so sessions with different ids get distinct PendingIntents; single-fix
				// sessions use 0.
				pendingIntent = PendingIntent.getBroadcast(KonyApplication.getAppContext(), (int) watchId, intent, flag);
			}
			return pendingIntent;
		}

		// processing timeout while getting location
		@Override
		public final void run() {
			if (stopped) {
				return;
			}
			
			// The timer may fire on the main thread; the work is then reposted to the VM handler
			// and done when run is called again there.
			if (Thread.currentThread() == 
				Looper.getMainLooper().getThread()) {
				KonyMain.getVmHandler().post(this);
				return;
			}
			
			KonyApplication.getLogger().log(0, TAG, "run(TIMEOUT)");

			// With no error callback a timeout changes nothing, not even for a single-fix session.
			if (!stopped && errorCallback != null) {
				// An early result suppresses the error: after a fresh last known location, the
				// 60-second timer running out only closes the single-fix session.
				if (!callbackDelivered) {
					invokeErrorCallback(errorCallback, TIMEOUT_ERROR_CODE,
							TIMEOUT_ERROR_MESSAGE);
				}
				
				if (singleShot) {
					unregister();
					singleSession = null;
				}
				else {
					// restart the timer as the timeout is
					// supposed to apply to a single fix
					restartTimer();
				}
			}

		}
		
		/* Checks whether or not the location service settings are okay for
		 * the service to start. The result is handled by SettingsCompleteListener.
		 */
		
		protected final void checkSettings() {			
		    // Uses the same priority as the real request, so the settings are judged for the
		    // accuracy actually asked for.
		    LocationRequest locationRequest = new LocationRequest();
		    applyPriority(locationRequest);

		    LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
		    builder.addLocationRequest(locationRequest);

		    builder.setAlwaysShow(true); 

		    LocationSettingsRequest locationSettingsRequest = builder.build();
		    SettingsClient settingsClient = LocationServices.getSettingsClient(KonyApplication.getAppContext());		   
		   // Completion decides what happens next: start the timeout, report settings success,
		   // show a resolution dialog or call notifyError.
		   settingsClient.checkLocationSettings(locationSettingsRequest).addOnCompleteListener(new SettingsCompleteListener(this));
		}
		
		/* This method is called every-time a location update is received. It contains code for
		 * both: single-shot and continuous location updates.
		 */
		
		public final void onLocation(Location location) {
			// Null fixes are ignored, and a stopped session drops fixes that were already queued.
			if (location != null) {
				KonyApplication.getLogger().log(0, TAG, "onLocationChanged() location="+location);	
			
				if (stopped) {
					return;
				}
				
				// Without a success callback nothing happens, so the session neither ends nor
				// restarts its timer.
				if (successCallback != null) {
					// If the result already went out, the callback is skipped and a single-fix
					// session simply ends here.
					if (!callbackDelivered) {
						invokeSuccessCallback(successCallback, location);
					}	
					
					if (singleShot) {
						unregister();
						singleSession = null;
					}
					else {
						// restart the timer as the timeout is
						// supposed to apply to a single fix
						restartTimer();
					}
				}						
			}
		}		
		
		/**
		 * Reports a location error unless a result was already delivered, stops the session, and
		 * drops it from its slot: singleSession or the watch table entry for its id.
		 */
		final void notifyError() {
			if (!callbackDelivered) {
				invokeErrorCallback(errorCallback, LOCATION_ERROR_CODE, LOCATION_ERROR_MESSAGE);
			}
			
			unregister();
			
			if (singleShot) {
				singleSession = null;
			}
			else {
				watchSessions.remove(Long.valueOf(watchId));
			}
		}
		
		private void applyPriority(LocationRequest locReq) {
			locReq.setPriority(resolvePriority());
		}

		/**
		 * highAccuracy overrides accuracyMode; otherwise 1 is balanced, 2 low power, 3 no power, 4
		 * high accuracy and any other value balanced. For example, enableHighAccuracy false with
		 * accuracyMode 3 gives PRIORITY_NO_POWER.
		 */
		private int resolvePriority() {
			int accuracy;
			if (highAccuracy) {
				accuracy = LocationRequest.PRIORITY_HIGH_ACCURACY;
			} else {
				switch (accuracyMode) {
				case 1:
					accuracy = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
					break;
				case 2:
					accuracy = LocationRequest.PRIORITY_LOW_POWER;
					break;
				case 3:
					accuracy = LocationRequest.PRIORITY_NO_POWER;
					break;
				case 4:
					accuracy = LocationRequest.PRIORITY_HIGH_ACCURACY;
					break;
				default:
					accuracy = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
					break;
				}
			}
			return accuracy;
		}

		private void onCurrentLocationComplete(Task<Location> task) {
						// A session unregistered meanwhile, e.g. replaced by a newer request, ends
						// silently: its cancelled task must not clear singleSession.
						if (stopped) {
							return;
						}
						// A successful task can carry a null location; the success callback is
						// still invoked, with null.
						if (task.isSuccessful()) {
							Location currentLocation = null;
							if (task.getResult() != null) {
								currentLocation = task.getResult();
								KonyApplication.getLogger().log(0, TAG, "onConnected(): getCurrentLocation is found. " + 
								"Executing success callback with location=" + currentLocation);
							}
							
							invokeSuccessCallback(successCallback, currentLocation);
							// The session ends here whether or not a location was found.
							callbackDelivered = true;
							unregister();
							singleSession = null;
						} else {
							notifyError();
						}
		}
	}
}
