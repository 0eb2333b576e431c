/*
 * A checked exception that carries an integer code and a domain beside its message, so callers can
 * tell failures apart without parsing text.
 */
package com.wellato.sdkcommons.Exceptions;

/**
 * A failure in building or running a database query, with its error code and domain.
 */
public class KNYDatabaseException extends Exception {

    private final int code;

    private final String domain;

    public KNYDatabaseException(int code, String domain, String message) {
        super(message);
        this.code = code;
        this.domain = domain;
    }

    public int getCode() {
        return code;
    }

    public String getDomain() {
        return domain;
    }
}
