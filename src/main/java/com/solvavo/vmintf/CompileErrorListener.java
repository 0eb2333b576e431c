/*
 * Compile callback that passes only status code 1 to the VM's error handler, as error 605 with the
 * status message appended; every other status code is ignored.
 */
package com.solvavo.vmintf;

import com.solvavo.vm.KonyJSException;

final class CompileErrorListener implements KonyJavaScriptVM.CompileListener {
    
    private KonyJavaScriptVM vm;
    
    CompileErrorListener(KonyJavaScriptVM vm) {
        this.vm = vm;
    }

	@Override
    public final void onFileCompiled(String statusMsg, int statusCode, KonyJSException expObj)
    {
	    switch(statusCode){
        case 1: //compile error
        	vm.errorHandler.handleError(605, "Compilation Error."+"\nError Message::\n"+statusMsg,null);
        	break;
        
        }
     
    }
}
