/*
 * Finds an IDataLogger provider by exact class name among the providers listed by ServiceLoader.
 */
package com.lc.ibps.base.framework.data.logger.spi;

import java.util.ServiceLoader;

/**
 * 通过SPI加载数据日志记录器
 *
 */
public class SpiDataLoggerUtil {

	/**
	 * 加载指定类名的{@link IDataLogger}实现
	 * @param className
	 * @return
	 */
	public static IDataLogger loadByClassName(String className) {
		// Each call builds a new ServiceLoader, so providers are instantiated again on every
		// lookup; when no name matches, the method throws.
		for (IDataLogger dataLogger : ServiceLoader.load(IDataLogger.class)) {
			if (dataLogger.getClass().getName().equals(className)) {
				return dataLogger;
			}
		}
		throw new IllegalArgumentException("No IDataLogger provider named " + className);
	}
}
