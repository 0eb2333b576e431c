/*
 * Runnable that installs a JavaScript debug agent on the VM: when KonyMain.skipDebugAgentStart is
 * set it registers the VM's existing agent again under id 0, otherwise it creates a new agent with
 * the given id.
 */
package com.solvavo.vmintf;

import com.solvavo.android.KonyMain;
import com.solvavo.js.debug.JSDebugAgent;

final class DebugAgentStarter implements Runnable {
    
    private KonyJavaScriptVM vm;
    private int debugAgentId;
    
    DebugAgentStarter(KonyJavaScriptVM vm, int debugAgentId) {
        this.vm = vm;
        this.debugAgentId = debugAgentId;
    }

	@Override
    public final void run() {
    	
    	// reuse the current agent instead of creating a new one
    	if(KonyMain.skipDebugAgentStart)
    	{
    		vm.setDebugAgent(0, vm.debugAgent);
    		
    		return;
    	}
    	
		vm.debugAgent = new JSDebugAgent(debugAgentId);
        vm.setDebugAgent(debugAgentId, vm.debugAgent);
        
    }
}
