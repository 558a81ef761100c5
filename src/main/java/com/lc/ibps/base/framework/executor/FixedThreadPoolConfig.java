/*
 * Registers a Spring bean named fixedThreadPoolExecutorDefault: a ThreadPoolExecutor whose core
 * size, maximum size and keep-alive time come from properties (defaulting to 32, 1024 and 360000),
 * whose threads are named after the application, and which is passed through
 * CustomThreadPoolExecutor.create before being exposed.
 */
package com.lc.ibps.base.framework.executor;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.executor.CustomThreadPoolExecutor;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.CustomizableThreadFactory;

@Configuration
public class FixedThreadPoolConfig {
	private static Logger LOGGER = LoggerFactory.getLogger(FixedThreadPoolConfig.class);

	@Value("${spring.application.name}")
	private String applicationName;

	@Value("${com.lc.ibps.threadpool.default.core-size:32}")
	private int defaultCoreSize;

	@Value("${com.lc.ibps.threadpool.default.maximum-size:1024}")
	private int defaultMaximumSize;

	/**
	 * The value is read as milliseconds because the pool is built with TimeUnit.MILLISECONDS, so
	 * the default 360000 is six minutes.
	 */
	@Value("${com.lc.ibps.threadpool.default.keep-alive-time:360000}")
	private long defaultKeepAliveTime;

	/**
	 * 线程池配置的默认线程池
	 * 
	 * @return
	 */
	@Bean(value = "fixedThreadPoolExecutorDefault")
	public ThreadPoolExecutor fixedThreadPoolExecutorDefault() {
		// The id joins the fixed prefix with the application name, so pools of different
		// applications get distinct thread names.
		String threadPoolId = StringUtil.build("executor-service-thread-pool-default-", applicationName);
	
		if(LOGGER.isDebugEnabled()) {	
			LOGGER.debug("Creating threadPoolId => {}", threadPoolId);
		}
		
        // The id is the thread name prefix. With a SynchronousQueue no task is queued, so each
        // submission beyond the idle threads starts a new thread up to the maximum. Past that
        // limit the default AbortPolicy rejects the task.
        ThreadFactory threadFactory = new CustomizableThreadFactory(threadPoolId);
        
        // 普通的固定大小的线程池配置
        return CustomThreadPoolExecutor.create(new ThreadPoolExecutor(
       		defaultCoreSize, 
       		defaultMaximumSize, 
       		defaultKeepAliveTime, 
       		TimeUnit.MILLISECONDS,
       		new SynchronousQueue<>(), 
       		threadFactory));
	}
}
