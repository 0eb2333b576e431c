/*
 * Reads a form's transition tables and builds a TimedAnimation from them; transitionConfig gives
 * null for any value that is not a table.
 */
package com.solvavo.api.util;

import com.solvavo.vm.LuaTable;

import app.ar.TimedAnimation;

/**
 * Animation config helpers.
 */
public final class AnimationUtil {

	/** True when the config table names an animation. */
	public static boolean hasAnimation(LuaTable config) {
		// An empty table counts as no animation, whichever of its keyed or array parts is checked.
		return config != null && (!config.map.isEmpty() || !config.list.isEmpty());
	}

	/** The form's transition config under key (inTransition, outTransition), or null. */
	public static LuaTable transitionConfig(LuaTable form, String key) {
		Object config = form == null ? null : form.getTable(key);
		return config instanceof LuaTable ? (LuaTable) config : null;
	}

	/** A form's fade in (enter) or out over the config's duration in seconds. */
	public static TimedAnimation createAnimation(LuaTable config, boolean enter) {
		// The duration is converted to a Double with a default of 0, so "0.25" gives 250 ms and
		// fractions of a millisecond are dropped.
		long duration = (long) (1000 * (Double) CommonUtil.convert(config.getTable("duration"), 1, 0d));
		return new TimedAnimation(enter ? 0f : 1f, enter ? 1f : 0f, duration, 0, null);
	}
}
