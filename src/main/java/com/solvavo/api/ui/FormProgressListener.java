/*
 * Relays progress show and hide changes from the form container to the form's progress callback,
 * as a code-7 message on the main handler.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

final class FormProgressListener implements FormContainerView.ProgressListener
 {
    private UiStateNotifier form;

    FormProgressListener(UiStateNotifier form) {
        this.form = form;
    }

    @Override
    public final void onProgressChanged(boolean shown) {
        // The callback is read again on every change, and the cached field is set to null when it
        // is nil. A callback removed from the form therefore stops getting messages, and a
        // non-Function value throws here.
        Object callback = form.getTable(UiStateNotifier.ATTR_PROGRESS_CALLBACK);
        if (callback != LuaNil.nil) {
            form.progressCallback = (Function) callback;
        } else {
        	form.progressCallback = null;
        }
        if (form.progressCallback != null) {
            Message msg = Message.obtain();
            // Code 7. key1 is 2.0 when shown is true and 1.0 when false, and hideProgress is false.
            msg.what = 7;
            msg.obj = form.progressCallback;
            Bundle data = new Bundle(2);
            data.putSerializable("key0", form);
            data.putDouble("key1", shown ? 2.0 : 1.0);
            data.putSerializable("hideProgress", Boolean.FALSE);
            msg.setData(data);
            KonyMain.getMainHandler().sendMessage(msg);
        }
    }
}
