/*
 * Connects a template's four action slots to callbacks stored on the form. Each on*Action looks up
 * the form's ATTR_ACTION_CALLBACKS table, then that slot's entry in it. If both exist, it sends
 * the entry to the main handler as a code-1 message with the form under key0. The has*Action
 * methods follow the same two lookups, so each returns true exactly when its on*Action would send
 * a message. The callbacks are read at call time, so changes to the form's table take effect on
 * the next event with nothing to re-register.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import app.ar.FormCallbackHost;

final class FormTemplateListener implements FormCallbackHost
{
    private UiStateNotifier form;

    FormTemplateListener(UiStateNotifier form) {
        this.form = form;
    }

    /**
     * A missing callbacks table or a missing primary entry makes this a no-op; nothing is cached
     * on the form.
     */
    @Override
    public final void onPrimaryAction() {
        Object object = form.getTable(UiStateNotifier.ATTR_ACTION_CALLBACKS);
        if (object != LuaNil.nil) {
            LuaTable table = (LuaTable) object;
            object = table.getTable(UiStateNotifier.ATTR_ACTION_PRIMARY);
            if (object != LuaNil.nil) {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = object;
                Bundle data = new Bundle(1);
                data.putSerializable("key0", form);
                msg.setData(data);
                KonyMain.getMainHandler().sendMessage(msg);
            }
        }
    }

    /**
     * Same as the primary path but with ATTR_ACTION_SECONDARY. The message code and bundle layout
     * are the same, so the receiver cannot tell which slot fired except by the callback object.
     */
    @Override
    public final void onSecondaryAction() {
        Object object = form.getTable(UiStateNotifier.ATTR_ACTION_CALLBACKS);
        if (object != LuaNil.nil) {
            LuaTable table = (LuaTable) object;
            object = table.getTable(UiStateNotifier.ATTR_ACTION_SECONDARY);
            if (object != LuaNil.nil) {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = object;
                Bundle data = new Bundle(1);
                data.putSerializable("key0", form);
                msg.setData(data);
                KonyMain.getMainHandler().sendMessage(msg);
            }
        }
    }

    /**
     * Tertiary slot, using the same two-step lookup and code-1 message.
     */
    @Override
    public final void onTertiaryAction() {
        Object object = form.getTable(UiStateNotifier.ATTR_ACTION_CALLBACKS);
        if (object != LuaNil.nil) {
            LuaTable table = (LuaTable) object;
            object = table.getTable(UiStateNotifier.ATTR_ACTION_TERTIARY);
            if (object != LuaNil.nil) {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = object;
                Bundle data = new Bundle(1);
                data.putSerializable("key0", form);
                msg.setData(data);
                KonyMain.getMainHandler().sendMessage(msg);
            }
        }
    }

    /**
     * Quaternary slot, using the same two-step lookup and code-1 message.
     */
    @Override
    public final void onQuaternaryAction() {
        Object object = form.getTable(UiStateNotifier.ATTR_ACTION_CALLBACKS);
        if (object != LuaNil.nil) {
            LuaTable table = (LuaTable) object;
            object = table.getTable(UiStateNotifier.ATTR_ACTION_QUATERNARY);
            if (object != LuaNil.nil) {
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = object;
                Bundle data = new Bundle(1);
                data.putSerializable("key0", form);
                msg.setData(data);
                KonyMain.getMainHandler().sendMessage(msg);
            }
        }
    }

    /**
     * The && short-circuits, so the table cast happens only after the nil check passes.
     */
    @Override
    public final boolean hasPrimaryAction() {
        Object object = form.getTable(UiStateNotifier.ATTR_ACTION_CALLBACKS);
        return object != LuaNil.nil && ((LuaTable) object).getTable(UiStateNotifier.ATTR_ACTION_PRIMARY) != LuaNil.nil;
    }

    @Override
    public final boolean hasSecondaryAction() {
        Object object = form.getTable(UiStateNotifier.ATTR_ACTION_CALLBACKS);
        return object != LuaNil.nil && ((LuaTable) object).getTable(UiStateNotifier.ATTR_ACTION_SECONDARY) != LuaNil.nil;
    }

    @Override
    public final boolean hasTertiaryAction() {
        Object object = form.getTable(UiStateNotifier.ATTR_ACTION_CALLBACKS);
        return object != LuaNil.nil && ((LuaTable) object).getTable(UiStateNotifier.ATTR_ACTION_TERTIARY) != LuaNil.nil;
    }

    @Override
    public final boolean hasQuaternaryAction() {
        Object object = form.getTable(UiStateNotifier.ATTR_ACTION_CALLBACKS);
        return object != LuaNil.nil && ((LuaTable) object).getTable(UiStateNotifier.ATTR_ACTION_QUATERNARY) != LuaNil.nil;
    }

	/**
	 * A reset needs no work here because the has and on methods re-read the form's table on every
	 * call.
	 */
	@Override
	public final void onActionsReset() {
	}

}
