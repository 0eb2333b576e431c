/*
 * Refreshes the animated widget on its form, reached through the end listener and its
 * add-and-animate owner.
 */
package com.solvavo.api.ui;

final class WidgetPostLayoutRunnable implements Runnable 
{
    private WidgetAnimationEndListener owner;

    WidgetPostLayoutRunnable(WidgetAnimationEndListener owner) {
        this.owner = owner;
    }

    public final void run() {
        owner.owner.form.refreshWidget(owner.owner.widget);
    }
}
