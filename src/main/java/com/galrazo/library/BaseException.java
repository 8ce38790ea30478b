package com.galrazo.library;

/**
 * Checked exception of the library. statusCode is an HTTP status, a server error_code or a
 * local code (-1000 not logged in, 404 no file, 405 bad url); 0 when unknown.
 */
public class BaseException extends Exception {
	private static final long serialVersionUID = 1L;

	private int statusCode;

	public BaseException() {
		super();
	}

	public BaseException(int statusCode) {
		super("status " + statusCode);
		this.statusCode = statusCode;
	}

	public BaseException(int statusCode, String message) {
		super(message);
		this.statusCode = statusCode;
	}

	/** Wraps a cause; a wrapped BaseException keeps its code and message. */
	public BaseException(Throwable cause) {
		super(cause instanceof BaseException ? cause.getMessage() : String.valueOf(cause), cause);
		if (cause instanceof BaseException) {
			this.statusCode = ((BaseException) cause).getStatusCode();
		}
	}

	public int getStatusCode() {
		return statusCode;
	}
}
