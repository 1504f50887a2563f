package com.mm.ftp.protocol;

/**
 * Keeps its own cause, detail and message; any of them may be null.
 */
public class NetException extends Exception {

	private Exception cause;

	private String detail;

	private String message;

	public static String EMPTY_DETAIL = "";

	public static String EMPTY_MESSAGE = "";

	public NetException(Exception cause, String detail, String message) {

		setCause(cause);
		setDetail(detail);
		setMessage(message);
	}

	/**
	 * @return the detail
	 */
	public String getDetail() {

		return detail;
	}

	/**
	 * @param detail
	 *            the detail to set
	 */
	public void setDetail(String detail) {

		this.detail = detail;
	}

	/**
	 * @return the cause
	 */
	public Exception getCause() {

		return cause;
	}

	/**
	 * @param cause
	 *            the cause to set
	 */
	public void setCause(Exception cause) {

		this.cause = cause;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {

		return message;
	}

	/**
	 * @param message
	 *            the message to set
	 */
	public void setMessage(String message) {

		this.message = message;
	}

}
