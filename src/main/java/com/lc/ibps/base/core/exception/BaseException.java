/*
 * Unchecked exception that carries an integer status code, with its message built by String.format
 * from a template and arguments.
 */
package com.lc.ibps.base.core.exception;

/**
 * 带状态码的基础异常
 *
 */
public class BaseException extends RuntimeException {

	private static final long serialVersionUID = -3213853421584462339L;

	/**
	 * Stays 0 when the exception is built from a cause only.
	 */
	private int code;

	public BaseException(Throwable cause) {
		super(cause);
	}

	/**
	 * @param code 状态码
	 * @param message 提示信息，以args格式化
	 * @param args
	 */
	public BaseException(int code, String message, Object... args) {
		super(String.format(message, args));
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
