/*
 * Drives application startup as a lazily created single instance. init loads application
 * properties, optionally patches the security provider, then launches at once or, for protected
 * builds, only after a background native-library load and device check. launchIfSecure sets up the
 * UI-thread StartupHandler and, on an uncompromised device, the JavaScript VM and its looper
 * thread. Uncaught errors from that thread reach showError through UncaughtHandler and
 * ErrorReporter. State lives in static fields shared with KonyMain, the security-provider
 * listener, the root-check callback and the VM thread; null checks make repeated launches reuse
 * the handler and thread.
 */
package com.solvavo.android;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.wellato.library.KonyLibrary;
import com.solvavo.api.ApplicationLib;
import com.solvavo.api.net.TrustConfigInstaller;
import com.solvavo.api.net.TrustConfigLoader;
import com.solvavo.api.ui.DialogHost;
import com.solvavo.api.ui.KonyDialog;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.util.DeviceInfo;
import com.solvavo.api.util.UtilInitializer;
import com.solvavo.libintf.LibraryListener;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.JavaScriptVMHost;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

public final class StartupInitializer implements LibraryListener {

	/**
	 * Created in startVmThread and also handed to KonyMain; null until launch reaches an
	 * uncompromised device.
	 */
	static JavaScriptVMHost javaScriptVM;
	/**
	 * Set from AppMode in loadApplicationProperties: native gives 1, mixed 2 and wrapper 3; it
	 * stays at its previous value when the property is absent or unrecognised.
	 */
	private static int appMode = 1;
	/**
	 * Looper thread hosting the VM, created once in startVmThread; ErrorDialogCallback uses its
	 * stored default handler.
	 */
	static LooperThread vmThread;

	static Properties properties;
	public static Long startTime = 0L;
	static boolean securityPatchedSync = false;
	/**
	 * Starts at 1 and becomes 2 in init after device logging, just before utilities and DeviceInfo
	 * are set up.
	 */
	private static int startupStage = 1;
	/**
	 * StartupHandler bound to the looper of the thread calling launchIfSecure; while null,
	 * setupMainHandler also still has to create the startup signal.
	 */
	static Handler uiHandler;
	static String TAG = "KonyStartupInitializer";
	public static DeviceInfo deviceInfo;
	/**
	 * Set true by a successful synchronous patch in init or by SecurityProviderListener in the
	 * async case; nothing here resets it.
	 */
	static boolean securityProviderPatched = false;

	public static int unknownErrorCode = -1;
	public static int stateIdle = 0;
	public static int stateReady = 1;
	public static int stateLoaded = 2;
	private static StartupInitializer instance;
	public static boolean isLibrary = false;
	public static boolean initialized;

	/**
	 * Creates the instance on the first call; later calls return the same object.
	 */
	public static StartupInitializer getInstance() {
		if (instance == null) {
			instance = new StartupInitializer();
		}
		return instance;
	}

	/**
	 * The started thread runs a NoOpTask and so ends at once; this is called at the start of
	 * loadApplicationProperties.
	 */
	private void startBackgroundThread() {
		Thread thread = new Thread(new NoOpTask(this));
		thread.start();
	}

