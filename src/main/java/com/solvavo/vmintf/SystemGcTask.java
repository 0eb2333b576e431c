/*
 * Runnable that calls the VM's v8GC, then requests a Java System.gc().
 */
package com.solvavo.vmintf;

final class SystemGcTask implements Runnable {
    
    private KonyJavaScriptVM vm;
    
    SystemGcTask(KonyJavaScriptVM vm) {
        this.vm = vm;
    }

	@Override
    public final void run() {
		vm.v8GC();
		System.gc();
        
    }
}
