/*
 * Compile callback that behaves like FileCompileListener: it logs the status message, code and
 * exception at level 0, and reports them to the VM's error handler only when an exception is
 * supplied.
 */
package com.solvavo.vmintf;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.KonyJSException;

final class ScriptCompileListener implements KonyJavaScriptVM.CompileListener {
    
    private KonyJavaScriptVM vm;
    
    ScriptCompileListener(KonyJavaScriptVM vm) {
        this.vm = vm;
    }

	@Override
    public final void onFileCompiled(String statusMsg, int statusCode, KonyJSException expObj)
    {
		KonyApplication.getLogger().log(0, KonyJavaScriptVM.TAG, "onFileCompiled : statusMsg=["+statusMsg+"] statusCode=["+statusCode+"] expObj=["+expObj+"]");
		if(expObj!=null){
			vm.errorHandler.handleError(statusCode, statusMsg, expObj);
		}
		
    }
}
