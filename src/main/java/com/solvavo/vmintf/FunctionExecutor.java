/*
 * Static helpers that run a VM Function with a LuaTable's list as arguments, or with null
 * arguments when params is anything else; postFunctionCall always queues the call through
 * KonyMain.postTask.
 */
package com.solvavo.vmintf;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

public final class FunctionExecutor {
    public static void postFunctionCall(Function callBack, Object params) {
        KonyMain.postTask(new FunctionCallTask(params, callBack));
    }

    /**
     * Runs the function directly when called on the VM thread, otherwise posts it there.
     */
    public static void callFunction(Function callBack, Object params) {
        // A caller off the VM handler's looper thread gets the call posted as a FunctionPostTask
        // and returns before it runs.
        final boolean onVmThread = Thread.currentThread() == KonyMain.getVmHandler().getThread();
        if (!onVmThread) {
            KonyMain.getVmHandler().post(new FunctionPostTask(params, callBack));
            return;
        }
        try {
            callBack.execute(params == null || !(params instanceof LuaTable) ? null : ((LuaTable) params).list.toArray());
        } catch (Exception e) {
            // Exceptions from the function are logged at level 2 with their stack trace and not
            // rethrown.
            KonyApplication.getLogger().log(2, "KonyVMFunctionExecutor", Log.getStackTraceString(e));
        }
    }
}
