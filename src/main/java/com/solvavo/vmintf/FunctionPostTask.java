package com.solvavo.vmintf;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

/**
 * The task that callFunction posts to the VM handler when it is called off that thread.
 */
final class FunctionPostTask implements Runnable {
    private Function function;
    private Object target;
    FunctionPostTask(Object target, Function function) {
        this.target = target;
        this.function = function;
    }

	@Override
    public final void run() {
		 try {
	            // A LuaTable target is expanded to its list; anything else yields null arguments.
	            function.execute(target == null || !(target instanceof LuaTable) ? null : ((LuaTable) target).list.toArray());
	        } catch (Exception e) {
	            KonyApplication.getLogger().log(2, "KonyVMFunctionExecutor", Log.getStackTraceString(e));
	            
	        } 
	        
        
    }
}
