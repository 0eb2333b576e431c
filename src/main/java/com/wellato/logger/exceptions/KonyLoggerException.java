/*
 * Reports a logger failure with a numeric code next to its message.
 */
package com.wellato.logger.exceptions;

public class KonyLoggerException extends Exception {

    private final int code;

    public KonyLoggerException(int code, String message) {
        // The two-argument form leaves the cause null.
        this(code, message, null);
    }

    public KonyLoggerException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns the same text as getMessage.
     */
    public String getErrorMessage() {
        return getMessage();
    }
}
