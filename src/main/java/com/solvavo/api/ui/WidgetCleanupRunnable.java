/*
 * When run, calls cleanup on the captured widget; the captured form is not used.
 */
package com.solvavo.api.ui;

final class WidgetCleanupRunnable implements Runnable   
{
    private LuaWidget widget;
    private UiStateNotifier form;

    WidgetCleanupRunnable(UiStateNotifier form, LuaWidget widget) {
        this.form = form;
        this.widget = widget;
    }

    public final void run() {
		widget.cleanup();
	}
}
