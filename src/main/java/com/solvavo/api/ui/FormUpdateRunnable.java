package com.solvavo.api.ui;

/**
 * Calls updateForm on the captured form when the task runs.
 */
final class FormUpdateRunnable implements Runnable
{
    private UiStateNotifier form;

    FormUpdateRunnable(UiStateNotifier form) {
        this.form = form;
    }

    public final void run() {
        form.updateForm();
    }
}
