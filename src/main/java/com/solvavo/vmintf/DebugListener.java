package com.solvavo.vmintf;

public interface DebugListener {

    /**
     * Called with the debugger state as an integer status.
     */
    void onDebugStatus(int status);

    /**
     * A callback to be invoked when debugger should be disconnected.
     *
     */
    void disconnectDebugger();
    
    
    /**
     * A callback to be invoked on cancel
     */
    void onCancel();
    
}
