/*
 * Receives the compile result of a script imported through GlobalLib's importScripts, logs every
 * result, and passes only those carrying an exception on to the startup initializer's error
 * handling.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.StartupInitializer;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vmintf.KonyJavaScriptVM;

final class ScriptCompileListener implements KonyJavaScriptVM.CompileListener {

    private GlobalLib globalLib;

    ScriptCompileListener(GlobalLib globalLib) {
        this.globalLib = globalLib;
    }

    @Override
    public void onFileCompiled(String statusMsg, int statusCode, KonyJSException expObj) {
        KonyApplication.getLogger().log(0, "JSGlobalLib", "onFileCompiled(importScripts) : statusMsg=[" + statusMsg + "] statusCode=[" + statusCode + "] expObj=[" + expObj + "]");

        // A null exception counts as success whatever statusCode holds.
        if(expObj!=null) {
            StartupInitializer.getInstance().onError(statusCode, statusMsg, expObj);
        }
    }
}
