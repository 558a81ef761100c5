/*
 * Exercises MultiTaskExecutor and CountDownLatchExecutor, which run named tasks on a pool after
 * start and keep each task's result or failure under its name. It also covers the shared and sized
 * pools from ExecutorServiceFactory. Tasks must see the caller's MDC trace id, request attributes
 * and CurrentContext value, and pool threads must be left without them afterwards. Calls must go
 * addTask, start, then read results, and misuse raises BaseException carrying a StateEnum code.
 */
package com.lc.ibps.base.framework.executor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.context.CurrentContext;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.executor.CustomThreadPoolExecutor;
import com.lc.ibps.base.framework.executor.concurrent.CountDownLatchExecutor;
import com.lc.ibps.base.framework.executor.impl.CalculateThreadSizeImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

@SpringBootTest
@DirtiesContext
class MultiTaskExecutorTest {

	@Autowired
	private CurrentContext currentContext;

	@Autowired
	private ApplicationContext context;

	@AfterEach
	void clean() {
		// Resets CustomThreadPoolExecutor and the current context, so thread-bound state from one
		// test does not reach the next.
		CustomThreadPoolExecutor.clear();
		currentContext.cleanAll();
	}

	/**
	 * Takes a snapshot of the three thread-bound values that must travel to a task. Running it on
	 * the caller and inside a task lets the two be compared.
	 */
	private Object[] callerContextSeen() {
		return new Object[] { MDC.get("traceId"), RequestContextHolder.getRequestAttributes(),
				currentContext.getContextVo() };
	}

	@Test
	void runsNamedTasksWithCallerContext() {
		RequestAttributes attributes = mock(RequestAttributes.class);
		MDC.put("traceId", "t-1");
		RequestContextHolder.setRequestAttributes(attributes);
		currentContext.setCurrentAccessToken("token-1");
		// The caller's own snapshot is what the task is expected to see.
		Object[] expected = callerContextSeen();

		MultiTaskExecutor executor = new MultiTaskExecutor();
		executor.addTask("context", this::callerContextSeen, null);
		executor.addTask("fail", () -> {
			throw new IllegalStateException("boom");
		}, null);
		executor.start();

		// waitForTasks gives false because one task failed, yet isDone is true because every task
		// has ended.
		assertFalse(executor.waitForTasks());
		assertTrue(executor.isDone());
		assertArrayEquals(expected, executor.getResult("context"));
		// Results keep the order in which tasks were added. A failed task still has its key, with
		// a null value.
		assertEquals(Arrays.asList("context", "fail"), new ArrayList<>(executor.getResults().keySet()));
		assertNull(executor.getResults().get("fail"));
		assertFalse(executor.isOk("fail"));
		assertTrue(executor.isOk("context"));
		// The task's exception comes back wrapped in a BaseException, with the original exception
		// as its cause.
		Throwable cause = executor.getCause("fail");
		assertTrue(cause instanceof BaseException);
		assertTrue(cause.getCause() instanceof IllegalStateException);
	}

	@Test
	void workerThreadIsClearedAfterTask() throws Exception {
		// A pool with one thread makes the later submit run on the same worker that ran the task.
		ExecutorService single = CustomThreadPoolExecutor
				.create(new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>()));
		MDC.put("traceId", "t-2");
		RequestContextHolder.setRequestAttributes(mock(RequestAttributes.class));
		currentContext.setCurrentAccessToken("token-2");
		MultiTaskExecutor executor = new MultiTaskExecutor(single);
		executor.addTask("context", this::callerContextSeen, null);
		executor.start();

