/*
 * Enables dynamic thread pools with a one-thread default pool. It checks that the factory hands
 * out that pool, that MDC values left by one task are gone for the next task on the same thread,
 * and that the hystrix pool runs tasks.
 */
package com.lc.ibps.base.framework.executor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import org.junit.jupiter.api.Test;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.annotation.DirtiesContext;

/**
 * coreSize and maximumSize of 1 force both submissions onto the same worker thread, which the MDC
 * check depends on.
 */
@SpringBootTest(properties = { "spring.dynamic.thread-pool.enable=true",
		"spring.dynamic.thread-pool.tp-default-enable=true", "spring.dynamic.thread-pool.hystrix-enable=true",
		"com.lc.ibps.threadpool.default.coreSize=1", "com.lc.ibps.threadpool.default.maximumSize=1" })
@DirtiesContext
class DynamicThreadPoolConfigTest {

	@Autowired
	@Qualifier("dynamicThreadPoolExecutorDefault")
	private ExecutorService dynamicDefault;

	@Autowired
	@Qualifier("hystrixDynamicThreadPoolExecutor")
	private ExecutorService hystrix;

	@Test
	void dynamicPoolsServeTasksAndClearContext() throws Exception {
		assertSame(dynamicDefault, ExecutorServiceFactory.getDefaultSharedExecutorService());
		// Even a request for 8 threads gets the shared dynamic default pool back.
		assertSame(dynamicDefault, ExecutorServiceFactory.createFixedExecutorService(8));

		// The first task leaves traceId in the worker's MDC on purpose.
		dynamicDefault.submit(() -> MDC.put("traceId", "left-behind")).get();
		// 单线程的池：等待线程回到队列后再提交，读取同一线程的MDC
		Future<String> probe = null;
		// A rejected submission is retried after a yield instead of failing the test.
		while (probe == null) {
			try {
				probe = dynamicDefault.submit(() -> MDC.get("traceId"));
			} catch (RejectedExecutionException e) {
				Thread.yield();
			}
		}
		// A null value proves the worker's MDC was cleared between the two tasks.
		assertNull(probe.get());
		assertEquals("ran", hystrix.submit(() -> "ran").get());
	}
}
