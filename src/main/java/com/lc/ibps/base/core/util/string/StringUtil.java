/*
 * String helpers: a blank check that trims whitespace, and concatenation of parts in order.
 */
package com.lc.ibps.base.core.util.string;

/**
 * 字符串工具类
 *
 */
public class StringUtil {

	public static boolean isBlank(String str) {
		return str == null || str.trim().isEmpty();
	}

	/**
	 * 将各部分拼接为一个字符串
	 * @param parts
	 * @return
	 */
	public static String build(Object... parts) {
		StringBuilder builder = new StringBuilder();
		for (Object part : parts) {
			// A null part appends the text null.
			builder.append(part);
		}
		return builder.toString();
	}
}
