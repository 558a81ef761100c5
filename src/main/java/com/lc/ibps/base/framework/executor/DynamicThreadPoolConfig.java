/*
 * Declares up to two hippo4j dynamic thread pools, and only when spring.dynamic.thread-pool.enable
 * is true. Each bean also needs its own flag: hystrix-enable or tp-default-enable. Both are built
 * the same way, with pool sizes and keep-alive read from properties. Each wraps every task so that
 * CustomThreadPoolExecutor.clear() runs after it, and the finished pool is passed through
 * CustomThreadPoolExecutor.create. ExecutorServiceFactory looks up the
 * dynamicThreadPoolExecutorDefault bean by name, so disabling it changes which pool that factory
 * hands out.
 */
package com.lc.ibps.base.framework.executor;

import cn.hippo4j.core.executor.DynamicThreadPool;
import cn.hippo4j.core.executor.support.ThreadPoolBuilder;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.executor.CustomThreadPoolExecutor;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnProperty(prefix = "spring.dynamic.thread-pool", name = "enable", havingValue = "true", matchIfMissing = false)
public class DynamicThreadPoolConfig {
	private static Logger LOGGER = LoggerFactory.getLogger(DynamicThreadPoolConfig.class);

	@Value("${spring.application.name}")
	private String applicationName;

	@Value("${hystrix.threadpool.default.coreSize:128}")
	private int hystrixCoreSize;

	@Value("${hystrix.threadpool.default.maximumSize:256}")
	private int hystrixMaximumSize;

	/**
	 * Milliseconds, as passed to keepAliveTime below; the default of 360000 is six minutes.
	 */
	@Value("${hystrix.threadpool.default.keepAliveTime:360000}")
	private long hystrixKeepAliveTime;

	@Value("${com.lc.ibps.threadpool.default.coreSize:32}")
	private int defaultCoreSize;

	@Value("${com.lc.ibps.threadpool.default.maximumSize:1024}")
	private int defaultMaximumSize;

	@Value("${com.lc.ibps.threadpool.default.keep-alive-time:360000}")
	private long defaultKeepAliveTime;

	/**
	 * hystrix 动态线程池
	 * 
	 * @return
	 */
	@Bean(value = "hystrixDynamicThreadPoolExecutor")
	@DynamicThreadPool
	@ConditionalOnProperty(prefix = "spring.dynamic.thread-pool", name = "hystrix-enable", havingValue = "true", matchIfMissing = false)
	public ThreadPoolExecutor hystrixDynamicThreadPoolExecutor() {
		// The pool id and the thread-name prefix are both built from this prefix and
		// spring.application.name, so pools from different applications are told apart.
		String threadPoolId = StringUtil.build("hystrix-thread-pool-", applicationName);

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("Creating threadPoolId => {}", threadPoolId);
		}
		
		ThreadPoolExecutor dynamicExecutor = ThreadPoolBuilder.builder()
                .threadFactory(threadPoolId)
                .threadPoolId(threadPoolId)
                .corePoolSize(hystrixCoreSize)
                .maxPoolNum(hystrixMaximumSize)
                .workQueue(new SynchronousQueue<>())
                .rejected(new ThreadPoolExecutor.AbortPolicy())
                .keepAliveTime(hystrixKeepAliveTime, TimeUnit.MILLISECONDS)
                .awaitTerminationMillis(5000L)
                .taskDecorator(task -> {
                    // Runs clear() in finally, even when the task throws, so per-thread state from
                    // one task is not seen by the next task on the same pooled thread.
                    return () -> {
						try {
							task.run();
						} finally {
							CustomThreadPoolExecutor.clear();
						}
                    };
                }).dynamicPool()
                .build();

		return CustomThreadPoolExecutor.create(dynamicExecutor);
	}

	/**
	 * 动态线程池配置的默认线程池
	 * 
	 * @return
	 */
	@Bean(value = "dynamicThreadPoolExecutorDefault")
	@DynamicThreadPool
	@ConditionalOnProperty(prefix = "spring.dynamic.thread-pool", name = "tp-default-enable", havingValue = "true", matchIfMissing = false)
	public ThreadPoolExecutor dynamicThreadPoolExecutorDefault() {
		// Uses the same name that ExecutorServiceFactory looks up first, so when this bean exists
		// it replaces every pool the factory would otherwise build.
		String threadPoolId = StringUtil.build("executor-service-factory-thread-pool-default-", applicationName);

		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("Creating threadPoolId => {}", threadPoolId);
		}
		
		ThreadPoolExecutor dynamicExecutor = ThreadPoolBuilder.builder()
	                .threadFactory(threadPoolId)
	                .threadPoolId(threadPoolId)
	                .corePoolSize(defaultCoreSize)
	                .maxPoolNum(defaultMaximumSize)
	                .workQueue(new SynchronousQueue<>())
	                .rejected(new ThreadPoolExecutor.AbortPolicy())
	                .keepAliveTime(defaultKeepAliveTime, TimeUnit.MILLISECONDS)
					.awaitTerminationMillis(5000L)
	                .taskDecorator(task -> {
	                    return () -> {
							try {
								task.run();
							} finally {
								CustomThreadPoolExecutor.clear();
							}
	                    };
	                }).dynamicPool()
	                .build();

		return CustomThreadPoolExecutor.create(dynamicExecutor);
	}
}
