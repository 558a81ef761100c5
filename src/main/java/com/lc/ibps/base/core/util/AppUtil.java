/*
 * Keeps the Spring ApplicationContext in a static field when Spring calls setApplicationContext on
 * this component. Static helpers use it to look up beans, read environment properties, the
 * application name and the server port, and report the local host address. Every helper except
 * getApplicationClientIp reads that field, so calling one before the component is initialized
 * throws NullPointerException.
 */
package com.lc.ibps.base.core.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 持有Spring上下文，供静态方式获取Bean和配置
 *
 */
@Component("appUtil")
public class AppUtil implements ApplicationContextAware {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	/**
	 * 按名称获取Bean，不存在时返回null
	 * @param name
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getBean(String name) {
		return context.containsBean(name) ? (T) context.getBean(name) : null;
	}

	/**
	 * 按类型获取Bean，不存在时返回null
	 * @param clazz
	 * @return
	 */
	public static <T> T getBean(Class<T> clazz) {
		// getIfAvailable returns null when no bean of the type exists, and throws when several
		// candidates exist without a primary one.
		return context.getBeanProvider(clazz).getIfAvailable();
	}

	public static String getProperty(String key, String defaultValue) {
		return context.getEnvironment().getProperty(key, defaultValue);
	}

	public static <T> T getProperty(String key, Class<T> type, T defaultValue) {
		return context.getEnvironment().getProperty(key, type, defaultValue);
	}

	public static String getApplicationName() {
		return context.getEnvironment().getProperty("spring.application.name");
	}

	/**
	 * 本机的IP地址
	 * @return
	 */
	public static String getApplicationClientIp() {
		try {
			// Returns the address that the local host name resolves to; an unresolvable host name
			// is rethrown unchecked.
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Integer getServerPort() {
		// Falls back to 8080 when server.port is not set.
		return getProperty("server.port", Integer.class, 8080);
	}
}
