/*
 * Runnable that callFunction posts to the VM handler when called from another thread, so the
 * function then executes on the handler's looper thread.
 */
package com.solvavo.vmintf;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

final class FunctionPostTask implements Runnable {
    private Function function;
    private Object params;
    FunctionPostTask(Object params, Function function) {
        this.params = params;
        this.function = function;
    }

	@Override
    public final void run() {
		 try {
	            // A LuaTable of params is expanded to its list; anything else yields null arguments.
	            function.execute(params == null || !(params instanceof LuaTable) ? null : ((LuaTable) params).list.toArray());
	        } catch (Exception e) {
	            // Any exception is logged at level 2 under the executor's tag, so a failing
	            // callback does not escape run.
	            KonyApplication.getLogger().log(2, "KonyVMFunctionExecutor", Log.getStackTraceString(e));
	            
	        } 
	        
        
    }
}
