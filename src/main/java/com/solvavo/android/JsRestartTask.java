/*
 * Tears down the JavaScript context and builds a new one on the main handler, where
 * ShutdownResetTask posts it after clearing UI and runtime state.
 */
package com.solvavo.android;

import com.solvavo.js.debug.JSDebugAgent;
import com.solvavo.vmintf.KonyJSVM;
import com.solvavo.vmintf.KonyJavaScriptVM;

final class JsRestartTask implements Runnable{
	private ShutdownResetTask resetTask;
	JsRestartTask(ShutdownResetTask resetTask){
		this.resetTask = resetTask;
	}
	@Override
	public void run() {
		// The debug agent is built for one context id, so it is stopped and dropped before that
		// context is disposed.
		if (AppRuntimeState.debugAgent != null) {
            AppRuntimeState.debugAgent.stop();
            AppRuntimeState.debugAgent = null;
        }
		
		KonyJSVM.disposeContext(JsContextHolder.getLibraries());
		
		// Queued main-handler messages with what codes 1 and 7 are removed once the old context is
		// gone.
		KonyMain.getMainHandler().removeMessages(1);
		KonyMain.getMainHandler().removeMessages(7);
        
        // Explicitly request garbage collection after disposing the context
        System.gc();
        
        // A new id is taken first, so the new debug agent and the new context are created with the
        // same id.
        AppRuntimeState.nextContextId();
        if ((AppRuntimeState.isDebugAgentEnabled()) && KonyMain.getAppType() == 3) {
            AppRuntimeState.debugAgent = new JSDebugAgent(AppRuntimeState.getContextId());
        }
        ((KonyJavaScriptVM)KonyMain.getJavaScriptVM()).createContext(AppRuntimeState.getContextId(), AppRuntimeState.debugAgent);
        AppRuntimeState.setScriptsLoaded(false);
        // Only app type 0 clears its startup, launch and init flags here.
        if (KonyMain.getAppType() == 0)
        {
            AppRuntimeState.startupFlag = false;
            AppRuntimeState.launchFlag = false;
            AppRuntimeState.initFlag = false;
        }
	}
}
