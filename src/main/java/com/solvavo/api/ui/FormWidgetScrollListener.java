package com.solvavo.api.ui;

import app.ar.FormScrollContainer;

final class FormWidgetScrollListener implements FormScrollContainer.ScrollListener 
{
    private UiStateNotifier form;

    FormWidgetScrollListener(UiStateNotifier form) {
        this.form = form;
    }

    @Override
    public final void onScrollChanged() {
        // On every scroll, each tracked widget's on-screen location is raised again. The size is
        // read once before the loop.
        int widgetCount = form.scrollTrackedWidgets.size();
        for (int i = 0; i < widgetCount; i++) {
            LuaWidget widget = form.scrollTrackedWidgets.get(i);
            form.raiseWidgetScrollLocationOnScreen(widget);
        }
    }
}