	public final void init() {
		// Milliseconds since the epoch when init began.
		startTime = System.currentTimeMillis();
		initialized = true;
		Context appContext = KonyApplication.getAppContext();
		KonyApplication.isWearDevice = appContext.getPackageManager().hasSystemFeature(
				"android.hardware.type.watch");
		KonyMain.setAppContext(appContext);
		KonyMain.initStatics();
		// Everything below reads the static properties set here, so this call has to come first.
		loadApplicationProperties();
		KonyApplication.setAppProperties(properties);
		String buildType = properties.getProperty("BUILD");
		// isLibrary may have just been set from the isLibrary property; when it is true, the build
		// type is not passed on.
		if (!isLibrary) {
			KonyApplication.setBuildType(buildType);
		}
		// Patch security provider
		String securityPropertyValue = properties.getProperty("patchSecurityProvider");
		if (securityPropertyValue != null) {

			// A value of sync, in any case, patches on this thread and waits for Play services.
			// Any other non-null value patches asynchronously, with SecurityProviderListener
			// reporting the result. Without the property, no patching happens.
			if (securityPropertyValue.equalsIgnoreCase("sync")) {
				try {
					// Every failure, including NoClassDefFoundError when the Play services classes
					// are absent, is only logged, so startup continues with
					// securityProviderPatched still false.
					ProviderInstaller.installIfNeeded(appContext);
					securityProviderPatched = true;
					KonyApplication.getLogger().log(4, TAG,
							"Synchronously Patching Security Provider Success ");
				} catch (GooglePlayServicesNotAvailableException e) {
					KonyApplication.getLogger().log(4, TAG,
							"Synchronously Patching Security Provider failed with GooglePlayServicesNotAvailableException " + e.getMessage());
				} catch (GooglePlayServicesRepairableException e) {
					KonyApplication.getLogger().log(
							4,
							TAG,
							" Synchronously Patching Security Provider failed with GooglePlayServicesRepairableException  and status code:: "
									+ e.getConnectionStatusCode());
				} catch (NoClassDefFoundError e) {
					KonyApplication.getLogger().log(4, TAG,
							" Synchronously Patching Security Provider failed due to NoClassDefinition found " + e.getMessage());
				} catch (Exception e) {
					KonyApplication.getLogger().log(4, TAG,
							" Synchronously Patching Security Provider failed  " + e.getMessage());
				}
			} else {
				try {
					ProviderInstaller.installIfNeededAsync(appContext, new SecurityProviderListener(this));
				} catch (NoClassDefFoundError e) {
					KonyApplication.getLogger().log(4, TAG,
							" Async Patching Security Provider failed due to NoClassDefinition found " + e.getMessage());
				} catch(Exception e) {
					KonyApplication.getLogger().log(4, TAG,
							" Async Patching Security Provider failed " + e.getMessage());
				}
			}
		}

		KonyApplication.getLogger().log(0, TAG, "KonyStartupInitializer:init() is called ");
		KonyApplication.getLogger().log(0, TAG, "device SDK version :" + Build.VERSION.SDK_INT);
		KonyApplication.getLogger().log(0, TAG,
				"device targetSdkVersion :" + KonyApplication.getAppContext().getApplicationInfo().targetSdkVersion);
		KonyApplication.getLogger().log(0, TAG, "CPU_ABI :" + Build.CPU_ABI);
		// SUPPORTED_ABIS exists only from API 21, hence the version check before iterating.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.SUPPORTED_ABIS != null) {
			for (String abi : Build.SUPPORTED_ABIS) {
				KonyApplication.getLogger().log(0, TAG, "SUPPORTED_ABIS :" + abi);
			}
		}
		startupStage = 2;
		UtilInitializer.init();
		deviceInfo = new DeviceInfo(KonyApplication.getAppContext());

