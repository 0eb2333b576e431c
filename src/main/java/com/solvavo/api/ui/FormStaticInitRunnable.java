/*
 * When run, calls UiStateNotifier.runDeferredTasks; it holds no state of its own.
 */
package com.solvavo.api.ui;

final class FormStaticInitRunnable implements Runnable
{
    public final void run() {
        UiStateNotifier.runDeferredTasks();
    }
}
