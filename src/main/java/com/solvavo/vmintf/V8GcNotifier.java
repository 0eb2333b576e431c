/*
 * Runnable whose only step is calling notifyV8GC on the given VM.
 */
package com.solvavo.vmintf;

final class V8GcNotifier implements Runnable {
    
    private KonyJavaScriptVM vm;
    
    V8GcNotifier(KonyJavaScriptVM vm) {
        this.vm = vm;
    }

	@Override
    public final void run() {
	  vm.notifyV8GC();		
    }
}
