/*
 * On the next draw after the swap, starts the second animation phase on the swapped-in arg widget,
 * using the adjusted params, and then unregisters itself.
 */
package com.solvavo.api.ui;

import android.view.ViewTreeObserver;

import com.solvavo.vm.LuaTable;

final class WidgetAnimationRestorePreDrawListener implements ViewTreeObserver.OnPreDrawListener 
{
    private WidgetAnimationRestoreListener owner;

    WidgetAnimationRestorePreDrawListener(WidgetAnimationRestoreListener owner) {
        this.owner = owner;
    }

    public final boolean onPreDraw() {
        // A backed-up form keeps this listener registered and cancels the draw, so the second
        // phase waits for a later pre-draw.
        if (owner.owner.form.lifecycleState == LuaWidget.KONY_WIDGET_BACKUP) {
            return false;
        }
        ((LuaWidget) owner.owner.arg).setAnimationNow((LuaTable) owner.owner.params, null, true);
        owner.owner.form.formView.getViewTreeObserver().removeOnPreDrawListener(this);
        return false;
    }
}
