/*
 * Keeps app-wide state for status bar color, navigation bar color, status bar visibility and the
 * system bars mode, and turns that state into tasks run on the UI thread. Each setting has a base
 * value and an override guarded by its own flag bit. The setOverride and clearOverride methods
 * only store state and notify UiStateNotifier; the refresh methods read the state and post the
 * matching task. setSystemBarsMode maps a mode number to system UI flags below API 30, or to
 * insets controller arguments on API 30+. Some of those modes also install WindowInsetsListener,
 * which reads insetsTypeMask.
 */
package com.solvavo.android;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import com.solvavo.api.ui.UiStateNotifier;

public final class SystemBarsController {
	/**
	 * Each state has its own flags field, and each of these bits is tested only against its own
	 * field.
	 */
	private static final int FLAG_STATUS_COLOR_OVERRIDDEN = 1;

	private static final int FLAG_NAVIGATION_COLOR_OVERRIDDEN = 2;

	private static final int FLAG_STATUS_HIDDEN_OVERRIDDEN = 4;

	private static final int FLAG_SYSTEM_BARS_OVERRIDDEN = 8;

	/**
	 * The mode that clearOverrideSystemBarsMode stores. On API 30+ it shows the status and
	 * navigation bars.
	 */
	private static final int SYSTEM_BARS_MODE_SHOW_ALL = 0;

	/**
	 * Sets defaultStatusBarColor
	 * @param color the status bar color as an ARGB value
	 */
	static void setDefaultStatusBarColor(int color) {
		// This only stores the value; nothing is repainted until refreshStatusBarColor runs.
		defaultStatusBarColor = color;
	}

	/**
	 * The color refreshStatusBarColor uses while no override is set. It is 0 until it is set.
	 */
	private static int defaultStatusBarColor;

	/**
	 * Sets defaultNavigationBarColor
	 * @param color the navigation bar color as an ARGB value
	 */
	static void setDefaultNavigationBarColor(int color) {
		// This only stores the value; nothing is repainted until refreshNavigationBarColor runs.
		defaultNavigationBarColor = color;
	}

	private static int defaultNavigationBarColor;

