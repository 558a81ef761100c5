/*
 * Thread pool that copies the sizes, keep-alive, queue, thread factory and rejection handler of a
 * given pool. After every task it clears the worker thread's tenant id, thread context map, MDC
 * and request attributes.
 */
package com.lc.ibps.base.executor;

import com.lc.ibps.base.core.util.ThreadContextUtil;
import com.lc.ibps.base.saas.context.TenantContext;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.MDC;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * 每个任务执行后清理线程上下文的线程池
 *
 */
public class CustomThreadPoolExecutor extends ThreadPoolExecutor {

	private CustomThreadPoolExecutor(ThreadPoolExecutor executor) {
		// Keep-alive is read and passed in nanoseconds, so no precision is lost in conversion.
		super(executor.getCorePoolSize(), executor.getMaximumPoolSize(),
				executor.getKeepAliveTime(TimeUnit.NANOSECONDS), TimeUnit.NANOSECONDS, executor.getQueue(),
				executor.getThreadFactory(), executor.getRejectedExecutionHandler());
	}

	/**
	 * 按给定线程池的参数创建
	 * @param executor
	 * @return
	 */
	public static ThreadPoolExecutor create(ThreadPoolExecutor executor) {
		return new CustomThreadPoolExecutor(executor);
	}

	/**
	 * 清理当前线程的上下文
	 */
	public static void clear() {
		TenantContext.clear();
		ThreadContextUtil.cleanAll();
		MDC.clear();
		RequestContextHolder.resetRequestAttributes();
	}

	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		// ThreadPoolExecutor calls this on the worker thread even when the task threw, so these
		// four contexts set by one task do not reach the next.
		clear();
	}
}
