/*
 * Runnable that calls the VM's v8GC and then System.gc(), like SystemGcTask.
 */
package com.solvavo.vmintf;

final class V8GcTask implements Runnable {
    
    private KonyJavaScriptVM vm;
    
    V8GcTask(KonyJavaScriptVM vm) {
        this.vm = vm;
    }

	@Override
    public final void run() {
		vm.v8GC();
		System.gc();
        
    }
}
