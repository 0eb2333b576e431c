/*
 * Starts the first phase of a two-phase widget swap animation on the widget. It halves the
 * duration in params so the two phases add up to the requested length. It also holds back the
 * ended callback so that only the second phase, started by the restore listener, carries it.
 */
package com.solvavo.api.ui;

import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final class WidgetAnimationStarter implements Runnable
{
    final UiStateNotifier form;
    final Object params;
    final LuaWidget widget;
    final Object arg;
    final int mode;

    WidgetAnimationStarter(UiStateNotifier form, Object params, LuaWidget widget, Object arg, int mode) {
        this.form = form;
        this.params = params;
        this.widget = widget;
        this.arg = arg;
        this.mode = mode;
    }

    public final void run() {
        // The duration is converted and then cast to Double, so the conversion must give a Double,
        // nil or null. For example, 0.8 is written back as 0.4, and the same table then drives
        // both phases.
        Object duration = CommonUtil.convertToType(((LuaTable) this.params).getTable(LuaWidget.ATTR_WIDGET_ANIM_DURATION), 1);
        if (duration != null && duration != LuaNil.nil) {
            // Each of the two animation phases takes half of the requested duration.
            duration = Double.valueOf(((Double) duration).doubleValue() / 2.0d);
            ((LuaTable) this.params).setTable(LuaWidget.ATTR_WIDGET_ANIM_DURATION, duration);
        }
        LuaTable callbacksTable = new LuaTable();
        Object callbacks = ((LuaTable) this.params).getTable(LuaWidget.ATTR_WIDGET_ANIM_CALLBACKS);
        // The ended callback is moved out of the caller's callbacks table, which is changed in
        // place, into callbacksTable, so the first phase runs without it.
        if (!(callbacks == null || callbacks == LuaNil.nil)) {
            callbacksTable.setTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED, ((LuaTable) callbacks).getTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED));
            ((LuaTable) callbacks).setTable(LuaWidget.ATTR_WIDGET_ANIM_ENDED, LuaNil.nil);
        }
        // callbacksTable is always a fresh table, so the restore listener receives a non-null
        // callbacks table even when params had no callbacks.
        this.widget.setAnimationNow((LuaTable) this.params, new WidgetAnimationRestoreListener(this, callbacksTable));
    }
}
