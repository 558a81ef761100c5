/*
 * Formats the time elapsed since a start time as whole milliseconds with an ms suffix.
 */
package com.lc.ibps.base.core.util.time;

import java.time.Duration;
import java.time.LocalDateTime;

/**
 * 耗时工具类
 *
 */
public class DurationUtil {

	/**
	 * 从开始时间到现在的耗时，如：12ms
	 * @param start
	 * @return
	 */
	public static String createStr(LocalDateTime start) {
		// toMillis truncates, so 12.7 ms of elapsed time prints 12ms.
		return Duration.between(start, LocalDateTime.now()).toMillis() + "ms";
	}
}
