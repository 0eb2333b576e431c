/*
 * Adds a boolean flag to a logger exception; the second constructor copies code, message and cause
 * from an existing exception so it can be rewrapped with a flag.
 */
package com.wellato.logger.exceptions;

public class FlaggedKonyLoggerException extends KonyLoggerException {

    private boolean flag = false;

    public FlaggedKonyLoggerException(int code, String message, Throwable cause,boolean flag) {
        super(code, message, cause);
        this.flag = flag;
    }

    public FlaggedKonyLoggerException(KonyLoggerException ex, boolean flag) {
        super(ex.getCode(),ex.getErrorMessage(),ex.getCause());
        this.flag = flag;
    }

    public boolean isFlagged(){
        return flag;
    }
}
