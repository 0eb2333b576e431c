/*
 * Forwards each drag motion event, unchanged, to the captured form's handleDragEvent, without
 * switching threads.
 */
package com.solvavo.api.ui;

import android.view.MotionEvent;

import app.ar.DragEventListener;

final class FormDragListener implements DragEventListener
{
    private UiStateNotifier form;

    FormDragListener(UiStateNotifier form) {
        this.form = form;
    }

    @Override
    public final void onDragEvent(MotionEvent event) {
        form.handleDragEvent(event);
    }
}
