package com.norlavex.client.exception;

/**
 * 与server端约定的资源冲突、或者其他业务错误；
 */
public class BizException extends Exception {
	
	/**
	 * Constructs a new <code>BizException</code> that includes the current stack trace.
	 */
	public BizException() {
	}
	
	/**
	 * Constructs a new <code>BizException</code> with the current stack trace and the specified detail
	 * message.
	 * 
	 * @param detailMessage
	 *            the detail message for this exception.
	 */
	public BizException(String detailMessage) {
		// Checked exception, so callers must catch or declare it, and business errors agreed with
		// the server cannot go unhandled.
		super(detailMessage);
	}
	
	/**
	 * Constructs a new <code>BizException</code> with the current stack trace and the specified cause.
	 * 
	 * @param throwable
	 *            the cause of this exception.
	 */
	public BizException(Throwable throwable) {
		super(throwable);
	}
	
	/**
	 * Constructs a new <code>BizException</code> with the current stack trace, the specified detail
	 * message and the specified cause.
	 * 
	 * @param detailMessage
	 *            the detail message for this exception.
	 * @param throwable
	 *            the cause of this exception.
	 */
	public BizException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
