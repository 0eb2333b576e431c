/*
 * Script library under the namespace "alert" with one method, Alert, which logs the table's
 * message and shows it in a dialog on the UI thread. Calls by name and by index both end in the
 * index form. The open dialog is stored as the activity's activeAlert and is cleared when that
 * dialog is dismissed.
 */
package com.solvavo.api;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaTable;

/**
 * "Alert" shows the message of its table argument in a dialog with an OK button on the activity;
 * the dialog is the activity's activeAlert until it is closed.
 */
public final class AlertLibrary implements Library {

	private static final String[] methods = { "Alert" };

	@Override
	public Object[] execute(String methodName, Object[] params) {
		return "Alert".equals(methodName) ? execute(0, params) : null;
	}

	@Override
	public Object[] execute(int methodIndex, Object[] params) {
		// Any other index, no argument, or a first argument that is not a table returns null and
		// shows nothing.
		if (methodIndex != 0 || params.length == 0 || !(params[0] instanceof LuaTable)) {
			return null;
		}
		final String message = String.valueOf(((LuaTable) params[0]).getTable("message"));
		KonyApplication.getLogger().log(0, "AlertLibrary", "alert: " + message);
		KonyMain.postToUiThread(new Runnable() {
			@Override
			public void run() {
				final KonyMain main = KonyMain.getActivityContext();
				// The posted code runs later, so the activity may be gone by then; in that case
				// the alert is dropped.
				if (main == null) {
					return;
				}
				AlertDialog dialog = new AlertDialog.Builder(main).setMessage(message)
						.setPositiveButton("OK", null).create();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface d) {
						// A newer alert may already have replaced this one as activeAlert, so only
						// a matching dialog clears the field.
						if (main.activeAlert == d) {
							main.activeAlert = null;
						}
					}
				});
				main.activeAlert = dialog;
				dialog.show();
			}
		});
		return null;
	}

	@Override
	public String getNameSpace() {
		return "alert";
	}

	@Override
	public String[] getMethods() {
		return methods;
	}
}
