/*
 * The launcher activity lays out a toolbar above a content frame that holds the splash image, then
 * runs StartupInitializer. When root detection is pending it defers the rest of startup; otherwise
 * it sets up the action bar, shows the splash and launches any pending form. activateForm swaps
 * form views in contentLayout, running TimedAnimation transitions whose listeners post
 * AnimationDismissTask to remove the old view. Static state is shared across the runtime,
 * including the current activity, the VM and its handler, and a main-looper handler that runs
 * script Functions. postToUiThread blocks its caller until a task has run on the UI thread.
 */
package com.solvavo.android;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.solvavo.api.location.LocationManagerBase;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.UiStateNotifier;
import com.solvavo.api.util.AnimationUtil;
import com.solvavo.ffi.ActivityResultListener;
import com.solvavo.vm.Function;
import com.solvavo.vm.HandlerProxy;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.JavaScriptVMHost;

import app.ar.TimedAnimation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

/**
 * The launcher activity: boots the runtime through StartupInitializer, holds the handlers, the
 * toolbar, the content layout and the splash image, and shows the forms.
 */
public class KonyMain extends AppCompatActivity {

	public static int mSDKVersion = Build.VERSION.SDK_INT;
	public static int targetSdkVersion;
	public static int appMode = 1;
	/** 1 while the activity is in the foreground. */
	public static int appState;
	public static int libraryLoadStatus;
	public static int hintRequestCodeBase = 4000;
	public static boolean jsBindingsEnabled;
	public static boolean idForAutomationEnabled;
	public static boolean vulkanEnabled;
	public static boolean skipDebugDialog;
	public static boolean skipDebugAgentStart;
	public static String pendingFormId;
	public static ImageView splashImage;
	/**
	 * Completed by activateForm when a form is placed without a transition while no alert or
	 * dialog is up.
	 */
	public static CompletionSignal startupSignal;

	private static KonyMain activityContext;
	private static Context appContext;
	private static Properties appProperties;
	private static int appType;
	private static JavaScriptVMHost javaScriptVM;
	private static Thread vmThread;
	private static Handler startupHandler;
	/**
	 * Created by initStatics, or lazily by getMainHandler if that is called first.
	 */
	private static Handler mainHandler;
	private static final HandlerProxy vmHandler = new HandlerProxy(null);

	public boolean startupDeferred;
	public boolean backNavigationLocked;
	public boolean formLaunched;
	public String pendingPopupForm;
	/**
	 * Null until the first form is activated; activateForm uses this to record launchFormId and
	 * the default bar colors.
	 */
	public UiStateNotifier activeForm;
	/** The app's first form: the back key leads there from any other form. */
	String launchFormId;
	public LuaWidget topWidget;
	/**
	 * The outgoing view during a transition, left in the layout until AnimationDismissTask removes
	 * it.
	 */
	public View transitionView;
	public FrameLayout contentLayout;
	public Dialog activeAlert;
	public Dialog activeDialog;
	public VideoView videoPlayer;
	private Toolbar toolbar;
	private boolean popupLaunchPending;
	private Animation enterAnimation;
	private Animation exitAnimation;
	/**
	 * Keyed by request code; a later registration for the same code replaces the earlier listener.
	 */
	private final HashMap<Integer, ActivityResultListener> resultListeners = new HashMap<Integer, ActivityResultListener>();

	/** Completes once the first form is on screen. */
	public static final class CompletionSignal {
		/**
		 * A one-shot latch: complete may be called many times but counts down once, and isComplete
		 * never blocks.
		 */
		private final CountDownLatch latch = new CountDownLatch(1);

		public void complete() {
			latch.countDown();
		}

		public boolean isComplete() {
			return latch.getCount() == 0;
		}
	}

	/** Ends a form transition: AnimationDismissTask removes the outgoing view. */
	public static final class TransitionAnimationListener implements Animation.AnimationListener {
		final KonyMain main;
		/**
		 * 1 for the incoming view's animation and 0 for the outgoing one, as activateForm sets
		 * them.
		 */
		final int transitionDirection;
		final LuaTable enterAnimationConfig;
		final LuaTable exitAnimationConfig;

