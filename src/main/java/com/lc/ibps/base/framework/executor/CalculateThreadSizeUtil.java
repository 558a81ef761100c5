/*
 * Supplies thread-count settings from application properties and resolves a thread size from an
 * ICalculateThreadSize strategy. When no strategy is given, DefaultCalculateThreadSize is used.
 */
package com.lc.ibps.base.framework.executor;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.executor.impl.DefaultCalculateThreadSize;

import java.util.Optional;

/**
 * 线程数量计算工具类
 * 
 */
public class CalculateThreadSizeUtil {

	/**
	 * 默认的线程大小计算替换规则
	 * 
	 * @return
	 */
	public static ICalculateThreadSize createDefault() {
		return new DefaultCalculateThreadSize();
	}

	/**
	 * 允许的最大线程数
	 * 
	 * @return
	 */
	public static int maxThreadSize() {
		// Falls back to 256 when com.lc.thread.size.max is not set.
		return AppUtil.getProperty("com.lc.thread.size.max", Integer.class, 256);
	}

	/**
	 * 每个线程要处理的工作量
	 * 
	 * @return
	 */
	public static int threadWorkCount() {
		// Falls back to 3 when com.lc.thread.work.count is not set.
		return AppUtil.getProperty("com.lc.thread.work.count", Integer.class, 3);
	}

	/**
	 * 计算线程大小
	 * 
	 * @param calculateThreadSize
	 * @return
	 */
	public static int calculate(ICalculateThreadSize calculateThreadSize) {
		// A null strategy is replaced by a new default one, so the method always returns a size.
		return Optional.ofNullable(calculateThreadSize).orElse(createDefault()).calculate();
	}
}
