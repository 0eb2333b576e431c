/*
 * When run, focuses the widget only if an activity exists; with none, the request is dropped, not
 * retried.
 */
package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;

final class WidgetFocusRunnable implements Runnable  
{
    private LuaWidget widget;
    private UiStateNotifier form;

    WidgetFocusRunnable(UiStateNotifier form, LuaWidget widget) {
        this.form = form;
        this.widget = widget;
    }

    public final void run() {
        if(KonyMain.getActivityContext() != null) {
            widget.setFocus();
        }
    }
}
