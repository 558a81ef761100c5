/*
 * Hands out executor services, preferring Spring beans over building new pools. The
 * createFixedExecutorService overloads fill in defaults and end in the three-argument version:
 * prefix "ExecutorServiceFactory-DefaultThread-", 30 seconds keep-alive, and a size taken from
 * CalculateThreadSizeUtil when a strategy is given. The shared lookup tries
 * dynamicThreadPoolExecutorDefault and then fixedThreadPoolExecutorDefault; the create methods
 * only try the dynamic bean before building a pool of their own.
 */
package com.lc.ibps.base.framework.executor;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.executor.CustomThreadPoolExecutor;

import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.springframework.scheduling.concurrent.CustomizableThreadFactory;

/**
 * 线程服务工厂
 * 
 */
public class ExecutorServiceFactory {

	/**
	 * 提供公共的线程池服务
	 * 
	 * @param size                          线程数量
	 * @param executorServiceCreateFunction 默认线程服务不存在时，可通过该函数创建
	 * @return
	 */
	public static ExecutorService getSharedExecutorService(int size,
			Function<Integer, ExecutorService> executorServiceCreateFunction) {
		// Uses the shared pool from getDefaultSharedExecutorService when one is found, and
		// otherwise the executor produced by the given function for this size.
		return Optional.ofNullable(getDefaultSharedExecutorService())
				.orElse(executorServiceCreateFunction.apply(size));
	}

	/**
	 * 获取默认线程池
	 * 
	 * @return
	 */
	public static ExecutorService getDefaultSharedExecutorService() {
		ExecutorService threadPoolExecutor = AppUtil.getBean("dynamicThreadPoolExecutorDefault");
		// Falls through to the fixed-pool bean when the dynamic pool bean is absent or empty.
		if (BeanUtils.isNotEmpty(threadPoolExecutor)) {
			return threadPoolExecutor;
		}
		return AppUtil.getBean("fixedThreadPoolExecutorDefault");
	}

	public static ExecutorService createFixedExecutorService(ICalculateThreadSize calculateThreadSize) {
		return createFixedExecutorService(CalculateThreadSizeUtil.calculate(calculateThreadSize));
	}

	public static ExecutorService createFixedExecutorService(int threadSize) {
		return createFixedExecutorService(ExecutorServiceFactory.class.getSimpleName() + "-DefaultThread-", threadSize,
				30);
	}

	public static ExecutorService createFixedExecutorService(ICalculateThreadSize calculateThreadSize,
			long keepAliveSeconds) {
		return createFixedExecutorService(CalculateThreadSizeUtil.calculate(calculateThreadSize), keepAliveSeconds);
	}

	public static ExecutorService createFixedExecutorService(int threadSize, long keepAliveSeconds) {
		return createFixedExecutorService(ExecutorServiceFactory.class.getSimpleName() + "-DefaultThread-", threadSize,
				keepAliveSeconds);
	}

	public static ExecutorService createFixedExecutorService(String threadNamePrefix,
			ICalculateThreadSize calculateThreadSize, long keepAliveSeconds) {
		return createFixedExecutorService(threadNamePrefix, CalculateThreadSizeUtil.calculate(calculateThreadSize),
				keepAliveSeconds);
	}

	/**
	 * 创建固定大小的线程池
	 * 
	 * @param threadSize       线程大小
	 * @param keepAliveSeconds 线程存活时间，单位秒
	 * @return
	 */
	public static ExecutorService createFixedExecutorService(String threadNamePrefix, int threadSize,
			long keepAliveSeconds) {
		// 优先使用默认动态线程池
		ExecutorService threadPoolExecutor = AppUtil.getBean("dynamicThreadPoolExecutorDefault");
		// When the dynamic bean is present it is returned as-is, and threadSize, threadNamePrefix
		// and keepAliveSeconds are ignored.
		if (BeanUtils.isNotEmpty(threadPoolExecutor)) {
			return threadPoolExecutor;
		}
		// Core size 0 with a SynchronousQueue means threads are created per task up to threadSize
		// and idle ones end after keepAliveSeconds. The default rejection policy throws once all
		// threadSize threads are busy; for example, a size of 4 rejects a fifth concurrent task.
		return CustomThreadPoolExecutor.create(new ThreadPoolExecutor(0, threadSize, keepAliveSeconds, TimeUnit.SECONDS,
				new SynchronousQueue<Runnable>(), new CustomizableThreadFactory(threadNamePrefix)));
	}
}
