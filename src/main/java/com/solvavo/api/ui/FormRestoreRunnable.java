/*
 * At run time, restores the form view only if the form is still in the RESTORE state.
 */
package com.solvavo.api.ui;

final class FormRestoreRunnable implements Runnable
{
    private UiStateNotifier form;

    FormRestoreRunnable(UiStateNotifier form) {
        this.form = form;
    }

    public final void run() {
        if (form.lifecycleState == LuaWidget.KONY_WIDGET_RESTORE) {
            form.formView.restoreView();
        }
    }
}
