/*
 * Serves the global script functions alert and importScripts. alert builds a message table and
 * forwards it to a shared AlertLibrary; importScripts trims a leading path prefix and asks the
 * JavaScript VM to require the file, with the compile result going to ScriptCompileListener.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.AlertLibrary;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ImageCacheReset;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

public final class GlobalLib extends JSLibrary {

    /**
     * Shared by every instance; only the first constructor call creates it.
     */
    private static Library library;
    public GlobalLib(){
        if (library != null)
            return;
        library = new AlertLibrary();
    }
    public Object[] execute(String cmd, Object[] params){
        // Interning lets the == checks below match the string literals by identity.
        cmd = cmd.intern();
        Object[] retval = null;
        if(cmd == "alert"){
            String msg = "";
            // A widget argument is shown through its property info rather than toString; a missing
            // or null argument gives an empty message.
            if(params.length > 0 && params[0]!=null){
                if(params[0] instanceof LuaWidget)
                    msg=((LuaWidget) params[0]).getPropertiesInfo();
                else
                    msg = params[0].toString();
            }
            LuaTable inargs = new LuaTable();
            inargs.setTable("message", msg);
            inargs.setTable(ImageCacheReset.ALERT_TYPE, 0d);
            Object[] alertParams = new Object[2];
            alertParams[0] = inargs;
            alertParams[1] = LuaNil.nil;
            retval = library.execute("Alert", alertParams);
        } else if(cmd == "importScripts"){
            if(params.length > 0 && params[0] instanceof String){
                String scriptFile = (String)params[0];
                // Splits on the literal "./" and keeps the second piece: "./lib/a.js" gives
                // "lib/a.js", while "./a/./b.js" gives "a/".
                String[] tmpScriptArray = scriptFile.split("\\./");
                if(tmpScriptArray.length>1){
                    scriptFile = tmpScriptArray[1];
                }
                KonyApplication.getLogger().log(0,"JSGlobalLib", "Script File = " + scriptFile);
                ((KonyJavaScriptVM)KonyMain.getJavaScriptVM()).invoke("require", scriptFile, new ScriptCompileListener(this));
            }
        }

        // Null for importScripts and for any unrecognised command.
        return retval;
    }

    @Override
    public String getNameSpace(){
        return "";
    }
}
