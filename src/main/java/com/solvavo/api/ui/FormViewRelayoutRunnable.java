package com.solvavo.api.ui;

/**
 * Calls relayoutView on the form's view when the task runs.
 */
final class FormViewRelayoutRunnable implements Runnable
{
    private UiStateNotifier form;

    FormViewRelayoutRunnable(UiStateNotifier form) {
        this.form = form;
    }

    public final void run() {
        form.formView.relayoutView();
    }
}
