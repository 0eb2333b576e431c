/*
 * Runs on the VM looper thread. Message code 0 builds the script context from AppRuntimeState's
 * context id and debug agent; every other code is passed to StartupInitializer's VM.
 */
package com.solvavo.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solvavo.vmintf.KonyJavaScriptVM;

/**
 * The VM thread's handler: message 0 creates the script context, which runs the app's startup
 * script; any other message goes to the VM.
 */
final class VmThreadHandler extends Handler {
	private final StartupInitializer.LooperThread thread;

	VmThreadHandler(StartupInitializer.LooperThread thread, Looper looper) {
		super(looper);
		this.thread = thread;
	}

	@Override
	public void handleMessage(Message msg) {
		// Code 0 is kept for context creation here, so it never reaches the VM's own
		// handleMessage.
		if (msg.what == 0) {
			((KonyJavaScriptVM) StartupInitializer.javaScriptVM).createContext(AppRuntimeState.getContextId(),
					AppRuntimeState.debugAgent);
		} else {
			StartupInitializer.javaScriptVM.handleMessage(msg);
		}
	}
}
