/*
 * Turns each form event into a main-handler message. A nil callback is ignored. Otherwise the
 * callback becomes the message object with code 1, and the form goes under key0.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

final class FormCallbackDispatcher implements FormEventListener
{
    private UiStateNotifier form;

    FormCallbackDispatcher(UiStateNotifier form) {
        this.form = form;
    }

    @Override
    public final void onFormEvent(FormEvent event) {
        if (event.callback == LuaNil.nil) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = 1;
        // The callback must be nil or a Function; any other value makes this cast throw
        // ClassCastException before a message is sent.
        msg.obj = (Function) event.callback;
        Bundle data = new Bundle(1);
        data.putSerializable("key0", form);
        msg.setData(data);
        KonyMain.getMainHandler().sendMessage(msg);
    }
}
