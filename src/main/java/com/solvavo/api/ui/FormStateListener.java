/*
 * Mirrors the progress listener for the container's on-screen state. It reads ATTR_STATE_CALLBACK,
 * caches it on the form, and sends code 7 with the form, a 2.0 or 1.0 flag, and hideProgress
 * false.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

final class FormStateListener implements FormContainerView.StateListener
{
    private UiStateNotifier form;

    FormStateListener(UiStateNotifier form) {
        this.form = form;
    }

    @Override
    public final void onStateChanged(boolean onScreen){
        // The callback is re-read on each change and the cache is cleared on nil, so it always
        // matches the form's current table.
        Object callback = form.getTable(UiStateNotifier.ATTR_STATE_CALLBACK);
        if (callback != LuaNil.nil) {
        	form.stateCallback = (Function) callback;
        } else {
        	form.stateCallback = null;
        }
        if (form.stateCallback != null) {
            Message msg = Message.obtain();
            msg.what = 7;
            msg.obj = form.stateCallback;
            Bundle data = new Bundle(3);
            data.putSerializable("key0", form);
            // For example, onScreen true sends key1 = 2.0 and false sends 1.0. This is the same
            // encoding the progress listener uses.
            data.putDouble("key1", onScreen ? 2.0 : 1.0);
            data.putSerializable("hideProgress",Boolean.FALSE);
            msg.setData(data);
            KonyMain.getMainHandler().sendMessage(msg);
        }
    }

}
