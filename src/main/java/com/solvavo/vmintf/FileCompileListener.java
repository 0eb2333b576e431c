/*
 * Compile callback that logs every result at level 0 under the VM's tag, then hands status code,
 * message and exception to the VM's error handler only when an exception object is present.
 */
package com.solvavo.vmintf;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.KonyJSException;

final class FileCompileListener implements KonyJavaScriptVM.CompileListener {
    
    private KonyJavaScriptVM vm;
    
    FileCompileListener(KonyJavaScriptVM vm) {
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
