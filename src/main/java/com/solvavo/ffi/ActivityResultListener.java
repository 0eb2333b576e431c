/*
 * Receives the request code, result code and returned Intent of a finished activity.
 */
package com.solvavo.ffi;

import android.content.Intent;

/**
 * Registered with KonyMain.registerActivityResultListener for one request code.
 */
public interface ActivityResultListener {

	void onActivityResult(int requestCode, int resultCode, Intent data);
}
