package com.solvavo.api.ui;

import com.solvavo.android.AppRuntimeState;

final class FormLayoutListener implements FormLayoutManager.LayoutListener
{
    private AppRuntimeState owner;

    FormLayoutListener(AppRuntimeState owner) {
        this.owner = owner;
    }

    /**
     * Passes the owner's current layoutState to AppRuntimeState.notifyLayoutState once layout completes.
     */
    @Override
    public final void onLayoutDone() {
        AppRuntimeState.notifyLayoutState(owner, owner.layoutState);
    }
}
