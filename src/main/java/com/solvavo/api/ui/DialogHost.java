/*
 * Single-method contract for objects, such as KonyDialog, that put a dialog on screen.
 */
package com.solvavo.api.ui;

/**
 * Something that shows a dialog on the activity.
 */
public interface DialogHost {

	void show();
}
