/*
 * Stand-in for the app's backend: a failed call, answered with the error body the app reads
 * (code, message, error, error_code, error_description, request) and an HTTP status.
 */
package com.norlavex.server;

public class ApiException extends Exception {

	private static final long serialVersionUID = 1L;

	public final int status;
	public final int code;
	public final String error;
	/** Extra details of the error, sent as its params (the upgrade url of a too old app). */
	public Object params;

	public ApiException(int status, int code, String error, String message) {
		super(message);
		this.status = status;
		this.code = code;
		this.error = error;
	}
}
