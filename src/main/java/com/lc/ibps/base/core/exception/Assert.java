/*
 * Guard methods that turn a failed condition or a null value into a BaseException carrying the
 * given status code.
 */
package com.lc.ibps.base.core.exception;

/**
 * 断言，不满足时抛出{@link BaseException}
 *
 */
public class Assert {

	/**
	 * args fill %s placeholders in message through String.format.
	 */
	public static void isTrue(boolean expression, String message, int code, Object... args) {
		if (!expression) {
			throw new BaseException(code, message, args);
		}
	}

	public static void notNull(Object object, String message, int code) {
		if (object == null) {
			throw new BaseException(code, message);
		}
	}
}
