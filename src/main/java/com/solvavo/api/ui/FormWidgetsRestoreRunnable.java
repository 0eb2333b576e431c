package com.solvavo.api.ui;

import java.util.ArrayList;

final class FormWidgetsRestoreRunnable implements Runnable  
{
    private UiStateNotifier form;
    private ArrayList widgets;

    FormWidgetsRestoreRunnable(UiStateNotifier form, ArrayList widgets) {
        this.form = form;
        this.widgets = widgets;
    }

    public final void run() {
        // Skips unless the form is restoring. A null list is ignored.
        if (form.lifecycleState != LuaWidget.KONY_WIDGET_RESTORE) {
            return;
        }
        ArrayList arrayList = widgets;
        if (arrayList == null) {
            return;
        }
        for (int i = 0; i < arrayList.size(); i++) {
            LuaWidget widget = (LuaWidget) arrayList.get(i);
            form.refreshWidget(widget);
        }
        // Cleared after refreshing so a later run does not refresh the same widgets again.
        widgets.clear();
    }
}
