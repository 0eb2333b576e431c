/*
 * Runnable that calls notifyV8GC on the given VM, like V8GcNotifier.
 */
package com.solvavo.vmintf;

final class V8GcNotifierTask implements Runnable {
    
    private KonyJavaScriptVM vm;
    
    V8GcNotifierTask(KonyJavaScriptVM vm) {
        this.vm = vm;
    }

	@Override
    public final void run() {
	  vm.notifyV8GC();		
    }
}
