/*
 * Every hook is an empty method, so a subclass overrides only the events it needs and the rest do
 * nothing. Names and arguments match the Android activity callbacks.
 */
package com.solvavo.ffi;

import android.content.Intent;
import android.os.Bundle;

/**
 * Told of the main activity's life cycle through ActivityLifeCycleDispatcher; override what is
 * needed.
 */
public abstract class KonyActivityLifeCycleListener {

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onStart() {
	}

	public void onRestart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
