package com.solvavo.vmintf;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

final class FunctionCallTask implements Runnable {
    
    private Function function;
    private Object params;
    
    FunctionCallTask(Object params, Function function) {
        this.params = params;
        this.function = function;
    }

	@Override
    public final void run() {
		 try {
	            // Params that are not a LuaTable, null included, run the function with null
	            // arguments rather than failing.
	            function.execute(params == null || !(params instanceof LuaTable) ? null : ((LuaTable) params).list.toArray());
	        } catch (Exception e) {
	            // Logged, not rethrown, so no exception leaves run().
	            KonyApplication.getLogger().log(2, "KonyVMFunctionExecutor", Log.getStackTraceString(e));
	        } 
        
    }
}