	/**
	 * Sets the status bar color
	 * Only works on Android 5.0+
	 * @param color the status bar color as an ARGB value
	 */
	public static void setStatusBarColor(int color) {
		// Window.setStatusBarColor, which the task calls, exists only from Lollipop on, so older
		// devices return here.
		if (KonyMain.mSDKVersion < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		KonyMain.postToUiThread(new StatusBarColorTask(color));
	}

	public static void refreshStatusBarColor() {
		if (KonyMain.mSDKVersion < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		// Uses the override while its bit is set and the default otherwise. For example, flags 1
		// posts overrideStatusBarColor and flags 0 posts defaultStatusBarColor.
		setStatusBarColor(
			((statusBarColorFlags & FLAG_STATUS_COLOR_OVERRIDDEN) == FLAG_STATUS_COLOR_OVERRIDDEN) ?
					overrideStatusBarColor : defaultStatusBarColor);
	}

	/**
	 * Stores the value and notifies but does not repaint; only refreshStatusBarColor applies it.
	 */
	public static void setOverrideStatusBarColor(int overrideValue) {
		overrideStatusBarColor = overrideValue;
		statusBarColorFlags |= FLAG_STATUS_COLOR_OVERRIDDEN;
		UiStateNotifier uiStateNotifier = UiStateNotifier.getInstance();
		if (uiStateNotifier != null) {
			uiStateNotifier.notifyStatusBarColorChanged();
		}
	}

	/**
	 * Once the bit is cleared, refresh falls back to the default color; the stored value is also
	 * reset to 0.
	 */
	public static void clearOverrideStatusBarColor() {
		overrideStatusBarColor = 0;
		statusBarColorFlags &= ~FLAG_STATUS_COLOR_OVERRIDDEN;
		UiStateNotifier uiStateNotifier = UiStateNotifier.getInstance();
		if (uiStateNotifier != null) {
			uiStateNotifier.notifyStatusBarColorChanged();
		}
	}

	/**
	 * Holds FLAG_STATUS_COLOR_OVERRIDDEN while a status bar color override is active.
	 */
	private static int statusBarColorFlags;

	private static int overrideStatusBarColor;


	/**
	 * Sets the navigation bar color
	 * Only works on Android 5.0+
	 * @param color the navigation bar color as an ARGB value
	 */
	public static void setNavigationBarColor(int color) {
		if (KonyMain.mSDKVersion < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		KonyMain.postToUiThread(new NavigationBarColorTask(color));
	}

	/**
	 * Uses overrideNavigationBarColor while FLAG_NAVIGATION_COLOR_OVERRIDDEN is set, else
	 * defaultNavigationBarColor.
	 */
	public static void refreshNavigationBarColor() {
		if (KonyMain.mSDKVersion < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		setNavigationBarColor(
			((navigationBarColorFlags & FLAG_NAVIGATION_COLOR_OVERRIDDEN) == FLAG_NAVIGATION_COLOR_OVERRIDDEN) ?
					overrideNavigationBarColor : defaultNavigationBarColor);
	}

	/**
	 * Stores and notifies only; refreshNavigationBarColor is the one that repaints.
	 */
	public static void setOverrideNavigationBarColor(int overrideValue) {
		overrideNavigationBarColor = overrideValue;
		navigationBarColorFlags |= FLAG_NAVIGATION_COLOR_OVERRIDDEN;
		UiStateNotifier uiStateNotifier = UiStateNotifier.getInstance();
		if (uiStateNotifier != null) {
			uiStateNotifier.notifyNavigationBarColorChanged();
		}
	}

	/**
	 * Clearing the bit makes refresh fall back to the default color.
	 */
	public static void clearOverrideNavigationBarColor() {
		overrideNavigationBarColor = 0;
		navigationBarColorFlags &= ~FLAG_NAVIGATION_COLOR_OVERRIDDEN;
		UiStateNotifier uiStateNotifier = UiStateNotifier.getInstance();
		if (uiStateNotifier != null) {
			uiStateNotifier.notifyNavigationBarColorChanged();
		}
	}

	private static int navigationBarColorFlags;

	private static int overrideNavigationBarColor;


	/**
	 * Toggles the status bar visibility
	 * Only works on Android 4.4+
	 * @param hidden hides the status bar if true, else shows it
	 */
	@SuppressLint( "InlinedApi" ) public static void setStatusBarHidden(boolean hidden) {
		// StatusBarVisibilityTask's oldest path relies on immersive sticky, which exists only from
		// KitKat on.
		if (KonyMain.mSDKVersion < Build.VERSION_CODES.KITKAT) {
			return;
		}
		KonyMain.postToUiThread(new StatusBarVisibilityTask(hidden));
	}

	public static void refreshStatusBarHidden() {
		if (KonyMain.mSDKVersion < Build.VERSION_CODES.KITKAT) {
			return;
		}
		// With no override the bar is shown, because the fallback is false rather than a stored
		// default.
		setStatusBarHidden(
			((statusBarHiddenFlags & FLAG_STATUS_HIDDEN_OVERRIDDEN) == FLAG_STATUS_HIDDEN_OVERRIDDEN) ?
					overrideStatusBarHidden : false);
	}

	/**
	 * Stores and notifies only; refreshStatusBarHidden applies it.
	 */
	public static void setOverrideStatusBarHidden(boolean overrideValue) {
		overrideStatusBarHidden = overrideValue;
		statusBarHiddenFlags |= FLAG_STATUS_HIDDEN_OVERRIDDEN;
		UiStateNotifier uiStateNotifier = UiStateNotifier.getInstance();
		if (uiStateNotifier != null) {
			uiStateNotifier.notifyStatusBarHiddenChanged();
		}
	}

	/**
	 * Once the bit is cleared, refresh shows the status bar.
	 */
	public static void clearOverrideStatusBarHidden() {
		overrideStatusBarHidden = false;
		statusBarHiddenFlags &= ~FLAG_STATUS_HIDDEN_OVERRIDDEN;
		UiStateNotifier uiStateNotifier = UiStateNotifier.getInstance();
		if (uiStateNotifier != null) {
			uiStateNotifier.notifyStatusBarHiddenChanged();
		}
	}

	private static int statusBarHiddenFlags;

	private static boolean overrideStatusBarHidden;

	/**
	 * The insets types chosen by the last setSystemBarsMode call on API 30+. It is package-private
	 * so WindowInsetsListener can read it.
	 */
	static int insetsTypeMask;

	/**
	 * The listener installed on the decor view, or null. Keeping it lets setSystemBarsMode install
	 * it at most once and lets refresh know whether to remove it.
	 */
	private static View.OnApplyWindowInsetsListener insetsListener;

	private static void clearInsetsListener() {
		// View.setOnApplyWindowInsetsListener arrived in API 20, so below that there is no
		// listener to remove.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
			return;
		}
		View decorView = getDecorView();
		if (decorView != null) {
			decorView.setOnApplyWindowInsetsListener(null);
		}
		// This is cleared even when the decor view is gone, so a later mode can install a new
		// listener.
		insetsListener = null;
	}


	/**
	 * Sets the system bars visibility
	 * Only works on Android 4.0+
	 * @param mode the system bars mode to set.
	 */
	@SuppressLint( "InlinedApi" ) public static void setSystemBarsMode(int mode) {
		// Below API 30 the raw mode goes to SystemUiFlagsTask along with the API level, which it
		// uses to skip flags the device lacks.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			int apiLevel = Build.VERSION.SDK_INT;
			if (apiLevel < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				return;
			}
			KonyMain.postToUiThread(new SystemUiFlagsTask(mode, apiLevel));
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			// A case keeps these starting values for anything it does not set. For example, mode
			// 15 keeps transient swipe behavior and the listener, and hides only the status bar.
			int transientBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE;
			boolean hideBars = false;
			boolean setSystemBarsListener = true;
			int ctrlInsetsTypeMask = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
			// Modes 0-4 use touch and no listener: 0 shows the bars, and 1-4 hide all system bars,
			// the status bar, the navigation bar, or both. Modes 5-7 hide the same bars with touch
			// plus the listener. Modes 8-13 use swipe and 14-19 transient swipe; in each of those
			// pairs the odd mode keeps the listener.
			switch (mode) {
				case 2: {
					hideBars = true;
					transientBehavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_TOUCH;
					setSystemBarsListener = false;
					ctrlInsetsTypeMask = WindowInsets.Type.statusBars();
					break;
				}
				// systemBars() is a wider type set than statusBars() | navigationBars(), which
				// mode 4 uses.
				case 1: {
					hideBars = true;
					transientBehavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_TOUCH;
					setSystemBarsListener = false;
					ctrlInsetsTypeMask = WindowInsets.Type.systemBars();
					break;
				}
				// Mode 0 is the only listed case that leaves hideBars false, so it shows both
				// bars.
				case 0: {
					transientBehavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_TOUCH;
					setSystemBarsListener = false;
					ctrlInsetsTypeMask = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
					break;
				}
				case 3: {
					hideBars = true;
					transientBehavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_TOUCH;
					setSystemBarsListener = false;
					ctrlInsetsTypeMask = WindowInsets.Type.navigationBars();
					break;
				}
				case 4: {
					hideBars = true;
					transientBehavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_TOUCH;
					setSystemBarsListener = false;
					ctrlInsetsTypeMask = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
					break;
				}
				case 5: {
					hideBars = true;
					transientBehavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_TOUCH;
					ctrlInsetsTypeMask = WindowInsets.Type.statusBars();
					break;
				}
				case 6: {
					hideBars = true;
					transientBehavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_TOUCH;
					ctrlInsetsTypeMask = WindowInsets.Type.navigationBars();
					break;
				}
				case 7: {
					hideBars = true;
					transientBehavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_TOUCH;
					ctrlInsetsTypeMask = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
					break;
				}
				case 9: {
					hideBars = true;
					transientBehavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE;
					ctrlInsetsTypeMask = WindowInsets.Type.statusBars();
					break;
				}
				case 8: {
					hideBars = true;
					transientBehavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE;
					setSystemBarsListener = false;
					ctrlInsetsTypeMask = WindowInsets.Type.statusBars();
					break;
				}
				case 11: {
					hideBars = true;
					transientBehavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE;
					ctrlInsetsTypeMask = WindowInsets.Type.navigationBars();
					break;
				}
				case 10: {
					hideBars = true;
					transientBehavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE;
					setSystemBarsListener = false;
					ctrlInsetsTypeMask = WindowInsets.Type.navigationBars();
					break;
				}
				case 13: {
					hideBars = true;
					transientBehavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE;
					ctrlInsetsTypeMask = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
					break;
				}
				case 12: {
					hideBars = true;
					transientBehavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_SWIPE;
					setSystemBarsListener = false;
					ctrlInsetsTypeMask = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
					break;
				}
				case 15: {
					hideBars = true;
					ctrlInsetsTypeMask = WindowInsets.Type.statusBars();
					break;
				}
				case 14: {
					hideBars = true;
					setSystemBarsListener = false;
					ctrlInsetsTypeMask = WindowInsets.Type.statusBars();
					break;
				}
				case 17: {
					hideBars = true;
					ctrlInsetsTypeMask = WindowInsets.Type.navigationBars();
					break;
				}
				case 16: {
					hideBars = true;
					setSystemBarsListener = false;
					ctrlInsetsTypeMask = WindowInsets.Type.navigationBars();
					break;
				}
				case 19: {
					hideBars = true;
					ctrlInsetsTypeMask = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
					break;
				}
				case 18: {
					hideBars = true;
					setSystemBarsListener = false;
					ctrlInsetsTypeMask = WindowInsets.Type.navigationBars() | WindowInsets.Type.statusBars();
					break;
				}
				// An unknown mode hides the status and navigation bars (the starting mask) with
				// touch behavior and no listener.
				default:
					hideBars = true;
					transientBehavior = WindowInsetsController.BEHAVIOR_SHOW_BARS_BY_TOUCH;
					setSystemBarsListener = false;
					break;
			}
			// This is written on the calling thread before the task is posted;
			// WindowInsetsListener reads it each time insets are applied.
			insetsTypeMask = ctrlInsetsTypeMask; // Used by WindowInsetsListener
			if (setSystemBarsListener) {
				// The listener is installed only once. A later listener mode only changes
				// insetsTypeMask, which the existing listener then reads.
				if (insetsListener == null) {
					View decorView = getDecorView();
					if (decorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
						insetsListener = new WindowInsetsListener();
						decorView.setOnApplyWindowInsetsListener(insetsListener);
					}
				}
			}
			else {
				clearInsetsListener();
			}
			KonyMain.postToUiThread(new InsetsControllerTask(hideBars, ctrlInsetsTypeMask, transientBehavior));
		}
	}

	/**
	 * Stores the mode and notifies; the bars change only when refreshSystemBarsMode applies it.
	 */
	public static void setOverrideSystemBarsMode(int overrideValue) {
		systemBarsMode = overrideValue;
		systemBarsModeFlags |= FLAG_SYSTEM_BARS_OVERRIDDEN;
		UiStateNotifier uiStateNotifier = UiStateNotifier.getInstance();
		if (uiStateNotifier != null) {
			uiStateNotifier.notifySystemBarsModeChanged();
		}
	}
	public static void clearOverrideSystemBarsMode() {
		systemBarsMode = SYSTEM_BARS_MODE_SHOW_ALL;
		systemBarsModeFlags &= ~FLAG_SYSTEM_BARS_OVERRIDDEN;
		UiStateNotifier uiStateNotifier = UiStateNotifier.getInstance();
		if (uiStateNotifier != null) {
			uiStateNotifier.notifySystemBarsModeChanged();
		}
	}

	public static void refreshSystemBarsMode() {
		if (KonyMain.mSDKVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return;
		}
		// An override reapplies its mode. Without one no mode is set; only a listener left by an
		// earlier mode is removed, and the bars keep their current state.
		if ((systemBarsModeFlags & FLAG_SYSTEM_BARS_OVERRIDDEN) == FLAG_SYSTEM_BARS_OVERRIDDEN) {
			setSystemBarsMode(systemBarsMode);
		}
		else if (insetsListener != null) {
			clearInsetsListener();
		}
	}

	private static int systemBarsModeFlags;

	private static int systemBarsMode;


	/**
	 * Returns null while there is no activity; the tasks that use it check for that.
	 */
	static Window getActivityWindow() {
		KonyMain activity = KonyMain.getActivityContext();
		return activity != null ? activity.getWindow() : null;
	}

	/**
	 * Returns null when either the activity or its window is missing.
	 */
	static View getDecorView() {
		Window activityWindow = getActivityWindow();
		return activityWindow != null ? activityWindow.getDecorView() : null;
	}

}
