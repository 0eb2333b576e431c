/*
 * Carries a failure message and its cause for download callbacks.
 */
package com.wellato.binarydatamanager.exception;

/**
 * A binary download that failed.
 */
public class BinaryDataException extends Exception {

    public BinaryDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
