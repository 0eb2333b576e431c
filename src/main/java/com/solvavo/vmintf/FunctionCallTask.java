package com.solvavo.vmintf;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

final class FunctionCallTask implements Runnable {
    
    private Function function;
    private Object target;
    
    FunctionCallTask(Object target, Function function) {
        this.target = target;
        this.function = function;
    }

	@Override
    public final void run() {
		 try {
	            // A target that is not a LuaTable, null included, runs the function with null
	            // arguments rather than failing.
	            function.execute(target == null || !(target instanceof LuaTable) ? null : ((LuaTable) target).list.toArray());
	        } catch (Exception e) {
	            // Logged, not rethrown, so no exception leaves run().
	            KonyApplication.getLogger().log(2, "KonyVMFunctionExecutor", Log.getStackTraceString(e));
	        } 
        
    }
}
