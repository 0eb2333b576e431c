/*
 * Caches one instance per skin table. The skin's color and fontSize are read once, at
 * construction, so later edits to that table show only after reset() clears the cache. get() and
 * reset() synchronize on the class; apply() does not.
 */
package com.solvavo.api.ui;

import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

import com.solvavo.vm.LuaTable;

import java.util.HashMap;

/**
 * A text skin ({color: "#rrggbb", fontSize: sp}), kept per skin table; reset() empties the cache.
 */
public final class WidgetCacheReset {
    private static final HashMap<LuaTable, WidgetCacheReset> skins = new HashMap<LuaTable, WidgetCacheReset>();

    private final Object color;
    private final Object fontSize;

    private WidgetCacheReset(LuaTable skin) {
        color = skin.getTable("color");
        fontSize = skin.getTable("fontSize");
    }

    static synchronized WidgetCacheReset get(LuaTable skin) {
        WidgetCacheReset cached = skins.get(skin);
        if (cached == null) {
            cached = new WidgetCacheReset(skin);
            skins.put(skin, cached);
        }
        return cached;
    }

    public void apply(TextView view) {
        // A color that is not a string is skipped, and a string that Color.parseColor can't read
        // throws IllegalArgumentException.
        if (color instanceof String) {
            view.setTextColor(Color.parseColor((String) color));
        }
        if (fontSize instanceof Number) {
            // The size is in scaled pixels, so 14 becomes 14sp.
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((Number) fontSize).floatValue());
        }
    }

    public static synchronized void reset() {
        skins.clear();
    }
}