		// The task saw the caller's trace id t-2.
		assertEquals("t-2", ((Object[]) executor.getResult("context"))[0]);
		// An all-null array shows that the MDC, the request attributes and the context were
		// removed from the worker after the task.
		assertArrayEquals(new Object[3], single.submit(this::callerContextSeen).get());
		single.shutdown();
	}

	@Test
	void refusesMisuse() {
		// The name given here is expected to appear in the error message for a call made before
		// start.
		MultiTaskExecutor executor = new MultiTaskExecutor("checked");
		assertEquals(StateEnum.ERROR_PARAMETER_TASKNAME_REQUIRED.getCode(),
				assertThrows(BaseException.class, () -> executor.addTask(null, () -> 1, null)).getCode());
		assertEquals(StateEnum.ERROR_PARAMETER_TASK_REQUIRED.getCode(),
				assertThrows(BaseException.class, () -> executor.addTask("a", null, null)).getCode());
		executor.addTask("a", () -> 1, null);
		// Reading results before start fails with ERROR_DOES_NOT_INVOKE_START_METHOD.
		BaseException notStarted = assertThrows(BaseException.class, executor::getResults);
		assertEquals(StateEnum.ERROR_DOES_NOT_INVOKE_START_METHOD.getCode(), notStarted.getCode());
		assertTrue(notStarted.getMessage().contains("checked"));
		executor.start();
		// A second start without clearing is refused.
		assertEquals(StateEnum.ERROR_SYSTEM_TASK_HAS_STARTED.getCode(),
				assertThrows(BaseException.class, executor::start).getCode());

		// clearTask lets the executor be reused. Afterwards only b's result exists, and asking for
		// a throws IllegalArgumentException.
		executor.clearTask();
		executor.addTask("b", () -> 2, null);
		executor.start();
		assertEquals(Collections.singletonMap("b", 2), executor.getResults());
		assertThrows(IllegalArgumentException.class, () -> executor.getResult("a"));
	}

	@Test
	void awaitTaskRunsAfterCountDownTasksUnlessOneFailed() {
		List<String> work = Collections.synchronizedList(new ArrayList<>());
		// The latch count of 2 matches the two count-down tasks. The await task runs only after
		// both have counted down, so it copies two items.
		CountDownLatchExecutor executor = new CountDownLatchExecutor(new CountDownLatch(2), new Semaphore(0));
		executor.addAwaitTask("await", () -> new ArrayList<>(work), null);
		executor.addCountDownTask("one", () -> work.add("one"), null);
		executor.addCountDownTask("two", () -> work.add("two"), null);
		executor.start();
		assertEquals(2, ((List<?>) executor.getResult("await")).size());

		// If one count-down task fails, the await task does not run and its result is null, while
		// the other count-down task still finishes normally.
		CountDownLatchExecutor failing = new CountDownLatchExecutor(new CountDownLatch(2), new Semaphore(0));
		failing.addAwaitTask("await", () -> "ran", null);
		failing.addCountDownTask("fail", () -> {
			throw new IllegalStateException("boom");
		}, null);
		failing.addCountDownTask("two", () -> "two", null);
		failing.start();
		assertNull(failing.getResult("await"));
		assertFalse(failing.isOk("fail"));
		assertEquals("two", failing.getResult("two"));
	}

	@Test
	void factoryHandsOutSharedAndSizedPools() throws Exception {
		// With no dynamic pool enabled, the shared default is the fixedThreadPoolExecutorDefault
		// bean, and a shared request for 9 threads returns that same bean.
		Object fixedDefault = context.getBean("fixedThreadPoolExecutorDefault");
		assertSame(fixedDefault, ExecutorServiceFactory.getDefaultSharedExecutorService());
		assertSame(fixedDefault, ExecutorServiceFactory.getSharedExecutorService(9, new ExecutorCreateFunction(9)));

		// com.lc.thread.size.max=4, com.lc.thread.work.count=3
		ThreadPoolExecutor sized = (ThreadPoolExecutor) ExecutorServiceFactory
				.createFixedExecutorService("sized-", new CalculateThreadSizeImpl(30), 10);
		// An explicit size of 10 sets the maximum pool size to 10, and the prefix names its
		// threads. The default calculation and ExecutorCreateFunction(5) are both expected to give
		// 4, in line with the configured maximum of 4 even when 5 is asked for.
		assertEquals(10, sized.getMaximumPoolSize());
		assertTrue(sized.submit(() -> Thread.currentThread().getName()).get().startsWith("sized-"));
		assertEquals(4, ((ThreadPoolExecutor) ExecutorServiceFactory
				.createFixedExecutorService(CalculateThreadSizeUtil.createDefault())).getMaximumPoolSize());
		assertEquals(4, ((ThreadPoolExecutor) new ExecutorCreateFunction(5).apply(5)).getMaximumPoolSize());
		sized.shutdown();
	}
}
