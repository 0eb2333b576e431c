/*
 * When run, activates the captured form on the current activity with the captured visibility flag.
 * With no activity yet, only the form id is stored, so the visibility flag is dropped.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;

final class FormActivationRunnable implements Runnable
{
    private UiStateNotifier form;
    private boolean visible;

    FormActivationRunnable(UiStateNotifier form, boolean visible) {
        this.form = form;
        this.visible = visible;
    }

    public final void run() {
        KonyMain activity = KonyMain.getActivityContext();
        if (activity != null) {
            activity.activateForm(form, visible);
        } else {
            // No activity yet: remember the form to show once one exists.
            KonyMain.pendingFormId = form.formId;
        }
    }
}
