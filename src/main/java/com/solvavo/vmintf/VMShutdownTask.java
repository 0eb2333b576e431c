/*
 * Runnable that clears the VM's debug agent by passing id 0 and a null agent.
 */
package com.solvavo.vmintf;

final class VMShutdownTask implements Runnable {
    
    private KonyJavaScriptVM vm;
    
    VMShutdownTask(KonyJavaScriptVM vm) {
        this.vm = vm;
    }

	@Override
    public final void run() {
        vm.setDebugAgent(0, null);
        
    }
}
