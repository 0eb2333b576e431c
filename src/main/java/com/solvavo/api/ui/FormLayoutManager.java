/*
 * Single static helper that waits for the next global layout pass of a view and then runs a
 * one-time callback.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Lays a view out again and tells the listener once that layout is done.
 */
final class FormLayoutManager {

    interface LayoutListener {
        void onLayoutDone();
    }

    static void relayout(final View view, final LayoutListener listener) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed before calling out, so the listener fires for one layout pass only and
                // not for every later one.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                listener.onLayoutDone();
            }
        });
        // The listener is registered before the layout request, so the pass this request triggers
        // is the one observed.
        view.requestLayout();
    }
}
