/*
 * Relays navigation drawer events to callbacks in the form's navigationDrawerListeners table. Each
 * handler looks up its own entry by event name, caches it in a matching field on the form, and
 * sends a code-1 main-handler message. The message carries the form under key0 and hideProgress
 * true. Slide and state-change events also carry their value under key1.
 */
package com.solvavo.api.ui;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

final class NavigationDrawerListener implements FormContainerView.DrawerListener
{
	private UiStateNotifier form;
	
	NavigationDrawerListener(UiStateNotifier form){
		this.form = form;
	}
	@Override
	public final void onDrawerOpened(){
		// Either a Java null or a Lua nil table means no drawer callbacks, and the event is
		// dropped.
		Object object = form.getTable("navigationDrawerListeners");
        if (object == null || object == LuaNil.nil) {
            return;
        }
        object = ((LuaTable) object).getTable("onDrawerOpened");
        // On a nil entry the method returns without clearing drawerOpenedCallback, so an earlier
        // value stays cached on the form. This differs from the progress and state listeners,
        // which reset their cache to null.
        if (object != LuaNil.nil) {
            form.drawerOpenedCallback = (Function) object;
        } else {
            return;
        }
        if (form.drawerOpenedCallback != null) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = form.drawerOpenedCallback;
            Bundle data = new Bundle(1);
            data.putSerializable("key0", form);
            // These drawer messages set hideProgress to true, whereas the progress, state and
            // template-action messages use false or leave it out.
            data.putSerializable("hideProgress", Boolean.TRUE);
            msg.setData(data);
            KonyMain.getMainHandler().sendMessage(msg);
        }
	}
	@Override
	public final void onDrawerClosed(){
		Object object = form.getTable("navigationDrawerListeners");
        if (object == null || object == LuaNil.nil) {
            return;
        }
        object = ((LuaTable) object).getTable("onDrawerClosed");
        if (object != LuaNil.nil) {
            form.drawerClosedCallback = (Function) object;
        } else {
            return;
        }
        if (form.drawerClosedCallback != null) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = form.drawerClosedCallback;
            Bundle data = new Bundle(1);
            data.putSerializable("key0", form);
            data.putSerializable("hideProgress", Boolean.TRUE);
            msg.setData(data);
            KonyMain.getMainHandler().sendMessage(msg);
        }
	}
	@Override
	public final void onDrawerSlide(float slideOffset){
		Object object = form.getTable("navigationDrawerListeners");
        if (object == null || object == LuaNil.nil) {
            return;
        }
        object = ((LuaTable) object).getTable("onDrawerSlide");
        if (object != LuaNil.nil) {
            form.drawerSlideCallback = (Function) object;
        } else {
            return;
        }
        if (form.drawerSlideCallback != null) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = form.drawerSlideCallback;
            Bundle data = new Bundle(2);
            data.putSerializable("key0", form);
            // The float offset is boxed to Float and stored as a Serializable; for example, a
            // half-open drawer sends 0.5f.
            data.putSerializable("key1", slideOffset);
            data.putSerializable("hideProgress", Boolean.TRUE);
            msg.setData(data);
            KonyMain.getMainHandler().sendMessage(msg);
        }
	}
	@Override
	public final void onDrawerStateChanged(int newState){
		Object object = form.getTable("navigationDrawerListeners");
        if (object == null || object == LuaNil.nil) {
            return;
        }
        object = ((LuaTable) object).getTable("onDrawerStateChanged");
        if (object != LuaNil.nil) {
            form.drawerStateChangedCallback = (Function) object;
        } else {
            return;
        }
        if (form.drawerStateChangedCallback != null) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = form.drawerStateChangedCallback;
            Bundle data = new Bundle(2);
            data.putSerializable("key0", form);
            // The int state is boxed to Integer and stored as a Serializable under key1.
            data.putSerializable("key1", newState);
            data.putSerializable("hideProgress", Boolean.TRUE);
            msg.setData(data);
            KonyMain.getMainHandler().sendMessage(msg);
        }
	}
}