		TransitionAnimationListener(KonyMain main, int transitionDirection, LuaTable enterAnimationConfig,
				LuaTable exitAnimationConfig) {
			this.main = main;
			this.transitionDirection = transitionDirection;
			this.enterAnimationConfig = enterAnimationConfig;
			this.exitAnimationConfig = exitAnimationConfig;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Posted rather than run here, so the removal happens after the current animation
			// callback returns.
			main.contentLayout.post(new AnimationDismissTask(this, animation));
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/** A back request: AppLaunchTask gives the video and the top widget first chance. */
	public static final class AppLauncher {
		final KonyMain main;

		AppLauncher(KonyMain main) {
			this.main = main;
		}
	}

	private static final class MainHandler extends Handler {
		MainHandler() {
			super(Looper.getMainLooper());
		}

		/** what 1 and 7: msg.obj is a script Function, data key0, key1, ... its arguments. */
		@Override
		public void handleMessage(Message msg) {
			// Messages with any other what value, or without a Function, are ignored.
			if ((msg.what == 1 || msg.what == 7) && msg.obj instanceof Function) {
				Bundle data = msg.getData();
				ArrayList<Object> args = new ArrayList<Object>();
				// Collects consecutive keys from key0 upward and stops at the first gap; key0 and
				// key2 without key1 give a single argument.
				while (data.containsKey("key" + args.size())) {
					args.add(data.get("key" + args.size()));
				}
				((Function) msg.obj).executeAsync(args.toArray());
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityContext = this;
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		toolbar = new Toolbar(this);
		root.addView(toolbar);
		contentLayout = new FrameLayout(this);
		root.addView(contentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		splashImage = new ImageView(this);
		contentLayout.addView(splashImage);
		setContentView(root);
		StartupInitializer.getInstance().init();
		ActivityLifeCycleDispatcher.onCreate(savedInstanceState);
		// While root detection is pending, startupDeferred records that the three startup steps
		// below were skipped.
		if (KonyApplication.isRootDetectionPending) {
			startupDeferred = true;
			return;
		}
		continueStartup();
		loadStartupScripts();
		showStartupForm();
	}

	/** Sets up the action bar (the toolbar) that application.properties asks for. */
	public void continueStartup() {
		startupDeferred = false;
		// Without an action bar the toolbar is hidden, so the weighted contentLayout takes its
		// height.
		if (ActionBarHelper.isEnabled()) {
			setSupportActionBar(toolbar);
			ActionBarHelper.cleanup();
			ActionBarHelper.setActionBar(getSupportActionBar());
		} else {
			toolbar.setVisibility(View.GONE);
		}
	}

	/** The app's splash drawable ("splash") stays on screen while the startup script runs. */
	public void loadStartupScripts() {
		splashImage.setImageDrawable(getImageDrawable("splash"));
	}

	/** Shows the form that the startup script showed before the activity could. */
	public void showStartupForm() {
		if (pendingFormId != null) {
			String formId = pendingFormId;
			// Cleared before launching, so a second call does not launch the same form again.
			pendingFormId = null;
			UiStateNotifier.launchForm(formId);
		}
	}

	/** Puts the form's view on screen in place of the one shown before (UI thread). */
	public void activateForm(UiStateNotifier form, boolean visible) {
		// The first form activated becomes the back target and fixes the window's current status
		// and navigation bar colors as the defaults.
		if (activeForm == null) {
			launchFormId = form.formId;
			SystemBarsController.setDefaultStatusBarColor(getWindow().getStatusBarColor());
			SystemBarsController.setDefaultNavigationBarColor(getWindow().getNavigationBarColor());
		}
		View old = activeForm != null ? activeForm.formView : null;
		View view = form.prepareView(this);
		// A view that already has a parent is not added again, since addView throws for it.
		if (view.getParent() == null) {
			contentLayout.addView(view);
		}
		view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		// Removing the splash has no effect once it is gone.
		contentLayout.removeView(splashImage);
		LuaTable enter = AnimationUtil.transitionConfig(form, "inTransition");
		// Re-activating the form whose view is already shown gives no out transition.
		LuaTable exit = old != view ? AnimationUtil.transitionConfig(activeForm, "outTransition") : null;
		activeForm = form;
		topWidget = form;
		// With a transition the old view stays until AnimationDismissTask removes it.
		if (old != null && old != view && (AnimationUtil.hasAnimation(enter) || AnimationUtil.hasAnimation(exit))) {
			transitionView = old;
			if (AnimationUtil.hasAnimation(enter)) {
				// createAnimation's second argument is true for the entering view and false for
				// the leaving one.
				TimedAnimation in = AnimationUtil.createAnimation(enter, true);
				setEnterAnimation(this, in);
				in.setAnimationListener(new TransitionAnimationListener(this, 1, enter, exit));
				in.start(view);
			}
			if (AnimationUtil.hasAnimation(exit)) {
				TimedAnimation out = AnimationUtil.createAnimation(exit, false);
				setExitAnimation(this, out);
				out.setAnimationListener(new TransitionAnimationListener(this, 0, enter, exit));
				out.start(old);
			}
			// On this transition path releaseForm and the startup signal are not reached.
			return;
		}
		if (old != null && old != view) {
			// Without an animation the old view leaves the layout at once.
			contentLayout.removeView(old);
		}
		UiStateNotifier.releaseForm(form);
		if (activeAlert == null && activeDialog == null && startupSignal != null) {
			startupSignal.complete();
		}
	}

	public void prepareFormLaunch() {
	}

	public void handleCompromisedDevice(KonyMain activity) {
		KonyApplication.getLogger().log(3, "KonyMain", "device is compromised, the app does not start");
		activity.finish();
	}

	public Toolbar getToolbar() {
		return toolbar;
	}

	public void registerActivityResultListener(int requestCode, ActivityResultListener listener) {
		if (listener == null) {
			// A null listener unregisters the request code.
			resultListeners.remove(requestCode);
		} else {
			resultListeners.put(requestCode, listener);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ActivityResultListener listener = resultListeners.get(requestCode);
		if (listener != null) {
			// The registered listener runs first, then the lifecycle dispatcher, which sees every
			// result.
			listener.onActivityResult(requestCode, resultCode, data);
		}
		ActivityLifeCycleDispatcher.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifeCycleDispatcher.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		ActivityLifeCycleDispatcher.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// appState and the location manager's background flag follow resume and pause.
		appState = 1;
		LocationManagerBase.onAppBackground(false);
		ActivityLifeCycleDispatcher.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		appState = 0;
		LocationManagerBase.onAppBackground(true);
		ActivityLifeCycleDispatcher.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityLifeCycleDispatcher.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityLifeCycleDispatcher.onDestroy();
		// Cleared only while it still points at this instance, so a newer activity keeps its
		// reference.
		if (activityContext == this) {
			activityContext = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ActivityLifeCycleDispatcher.onNewIntent(intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		runtime.PermissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onBackPressed() {
		// Back handling runs synchronously through AppLaunchTask on the UI thread.
		new AppLaunchTask(new AppLauncher(this)).run();
	}

	public static KonyMain getActivityContext() {
		return activityContext;
	}

	public static void setAppContext(Context context) {
		appContext = context;
	}

	/** Sets the statics that depend on the device and the app. */
	public static void initStatics() {
		mSDKVersion = Build.VERSION.SDK_INT;
		// setAppContext must have been called first, since appContext is read here.
		targetSdkVersion = appContext.getApplicationInfo().targetSdkVersion;
		// Replaces any handler that getMainHandler made earlier; messages already queued on that
		// handler still run on the same main looper.
		mainHandler = new MainHandler();
	}

	public static void setAppProperties(Properties properties) {
		appProperties = properties;
	}

	public static void setAppMode(int mode) {
		appMode = mode;
	}

	/** 0 for an app from its own assets, 3 for one loaded from a remote location. */
	public static int getAppType() {
		return appType;
	}

	public static void setJavaScriptVM(JavaScriptVMHost vm) {
		javaScriptVM = vm;
	}

	public static JavaScriptVMHost getJavaScriptVM() {
		return javaScriptVM;
	}

	public static void setVmThread(Thread thread) {
		vmThread = thread;
	}

	public static HandlerProxy getVmHandler() {
		return vmHandler;
	}

	public static void setStartupHandler(Handler handler) {
		startupHandler = handler;
	}

	/** The startup handler; null until startup sets it. */
	public static Handler getHandler() {
		return startupHandler;
	}

	/** The UI handler that runs script callbacks (what 1). */
	public static Handler getMainHandler() {
		// Made on first use, so script callbacks can be posted even before initStatics has run.
		if (mainHandler == null) {
			mainHandler = new MainHandler();
		}
		return mainHandler;
	}

	/** Runs the task on the UI thread after delayMillis; with null, takes back a task not yet run. */
	public static void setTimer(Runnable task, Long delayMillis) {
		if (delayMillis == null) {
			// Removal only matches the same Runnable instance that was posted.
			getMainHandler().removeCallbacks(task);
		} else {
			getMainHandler().postDelayed(task, delayMillis);
		}
	}

	/** Queues the task on the VM thread. */
	public static void postTask(Runnable task) {
		vmHandler.post(task);
	}

	/** Runs the task on the UI thread; from another thread it waits until the task has run. */
	public static void postToUiThread(Runnable task) {
		// On the UI thread the task runs inline, because waiting on the main looper from itself
		// would deadlock.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
			return;
		}
		FutureTask<Void> future = new FutureTask<Void>(task, null);
		getMainHandler().post(future);
		try {
			// Blocks the calling thread until the UI thread has run the task; the result value is
			// always null.
			future.get();
		} catch (InterruptedException e) {
			// An interrupt ends the wait and restores the interrupt flag; the task may still run
			// later.
			Thread.currentThread().interrupt();
		} catch (java.util.concurrent.ExecutionException e) {
			// Exceptions thrown by the task reach the caller: runtime exceptions as they are,
			// anything else wrapped in a RuntimeException.
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			throw new RuntimeException(cause);
		}
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) KonyApplication.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A missing ConnectivityManager or no active network counts as offline.
		return info != null && info.isConnected();
	}

	/** The app icon's drawable name, used as the notifications' small icon. */
	public static String getNotificationIconName() {
		Context context = KonyApplication.getAppContext();
		int icon = context.getApplicationInfo().icon;
		// Null when the app has no icon set.
		return icon == 0 ? null : context.getResources().getResourceEntryName(icon);
	}

	/** A drawable of the app by file name ("logo.png" or "logo"); null if there is none. */
	public static Drawable getImageDrawable(String imagePath) {
		if (imagePath == null || imagePath.length() == 0) {
			return null;
		}
		Context context = KonyApplication.getAppContext();
		// Strips only the last extension, so "logo.png" gives "logo" and "a.b.png" gives "a.b".
		String name = imagePath.replaceFirst("\\.[^.]*$", "");
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		// getIdentifier returns 0 for an unknown name, which gives null.
		return id == 0 ? null : context.getResources().getDrawable(id, null);
	}

	/** The app mode that application.properties set: native, mixed or wrapper. */
	public static String getAppModeName() {
		// Any mode other than 2 or 3, including the default 1, reads as native.
		return appMode == 2 ? "mixed" : appMode == 3 ? "wrapper" : "native";
	}

	/** Resets the runtime and runs the app's scripts again in a new context (e.g. after a reload). */
	public static void restartApp() {
		// Posted rather than run, so the reset starts after the current main-thread work.
		getMainHandler().post(new ShutdownResetTask());
	}

	/** Drops the forms on screen before the script context restarts. */
	public static void resetRuntime() {
		pendingFormId = null;
		KonyMain main = activityContext;
		// When no activity exists, only the pending form is cleared.
		if (main != null) {
			if (main.activeForm != null && main.activeForm.formView != null) {
				main.contentLayout.removeView(main.activeForm.formView);
			}
			main.activeForm = null;
			main.topWidget = null;
		}
	}

	static boolean dispatchVideoKeyUp(KonyMain main, int keyCode, KeyEvent event) {
		return main.videoPlayer.onKeyUp(keyCode, event);
	}

	static String getLaunchFormForBack(KonyMain main) {
		UiStateNotifier form = main.activeForm;
		// Null before any form is shown or when the launch form is on screen. For example, with
		// launch form "home" and "detail" active, this returns "home".
		return form == null || main.launchFormId == null || main.launchFormId.equals(form.formId) ? null : main.launchFormId;
	}

	static void finishApp(KonyMain main) {
		main.finish();
	}

	static void setPopupLaunchPending(KonyMain main, boolean pending) {
		main.popupLaunchPending = pending;
	}

	static void setEnterAnimation(KonyMain main, Animation animation) {
		main.enterAnimation = animation;
	}

	static void setExitAnimation(KonyMain main, Animation animation) {
		main.exitAnimation = animation;
	}
}
