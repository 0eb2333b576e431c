package com.solvavo.api.ui;

import java.util.ArrayList;

final class FormWidgetsRestoreRunnable implements Runnable  
{
    private UiStateNotifier form;
    private ArrayList<LuaWidget> widgets;

    FormWidgetsRestoreRunnable(UiStateNotifier form, ArrayList<LuaWidget> widgets) {
        this.form = form;
        this.widgets = widgets;
    }

    public final void run() {
        // Skips unless the form is restoring. A null list is ignored.
        if (form.lifecycleState != LuaWidget.KONY_WIDGET_RESTORE) {
            return;
        }
        if (widgets == null) {
            return;
        }
        for (int i = 0; i < widgets.size(); i++) {
            LuaWidget widget = widgets.get(i);
            form.refreshWidget(widget);
        }
        // Cleared after refreshing so a later run does not refresh the same widgets again.
        widgets.clear();
    }
}
