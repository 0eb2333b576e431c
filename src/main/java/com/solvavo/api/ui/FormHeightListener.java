/*
 * Keeps the static LuaWidget.formHeight in step with the form's scroll container and passes the
 * new height on to the form's observers.
 */
package com.solvavo.api.ui;

import java.util.Iterator;

import app.ar.FormScrollContainer;

final class FormHeightListener implements FormScrollContainer.HeightListener
{
    private UiStateNotifier form;

    FormHeightListener(UiStateNotifier form) {
        this.form = form;
    }

    @Override
    public final void onFormHeightChanged(int height) {
        // The height is stored first, so each observer reads the value it was just given from the
        // static field.
        LuaWidget.formHeight = height;
        Iterator<FormHeightObserver> iterator = form.heightObservers.iterator();
        while (iterator.hasNext()) {
            iterator.next().onFormHeightChanged(LuaWidget.formHeight);
        }
    }
}
