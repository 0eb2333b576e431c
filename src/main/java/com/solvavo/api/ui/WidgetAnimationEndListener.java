/*
 * When an add-and-animate animation finishes, refreshes the widget on its form, unless the form
 * has been backed up meanwhile.
 */
package com.solvavo.api.ui;

import android.os.Build;

import com.solvavo.android.KonyMain;

import app.ar.AnimationCallback;

final class WidgetAnimationEndListener implements AnimationCallback
{
    final WidgetAddAndAnimate owner;

    WidgetAnimationEndListener(WidgetAddAndAnimate owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd() {
        if (owner.form.lifecycleState == LuaWidget.KONY_WIDGET_BACKUP) {
            return;
        }
        // Above HONEYCOMB the refresh runs at once. HONEYCOMB itself and lower post it to the form
        // view's queue, so it runs in a later pass.
        if (KonyMain.mSDKVersion > Build.VERSION_CODES.HONEYCOMB) {
            owner.form.refreshWidget(owner.widget);
        } else {
            owner.form.formView.post(new WidgetPostLayoutRunnable(this));
        }
    }
}
