/*
 * Pre-draw hook that starts a pending widget animation on the next draw of the form view and then
 * unregisters itself.
 */
package com.solvavo.api.ui;

import android.view.ViewTreeObserver;

import com.solvavo.vm.LuaTable;

final class WidgetAnimationPreDrawListener implements ViewTreeObserver.OnPreDrawListener 
{
    private WidgetAnimationRunnable owner;

    WidgetAnimationPreDrawListener(WidgetAnimationRunnable owner) {
        this.owner = owner;
    }

    public final boolean onPreDraw() {
        // While the form is backed up, the listener stays registered and this draw is cancelled,
        // so it tries again on the next pre-draw.
        if (owner.form.lifecycleState == LuaWidget.KONY_WIDGET_BACKUP) {
            return false;
        }
        owner.widget.setAnimationNow((LuaTable) owner.params, null);
        owner.form.formView.getViewTreeObserver().removeOnPreDrawListener(this);
        // Returning false cancels this draw pass, so the first frame is drawn with the animation
        // already started.
        return false;
    }
}
