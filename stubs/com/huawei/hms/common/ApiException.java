// Stands in for HMS's com.huawei.hms.common.ApiException (not served): a failed call's status code.
package com.huawei.hms.common;

public class ApiException extends Exception {

	private final int statusCode;

	public ApiException(int statusCode, String message) {
		super(statusCode + ": " + message);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
