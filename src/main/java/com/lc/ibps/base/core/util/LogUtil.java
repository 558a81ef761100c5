/*
 * Takes a snapshot of the SLF4J MDC and restores it, so a logging context can be carried to
 * another thread.
 */
package com.lc.ibps.base.core.util;

import java.util.Map;

import org.slf4j.MDC;

/**
 * 日志MDC工具类
 *
 */
public class LogUtil {

	public static Map<String, String> getMDC() {
		return MDC.getCopyOfContextMap();
	}

	/**
	 * null clears the MDC instead of being passed to setContextMap.
	 */
	public static void setMDC(Map<String, String> contextMap) {
		if (contextMap == null) {
			MDC.clear();
		} else {
			MDC.setContextMap(contextMap);
		}
	}
}