		// Protected builds mark root detection pending and leave launch to NativeLibLoader and
		// RootCheckCallback; other builds launch right away on this thread.
		if (buildType.equals("protected")) {
			KonyApplication.isRootDetectionPending = true;

			// native libraries are loaded and the device check runs on a background thread
			Thread thread = new Thread(new NativeLibLoader(this));
			thread.start();
		} else {
			KonyApplication.isRootDetectionPending = false;
			launchIfSecure();
		}
	}

	/**
	 * Reached from init or from RootCheckCallback on the UI thread. The handler is set up before
	 * the device check, so it exists even when the VM thread is not started. A compromised library
	 * build reports unknownErrorCode (-1) to KonyLibrary; a compromised app build starts nothing.
	 */
	protected final void launchIfSecure() {
		setupMainHandler();
		if (!KonyApplication.isDeviceCompromised()) {
			startVmThread();
		}
		else if (isLibrary) {
			Exception exception = new Exception(
					"This device does not meet the minimum security requirements for this library."
							+ "Please contact the library publisher for more details");
			KonyLibrary.reportError(unknownErrorCode, exception);

		}
	}

	/**
	 * Uses Looper.myLooper(), so it runs on a thread with a looper, the one calling
	 * launchIfSecure; the null check keeps the first handler and startup signal on repeated calls.
	 */
	private void setupMainHandler() {
		if (uiHandler == null) {
			KonyMain.startupSignal = new KonyMain.CompletionSignal();
			StartupInitializer.uiHandler = new StartupHandler(this,
					Looper.myLooper());
			KonyMain.setStartupHandler(StartupInitializer.uiHandler);
		}
	}

	/**
	 * Creates the VM, registers this object as its library listener, and starts the looper thread;
	 * the null check stops a second launch from starting another thread.
	 */
	private void startVmThread() {
		if (vmThread == null) {
			StartupInitializer.javaScriptVM = new KonyJavaScriptVM();
			KonyMain.setJavaScriptVM(StartupInitializer.javaScriptVM);
			StartupInitializer.javaScriptVM.setLibraryListener(this);
			vmThread = new LooperThread();
			// Set after the constructor ran, so LooperThread.defaultExceptionHandler keeps the
			// handler the thread reported before; ErrorDialogCallback calls that earlier handler,
			// not this one.
			vmThread.setUncaughtExceptionHandler(new UncaughtHandler(this));
			KonyMain.setVmThread(vmThread);
			StartupInitializer.vmThread.start();

		}
	}

	/**
	 * Thread with its own Looper. run prepares it, creates a VmThreadHandler, gives it to
	 * KonyMain's VM handler and queues message 0 before looping, so the first message waits as
	 * soon as the handler exists.
	 */
	static final class LooperThread extends Thread {
		/**
		 * volatile because run writes it on this thread while other threads may read it.
		 */
		public volatile Handler mHandler;

		Thread.UncaughtExceptionHandler defaultExceptionHandler = null;
		private DialogHost pendingDialog = null;

		public LooperThread() {
			super();
			defaultExceptionHandler = getUncaughtExceptionHandler();
		}

		@Override
		public final void run() {
			Looper.prepare();
			this.mHandler = new VmThreadHandler(this, Looper.myLooper());

			KonyMain.getVmHandler().setHandler(this.mHandler);
			this.mHandler.sendEmptyMessage(0);
			Looper.loop();
		}

	}

	/**
	 * Reads application.properties, from a remote source when the app type is 3 and otherwise from
	 * assets, and applies each recognised key to static flags here, in KonyMain and in
	 * KonyApplication. An IOException is logged and the remaining keys are not applied.
	 */
	final void loadApplicationProperties() {
		// Load application properties
		startBackgroundThread();
		final String appPropFileName = "application.properties";
		InputStream ins = null;
		try {
			int appType = KonyMain.getAppType();
			if (appType == 3) {
				ins = RemoteAppLoader.openRemoteProperties();
			}
			// fall back to the bundled properties file
			if (ins == null) {
				ins = KonyApplication.getAppContext().getAssets().open(appPropFileName);
			}
			properties = new Properties();
			properties.load(ins);
			String universalApp = properties.getProperty("isUniversalApp");
			if (universalApp != null) {

				// For a universal app, the tablet breakpoint (default tabDefaultDiagonalInches) is
				// compared with the screen diagonal. A screen at or above it loads
				// tab/application.properties, replacing every value of the first file; with a
				// breakpoint of 7.0 and a 7.0-inch screen, the tablet file is used.
				if (universalApp.trim().equals("true")) {
					String tabletBreakPoint = properties.getProperty("tabletBreakPointInInches");
					Object tabletBreakPointInches = CommonUtil.convertToType(tabletBreakPoint, 1);
					KonyApplication.isUniversalApp = true;

					// get specified tab size in inches.
					double diagonalTabSizeInches =
							((tabletBreakPointInches != null) ? (Double) tabletBreakPointInches :
									KonyApplication.tabDefaultDiagonalInches);

					// retrieve actual screen size in inches.
					double screenSizeInches = CommonUtil.getScreenDiagonalInches();

					if (screenSizeInches >= diagonalTabSizeInches) {
						KonyApplication.isTabletDevice = true;
						// Load application.properties file for tablet
						CommonUtil.closeQuietly(ins);
						ins = KonyApplication.getAppContext().getAssets().open("tab/application.properties");

						properties = new Properties();
						properties.load(ins);
					}
				}
			}

			KonyMain.setAppProperties(properties);

			String buildType = properties.getProperty("BUILD");
			// SkipDebugDialog is honoured only for debug builds.
			if (buildType != null && buildType.equals("debug")) {
				String skipDebugDialogProperty = properties.getProperty("SkipDebugDialog");
				if (skipDebugDialogProperty != null && skipDebugDialogProperty.trim().equals("true")) {
					KonyMain.skipDebugDialog = true;
				}
			}

			String propertyValue = properties.getProperty("AppMode");
			// Values are trimmed but compared case-sensitively: " wrapper " gives 3, while
			// "Wrapper" leaves appMode unchanged.
			if (propertyValue != null && propertyValue.trim().equals("native")) {
				appMode = 1;
			} else if (propertyValue != null && propertyValue.trim().equals("wrapper")) {
				appMode = 3;
			} else if (propertyValue != null && propertyValue.trim().equals("mixed")) {
				appMode = 2;
			}

			KonyMain.setAppMode(appMode);

			propertyValue = properties.getProperty("EnableActionBar");
			if (propertyValue != null && propertyValue.equalsIgnoreCase("true")) {
				// Enabled only when both the device SDK and the target SDK are at least Honeycomb
				// (API 11); otherwise setEnabled(false) is called.
				ActionBarHelper.setEnabled((KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB && KonyMain.targetSdkVersion >= Build.VERSION_CODES.HONEYCOMB));
			}
			propertyValue = properties.getProperty("NetworkTrustConfig");
			// Any value, even an empty one, loads both trust configurations.
			if (propertyValue != null) {
				TrustConfigLoader.loadConfig();
				TrustConfigInstaller.loadConfig();
			}
			propertyValue = properties.getProperty("EnableJSBindings");
			if (propertyValue != null && propertyValue.trim().equals("true")) {
				KonyMain.jsBindingsEnabled = true;
			}
			propertyValue = properties.getProperty("EnableIdForAutomation");
			if (propertyValue != null && propertyValue.trim().equals("true")) {
				KonyMain.idForAutomationEnabled = true;
			}

			propertyValue = properties.getProperty("EnableVulkan");
			// With the literal first, a missing EnableVulkan simply counts as false.
			if ("true".equalsIgnoreCase(propertyValue)) {
				KonyMain.vulkanEnabled=true;
			}

			propertyValue = properties.getProperty("PushNotificationType");
			// An empty value is skipped; otherwise it must be a decimal integer, since parseInt
			// throws NumberFormatException, which this method does not catch.
			if (propertyValue != null && !propertyValue.equals("")) {

				KonyApplication.pushNotificationType = Integer.parseInt(propertyValue);
			}

			// isLibrary only ever moves from false to true here; a value already true is kept.
			if (!isLibrary) {
				propertyValue = properties.getProperty("isLibrary");
				if (propertyValue != null && propertyValue.trim().equals("true")) {
					isLibrary = true;
				}
			}
			ins.close();
		} catch (IOException e) {
			KonyApplication.getLogger().log(0, TAG, e.getMessage() + e);
		} finally {
			// closeQuietly in finally also covers error paths where the explicit close above is
			// not reached.
			CommonUtil.closeQuietly(ins);
		}
	}

	@Override
	public final void onError(int errcode, String errStr, Throwable t) {
		showError(errcode, errStr, t, false);
	}

	/**
	 * Without an activity, only the code is logged. Otherwise it shows a one-button dialog titled
	 * with the code, replacing errStr by a fixed text outside dev mode. Pressing OK hands t to the
	 * VM thread's earlier uncaught handler through ErrorDialogCallback.
	 */
	public final void showError(int errcode, String errStr, Throwable t, boolean isDevMode) {
		KonyMain act = KonyMain.getActivityContext();
		if (act == null) {
			KonyApplication.getLogger().log(0, TAG, "Error code=" + errcode + "Error message = Unexpected error");
			return;
		}
		KonyDialog dialog = new KonyDialog(act);
		dialog.setTitle("Error code " + errcode);
		if(isDevMode) {
			dialog.setMessage(errStr);
		} else {
			//In production mode change the error message to " Unexpected error"
			dialog.setMessage("Unexpected error");
		}
		dialog.setButtonCount(1);
		dialog.setButtonListener(new ErrorDialogCallback(this, t));
		dialog.show();
	}

	public static boolean isSecurityPatched() {
		return securityProviderPatched;
	}

	public static int getStartupStage() {
		return startupStage;
	}

	/**
	 * Converts the input map to a LuaTable on the calling thread and posts the callback to
	 * KonyMain's main handler; with no registered callback it only logs and returns.
	 */
	public static void invokeHeadlessCallback(Hashtable<String, Object> inputContext){
		KonyApplication.getLogger().log(0, TAG, "invokeLibraryHeadlessModeCallback() is called ");
		if(ApplicationLib.headlessModeCallback==null){
			KonyApplication.getLogger().log(2, TAG, "kony.application.setLibraryHeadlessModeCallback API is not called or callback is set to null ");
			return;
		}
		LuaTable args = CommonUtil.toLuaTable(inputContext);
		Function callback = ApplicationLib.headlessModeCallback;
		KonyMain.getMainHandler().post(new HeadlessCallbackTask(callback, args));
	}
}
