/*
 * Defers one form.replaceWidget call with the widget, arg, mode and params captured at
 * construction, passed in that order whenever the runnable is run.
 */
package com.solvavo.api.ui;

final class WidgetSetRunnable implements Runnable 
{
    private UiStateNotifier form;
    private Object arg;
    private LuaWidget widget;
    private int mode;
    private Object params;

    WidgetSetRunnable(UiStateNotifier form, LuaWidget widget, Object arg, int mode, Object params) {
        this.form = form;
        this.widget = widget;
        this.arg = arg;
        this.mode = mode;
        this.params = params;
    }

    public final void run() {
        form.replaceWidget(widget, arg, mode, params);
    }
}
