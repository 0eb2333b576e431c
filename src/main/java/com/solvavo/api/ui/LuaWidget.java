/*
 * Stores a widget's properties in the inherited LuaTable map and creates its Android view lazily
 * through createView, which subclasses override. Views made are registered in
 * ViewCacheReset.widgets and removed again by cleanup. setAnimationNow fades the view, tracks the
 * animation in AnimationCacheReset.running until it ends, and routes the end to both a Java
 * callback and the script's animationEnd through UiStateNotifier.callScript.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import app.ar.AnimationCallback;
import app.ar.TimedAnimation;

/**
 * Base of the widgets: a table of the widget's properties (from its config) and, once made on the
 * UI thread, its view.
 */
public class LuaWidget extends LuaTable {
    /**
     * Values that UiStateNotifier's backup and restore steps store in lifecycleState.
     */
    public static final int KONY_WIDGET_BACKUP = 1;
    public static final int KONY_WIDGET_RESTORE = 2;

    /** Keys of an animation's table: seconds, seconds, {animationEnd: function(widget)}. */
    public static final String ATTR_WIDGET_ANIM_DURATION = "duration";
    public static final String ATTR_WIDGET_ANIM_DELAY = "delay";
    public static final String ATTR_WIDGET_ANIM_CALLBACKS = "callbacks";
    public static final String ATTR_WIDGET_ANIM_ENDED = "animationEnd";

    /** Height in pixels of the scroll area of the form on screen. */
    public static int formHeight;

    public int widgetType;
    /** 0, or KONY_WIDGET_BACKUP / KONY_WIDGET_RESTORE for a form off screen / coming back. */
    public int lifecycleState;
    transient View view;

    public LuaWidget(LuaTable config) {
        if (config != null) {
            // Copies the config's entries into this widget's own map; the values themselves are
            // shared, not copied.
            map.putAll(config.map);
        }
    }

    /** The widget's view, made on first use (UI thread). */
    View getView(Context context) {
        // Made once; cleanup sets view back to null, so the next call builds a new one.
        if (view == null) {
            view = createView(context);
            ViewCacheReset.widgets.add(this);
        }
        return view;
    }

    View createView(Context context) {
        // Base widgets get an empty View; subclasses return their real view.
        return new View(context);
    }

    /** Applies the properties to the view: isVisible false hides it. */
    void applyProperties() {
        if (view != null) {
            // Only a Boolean false hides; nil or any other value leaves the view visible.
            view.setVisibility(Boolean.FALSE.equals(getTable("isVisible")) ? View.GONE : View.VISIBLE);
        }
    }

    public void setAnimationNow(LuaTable params, AnimationCallback callback) {
        setAnimationNow(params, callback, false);
    }

    /**
     * Fades the view to params' opacity (reverse: from it to 1) over its duration after its delay,
     * then tells callback and the script's animationEnd callback (key0 = this widget).
     */
    public void setAnimationNow(LuaTable params, final AnimationCallback callback, boolean reverse) {
        // Read once at the start, so the end callback uses the callbacks value as it was when the
        // animation began.
        final Object callbacks = params.getTable(ATTR_WIDGET_ANIM_CALLBACKS);
        float opacity = ((Double) CommonUtil.convert(params.getTable("opacity"), 1, 1d)).floatValue();
        // Seconds become milliseconds: a duration of 0.5 gives 500.
        long duration = (long) (1000 * (Double) CommonUtil.convert(params.getTable(ATTR_WIDGET_ANIM_DURATION), 1, 0d));
        long delay = (long) (1000 * (Double) CommonUtil.convert(params.getTable(ATTR_WIDGET_ANIM_DELAY), 1, 0d));
        // Captured so the animation works on the view present now even if cleanup clears the field
        // later.
        final View target = view;
        // A one-slot array lets the end callback, created before the animation object, remove that
        // object from running.
        final TimedAnimation[] animation = new TimedAnimation[1];
        AnimationCallback end = new AnimationCallback() {
            @Override
            public void onAnimationEnd() {
                AnimationCacheReset.running.remove(animation[0]);
                if (callback != null) {
                    callback.onAnimationEnd();
                }
                // A callbacks value that is not a table, or a table without animationEnd, leaves
                // ended as nil, and no script call is made.
                Object ended = callbacks instanceof LuaTable ? ((LuaTable) callbacks).getTable(ATTR_WIDGET_ANIM_ENDED) : LuaNil.nil;
                if (ended != LuaNil.nil) {
                    UiStateNotifier.callScript(ended, LuaWidget.this);
                }
            }
        };
        // With no view the end is reported at once, so the caller and the script still get their
        // callbacks; nothing is added to running.
        if (target == null) {
            end.onAnimationEnd();
            return;
        }
        // Forward fades from the current alpha to opacity; reverse fades from opacity back to 1,
        // so opacity 0.3 reversed goes from 0.3 to 1.
        animation[0] = new TimedAnimation(reverse ? opacity : target.getAlpha(), reverse ? 1f : opacity, duration, delay, end);
        AnimationCacheReset.running.add(animation[0]);
        animation[0].start(target);
    }

    /** Releases the view, taking it off its parent. */
    public void cleanup() {
        // Detaches the view from its parent so it leaves the screen before the reference is
        // dropped.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
        ViewCacheReset.widgets.remove(this);
    }

    public void setFocus() {
        if (view != null) {
            // In touch mode a view must be focusable in touch mode, or requestFocus has no effect.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
        }
    }

    /** True when the widget used the back key. */
    public boolean handleBackKey(boolean fromApp) {
        // Base widgets never consume the key; UiStateNotifier overrides this.
        return false;
    }

    /** The plain (string, number, boolean) properties, as "key: value" lines. */
    public String getPropertiesInfo() {
        StringBuilder info = new StringBuilder();
        // Keys compare by their string form, so keys such as 1 and "1" collapse into one entry.
        TreeMap<Object, Object> sorted = new TreeMap<Object, Object>(Comparator.comparing(String::valueOf));
        sorted.putAll(map);
        for (Map.Entry<Object, Object> e : sorted.entrySet()) {
            Object v = e.getValue();
            // Tables, functions and other values are left out.
            if (v instanceof String || v instanceof Number || v instanceof Boolean) {
                info.append(info.length() > 0 ? "\n" : "").append(e.getKey()).append(": ").append(CommonUtil.convertToType(v, 2));
            }
        }
        return info.toString();
    }
}
