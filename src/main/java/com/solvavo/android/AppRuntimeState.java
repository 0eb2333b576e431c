/*
 * Process-wide holder of runtime state that survives a script context restart: mostly static
 * fields and helpers, plus one singleton instance that carries layoutState. Context ids count up
 * through nextContextId. isDebugAgentEnabled combines the startup properties with the activity's
 * skip flag. notifyLayoutState passes a layout state to the current UiStateNotifier when one
 * exists.
 */
package com.solvavo.android;

import com.solvavo.api.ui.UiStateNotifier;
import com.solvavo.js.debug.JSDebugAgent;

import java.util.HashMap;

/**
 * Runtime state that outlives a script context: the context's id and debug agent, the start
 * flags, cached entries, and the layout state (orientation) that the forms are laid out for.
 */
public final class AppRuntimeState {
	private static final AppRuntimeState instance = new AppRuntimeState();

	static JSDebugAgent debugAgent;
	public static boolean startupFlag;
	public static boolean launchFlag;
	public static boolean initFlag;
	/** Whether the app's scripts have run in the current context. */
	public static boolean scriptsLoaded;
	public static final HashMap<String, Object> cachedEntries = new HashMap<String, Object>();
	private static int contextId;

	public int layoutState;

	public static AppRuntimeState getInstance() {
		return instance;
	}

	/** A new context id. */
	static void nextContextId() {
		contextId++;
	}

	/** True for a debug build whose debug agent is not skipped. */
	static boolean isDebugAgentEnabled() {
		// False while the startup properties are not loaded; only the exact BUILD value "debug"
		// counts.
		return StartupInitializer.properties != null && "debug".equals(StartupInitializer.properties.getProperty("BUILD"))
			    && !KonyMain.skipDebugAgentStart;
	}

	static int getContextId() {
		return contextId;
	}

	static void setScriptsLoaded(boolean loaded) {
		scriptsLoaded = loaded;
	}

	public static void notifyLayoutState(AppRuntimeState state, int layoutState) {
		state.applyLayoutState(layoutState);
	}

	private void applyLayoutState(int state) {
		UiStateNotifier form = UiStateNotifier.getInstance();
		// Without a current notifier the state is dropped rather than kept for later.
		if (form != null) {
			form.onLayoutStateApplied(state);
		}
	}
}
