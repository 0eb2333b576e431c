/*
 * The Application subclass stores the application context in onCreate and offers static access to
 * shared app state. It also provides a logger that maps levels 0 to 4 onto Android log priorities,
 * and a device check that looks for a test-keys build or an su binary.
 */
package com.solvavo.android;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.Properties;

/**
 * The app's Application: holds the app context, the logger, the app properties, the build type
 * and the device flags that startup sets.
 */
public class KonyApplication extends Application {

	public static boolean isRootDetectionPending;
	public static boolean isTabletDevice;
	public static boolean isUniversalApp;
	public static boolean isWearDevice;
	public static int pushNotificationType;
	public static double tabDefaultDiagonalInches = 7.0;

	private static Context appContext;
	private static Properties appProperties;
	private static String buildType;
	private static final Logger logger = new Logger();

	/** Writes to the Android log; level 0 (debug) to 4 (assert). */
	public static final class Logger {
		private static final int[] PRIORITIES = {Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR, Log.ASSERT};

		public void log(int level, String tag, String msg) {
			// Out-of-range levels are clamped, so -3 logs as debug and 9 as assert; a null message
			// prints as "null".
			Log.println(PRIORITIES[Math.max(0, Math.min(4, level))], tag, String.valueOf(msg));
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Application.onCreate runs before any activity is created, so static callers see the
		// context from the first activity on.
		appContext = getApplicationContext();
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static Logger getLogger() {
		return logger;
	}

	public static void setAppProperties(Properties properties) {
		appProperties = properties;
	}

	public static void setBuildType(String type) {
		buildType = type;
	}

	/** True when the system is signed with test keys or an su binary is present. */
	public static boolean isDeviceCompromised() {
		if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
			return true;
		}
		String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
				"/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su",
				"/data/local/su", "/su/bin/su"};
		// Returns true at the first path that exists; a path that cannot be checked counts as
		// absent.
		for (String path : paths) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
