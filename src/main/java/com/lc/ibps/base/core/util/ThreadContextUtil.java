/*
 * Per-thread map of context values, created empty on first access; cleanAll drops the calling
 * thread's map.
 */
package com.lc.ibps.base.core.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 线程上下文变量
 *
 */
public class ThreadContextUtil {

	private static final ThreadLocal<Map<String, Object>> CONTEXT = ThreadLocal.withInitial(HashMap::new);

	public static void cleanAll() {
		CONTEXT.remove();
	}
}
