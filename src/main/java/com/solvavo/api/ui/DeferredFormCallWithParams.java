package com.solvavo.api.ui;

/**
 * Same idea as DeferredFormCall but goes through handleWidgetAction, and firstArg is passed before
 * action.
 */
final class DeferredFormCallWithParams implements Runnable
 {
    private UiStateNotifier form;
    private Object firstArg;
    private int action;
    private Object secondArg;

    DeferredFormCallWithParams(UiStateNotifier form, Object firstArg, int action, Object secondArg) {
        this.form = form;
        this.firstArg = firstArg;
        this.action = action;
        this.secondArg = secondArg;
    }

    public final void run() {
        form.handleWidgetAction(firstArg, action, secondArg);
    }
}
