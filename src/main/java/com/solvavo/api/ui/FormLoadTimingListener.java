/*
 * Runs on the form view's first layout pass after it is registered. If startup has just finished,
 * it reports the app load time once. It then schedules onFormLoaded unless the form is backed up,
 * and always ends the form's restore.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.StartupInitializer;

import org.json.JSONException;
import org.json.JSONObject;

import app.ar.MetricsReporter;

final class FormLoadTimingListener implements View.OnLayoutChangeListener
 {
    final UiStateNotifier form;

    FormLoadTimingListener(UiStateNotifier form) {
        this.form = form;
    }

    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    	// Unregistering first makes this body run once per registration, even though the view
    	// keeps laying out.
    	view.removeOnLayoutChangeListener(this);
        // Report the app load duration once, on the first layout after startup.
        if (StartupInitializer.initialized) {
        	JSONObject extraInfo = new JSONObject();
        	// Elapsed milliseconds since startup: a startTime 2350 ms in the past gives loaddur
        	// 2350. A JSON failure is only logged, and the event is still reported without it.
        	Long duration = (System.currentTimeMillis() - StartupInitializer.startTime);
        	try{
        		extraInfo.put("loaddur", duration.intValue());
        	}catch (JSONException e) {
        		 KonyApplication.getLogger().log(0,"LuaForm", " loaddur json Exception ::" + e.toString());
        	}
            if(MetricsReporter.isActive()){
            	MetricsReporter.reportEvent(form,"AppLoad", KonyMain.getAppModeName(),extraInfo);
            }
            StartupInitializer.initialized = false;
        }
        // Handler.post queues onFormLoaded, so it runs only after this method, including
        // finishRestore below, has returned.
        if (form.lifecycleState != LuaWidget.KONY_WIDGET_BACKUP) {
            KonyMain.getMainHandler().post(new FormPostLoadRunnable(this));
        }
        // This runs whether or not the form is backed up.
        UiStateNotifier.finishRestore(form, true);
    }
}
