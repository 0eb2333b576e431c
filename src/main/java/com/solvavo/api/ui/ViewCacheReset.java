/*
 * Holds LuaWidget instances in a shared static list; reset() calls cleanup() on each, then empties
 * the list.
 */
package com.solvavo.api.ui;

import java.util.ArrayList;

/**
 * The widgets that have a view; reset() releases every view.
 */
public final class ViewCacheReset {
    static final ArrayList<LuaWidget> widgets = new ArrayList<LuaWidget>();

    public static void reset() {
        for (LuaWidget widget : new ArrayList<LuaWidget>(widgets)) {
            widget.cleanup();
        }
        widgets.clear();
    }
}
