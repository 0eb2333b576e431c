/*
 * Second step of the two-phase swap animation. When the first animation ends, it swaps arg in for
 * the widget, puts back the ended callback held aside by the starter, and in the RESTORE state
 * schedules the second animation for the next draw.
 */
package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

import app.ar.AnimationCallback;

final class WidgetAnimationRestoreListener implements AnimationCallback
{
    private LuaTable callbacks;
    final WidgetAnimationStarter owner;

    WidgetAnimationRestoreListener(WidgetAnimationStarter owner, LuaTable callbacks) {
        this.owner = owner;
        this.callbacks = callbacks;
    }

    @Override
    public final void onAnimationEnd() {
        // Ends the first phase by swapping arg in for the widget (swapWidget with mode).
        UiStateNotifier.swapWidget(owner.form, owner.widget, owner.arg, owner.mode);
        // Putting the saved callbacks back and zeroing the delay lets the second phase start right
        // away and carry the ended callback that the first phase ran without.
        if (callbacks != null) {
            ((LuaTable) owner.params).setTable(LuaWidget.ATTR_WIDGET_ANIM_CALLBACKS, callbacks);
            ((LuaTable) owner.params).setTable(LuaWidget.ATTR_WIDGET_ANIM_DELAY, Double.valueOf(0.0d));
        }
        // A form that is not in the RESTORE state still gets the swap, but the second animation is
        // not scheduled.
        if (owner.form.lifecycleState == LuaWidget.KONY_WIDGET_RESTORE) {
            owner.form.formView.getViewTreeObserver().addOnPreDrawListener(new WidgetAnimationRestorePreDrawListener(this));
        }
    }
}
