/*
 * Captures a form, an action code and two arguments, and replays them as one handleAction call, in
 * the same order, each time the runnable is run.
 */
package com.solvavo.api.ui;

final class DeferredFormCall implements Runnable
{
    private UiStateNotifier form;
    private int action;
    private Object firstArg;
    private Object secondArg;

    DeferredFormCall(UiStateNotifier form, int action, Object firstArg, Object secondArg) {
        this.form = form;
        this.action = action;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    public final void run() {
        form.handleAction(action, firstArg, secondArg);
    }
}
