/*
 * Collects title, message, button count and listener through setters, then show builds an
 * AlertDialog from them. The dialog cannot be cancelled, so it closes only through a button, and
 * every button goes through clicked, which clears the activity's activeDialog before telling the
 * listener.
 */
package com.solvavo.api.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.solvavo.android.KonyMain;

/**
 * A dialog with a title, a message and one (OK) or two (OK, Cancel) buttons; the listener hears
 * which one was pressed. While it is shown it is the activity's activeDialog.
 */
public class KonyDialog implements DialogHost {

	public interface ButtonListener {
		void onButtonClicked(boolean okSelected);
	}

	private final Context context;
	private String title;
	private String message;
	/**
	 * 1 gives only OK; any value above 1 adds Cancel, and 0 or less still shows OK.
	 */
	private int buttonCount = 1;
	private ButtonListener listener;

	public KonyDialog(Context context) {
		this.context = context;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setButtonCount(int count) {
		this.buttonCount = count;
	}

	public void setButtonListener(ButtonListener listener) {
		this.listener = listener;
	}

	@Override
	public void show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						clicked(true);
					}
				});
		if (buttonCount > 1) {
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					clicked(false);
				}
			});
		}
		AlertDialog dialog = builder.create();
		// Only a KonyMain context gets its activeDialog set; with any other context the dialog is
		// shown but not recorded.
		if (context instanceof KonyMain) {
			((KonyMain) context).activeDialog = dialog;
		}
		dialog.show();
	}

	private void clicked(boolean ok) {
		// Cleared before the listener runs, so a listener that shows another dialog can record it
		// without it being wiped.
		if (context instanceof KonyMain) {
			((KonyMain) context).activeDialog = null;
		}
		// With no listener a click only closes the dialog.
		if (listener != null) {
			listener.onButtonClicked(ok);
		}
	}
}
