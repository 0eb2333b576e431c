package com.solvavo.api.ui;

import android.os.Build;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

/**
 * Starts a widget animation on a form after adding the widget at index mode, unless the form is
 * backed up.
 */
final class WidgetAnimationRunnable implements Runnable
{
    final LuaWidget widget;
    final UiStateNotifier form;
    final Object params;
    private int mode;

    WidgetAnimationRunnable(UiStateNotifier form, LuaWidget widget, int mode, Object params) {
        this.form = form;
        this.widget = widget;
        this.mode = mode;
        this.params = params;
    }

    public final void run() {
        // A backed-up form gets neither the addWidget call nor the animation.
        if (form.lifecycleState == LuaWidget.KONY_WIDGET_BACKUP) {
            return;
        }
        UiStateNotifier.addWidget(form, widget, mode);
        // Below 11 the animation starts immediately, with no end callback.
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.HONEYCOMB) {
            widget.setAnimationNow((LuaTable) params, null);
        } else {
            // Start the animation once the form view is about to draw.
            form.formView.getViewTreeObserver().addOnPreDrawListener(new WidgetAnimationPreDrawListener(this));
        }
    }
}
