package com.solvavo.api.ui;

/**
 * Calls updateView on the form's view when the task runs.
 */
final class FormViewUpdateRunnable implements Runnable 
{
    private UiStateNotifier form;

    FormViewUpdateRunnable(UiStateNotifier form) {
        this.form = form;
    }

    public final void run() {
        form.formView.updateView();
    }
}
