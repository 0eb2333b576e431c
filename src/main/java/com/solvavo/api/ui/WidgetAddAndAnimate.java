/*
 * When run, records the widget's current index on the form, if the form contains it, then starts
 * the widget's animation. An end listener refreshes the widget when the animation finishes.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

final class WidgetAddAndAnimate implements Runnable
{
    final LuaWidget widget;
    final UiStateNotifier form;
    private Object params;

    WidgetAddAndAnimate(UiStateNotifier form, LuaWidget widget, Object params) {
        this.form = form;
        this.widget = widget;
        this.params = params;
    }

    public final void run() {
        int index = form.indexOfWidget(widget);
        // indexOfWidget gives -1 when the widget is not on the form, so nothing is recorded, but
        // the animation still starts.
        if (index != -1) {
            form.animatingWidgetIndexes.add(index);
        }
        widget.setAnimationNow((LuaTable) params, new WidgetAnimationEndListener(this));
    }
}
