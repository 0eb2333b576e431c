package com.solvavo.vmintf;

import android.os.Message;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.js.api.KonyJSONString;
import com.solvavo.libintf.Library;
import com.solvavo.libintf.LibraryListener;
import com.solvavo.vm.Function;
import com.solvavo.vm.HandlerProxy;

import java.util.ArrayList;

/**
 * What a JavaScript VM host exposes: messages, library state, function lookup and widget tree
 * edits.
 */
public interface JavaScriptVMHost {
   
	void handleMessage(Message msg);
	
	void setLibraryListener(LibraryListener libraryListener);
	void setLibraryState(Library libraryObj, int state, boolean bAsync);
	
    /**
     * Pairs with removeMessageQueue. A HandlerProxy whose handler is null rejects every post, so
     * registering one does not by itself ensure delivery.
     */
    void setMessageQueue(HandlerProxy handler);
    void removeMessageQueue(HandlerProxy handler);
    
    boolean init();

    boolean processJsonString(KonyJSONString string);
    
    void sendJsonMessage(KonyJSONString notificationMessage);

    Function findFunction(String functionName);
	
    /**
     * Get the handle of the widget with key as 'key'.
     *
     * @param parent
     * @param key
     * @param create
     * @return handle to the widget.
     */
    long getWidgetHandle(LuaWidget parent, String key, boolean create);

    void setChildWidgets(LuaWidget parent, ArrayList<LuaWidget> children);

    void addChildWidgets(LuaWidget parent, ArrayList<LuaWidget> children);

    void moveWidget(LuaWidget widget, LuaWidget destParent);

    /**
     * Replace the widget 'old' by 'new'.
     *
     * @param old
     * @param newWidget
     */
    void replaceWidget(LuaWidget old, LuaWidget newWidget);
}
