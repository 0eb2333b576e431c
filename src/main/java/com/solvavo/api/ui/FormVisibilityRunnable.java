package com.solvavo.api.ui;

/**
 * Applies the visibility captured at construction when the task runs.
 */
final class FormVisibilityRunnable implements Runnable
{
    private UiStateNotifier form;
    private boolean visible;

    FormVisibilityRunnable(UiStateNotifier form, boolean visible) {
        this.form = form;
        this.visible = visible;
    }

    public final void run() {
        form.updateVisibility(visible);
    }
}
