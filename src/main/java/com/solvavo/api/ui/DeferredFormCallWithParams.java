package com.solvavo.api.ui;

/**
 * Same idea as DeferredFormCall but goes through access$4000, and firstArg is passed before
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
        UiStateNotifier.access$4000(form, firstArg, action, secondArg);
    }
}
