/*
 * When run, calls onFormLoaded on the form held by the owning load-timing listener.
 */
package com.solvavo.api.ui;

final class FormPostLoadRunnable implements Runnable 
{
    private FormLoadTimingListener owner;

    FormPostLoadRunnable(FormLoadTimingListener owner) {
        this.owner = owner;
    }

    public final void run() {
        owner.form.onFormLoaded();
    }
}
