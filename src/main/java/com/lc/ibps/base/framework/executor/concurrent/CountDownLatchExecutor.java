/*
 * Wraps caller tasks so that a shared CountDownLatch and an error Semaphore coordinate them, and
 * stores each wrapper in the inherited tasks map under its name. Count-down tasks lower the latch
 * when they finish, whether they succeed or fail. Await tasks block until the latch reaches zero,
 * and they skip their work if the semaphore holds any permit, meaning an earlier task failed. Each
 * wrapper is built on the adding thread, so it captures that thread's request attributes, MDC map
 * and context value, and TtlCallable carries transmittable thread-locals to the pool thread. The
 * latch count must equal the number of count-down tasks, and the semaphore must start with zero
 * permits, or await tasks block or skip.
 */
package com.lc.ibps.base.framework.executor.concurrent;

import com.alibaba.ttl.TtlCallable;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.context.CurrentContext;
import com.lc.ibps.base.core.exception.Assert;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.framework.executor.MultiTaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Semaphore;
import java.util.function.Function;

import org.springframework.web.context.request.RequestContextHolder;

/**
 * CountDownLatch 并发执行器
 *
 */
public class CountDownLatchExecutor extends MultiTaskExecutor {

	/**
	 * Names of tasks added through addAwaitTask, kept in the order they were added.
	 */
	private List<String> awaitTaskNames = new ArrayList<>();

	private CountDownLatch countDownLatch;
	private Semaphore errorSemaphore;
	
	/**
	 * Hidden so that a latch and a semaphore must always be supplied through the public
	 * constructors.
	 */
	@SuppressWarnings("unused")
	private CountDownLatchExecutor() {
	}

	/**
	 * 针对需要自定义线程池的需求
	 * 
	 * @param latch
	 * @param errorSemaphore
	 * @param executorService
	 */
	public CountDownLatchExecutor(CountDownLatch latch, Semaphore errorSemaphore, ExecutorService executorService) {
		this(CountDownLatchExecutor.class.getSimpleName(), latch, errorSemaphore, executorService);
	}
	
	public CountDownLatchExecutor(String name, CountDownLatch latch, Semaphore errorSemaphore) {
		// Leaves executorService null, so no custom pool is set here.
		this(name, latch, errorSemaphore, null);
	}

	public CountDownLatchExecutor(CountDownLatch latch, Semaphore errorSemaphore) {
		this(CountDownLatchExecutor.class.getSimpleName(), latch, errorSemaphore, null);
	}
	
	public CountDownLatchExecutor(String name, CountDownLatch latch, Semaphore errorSemaphore, ExecutorService executorService) {
		this.name = name;
		this.countDownLatch = latch;
		this.errorSemaphore = errorSemaphore;
		this.executorService = executorService;
	}

	/**
	 * The generic entry point always uses count-down mode, so tasks added this way never wait on
	 * the latch.
	 */
	@Override
	public void addTask(String taskName, Callable<?> task, Function<Void, Void> cleaner) {
		addCountDownTask(taskName, task, cleaner);
	}

	/**
	 * 添加等待的任务，等待计数结束后执行；假如之前的任务发生异常，则不再执行
	 * @param taskName
	 * @param task
	 * @param cleaner
	 */
	public void addAwaitTask(String taskName, Callable<?> task, Function<Void, Void> cleaner) {
		// Validation happens before any context is captured or any state changes, so a rejected
		// task leaves the name list and task map untouched.
		assertTaskName(taskName);
		Assert.notNull(task, StateEnum.ERROR_PARAMETER_TASK_REQUIRED.getText(), StateEnum.ERROR_PARAMETER_TASK_REQUIRED.getCode());
		// 获取当前上下文
		CurrentContext currentContext = AppUtil.getBean(CurrentContext.class);
		// The name is recorded before the wrapper is built, so it is kept even if building the
		// wrapper throws.
		awaitTaskNames.add(taskName);
		// The latch and semaphore given to the constructor are shared by every wrapper this
		// executor creates, which is what links await tasks to count-down tasks.
		tasks.put(taskName, TtlCallable.get(new CountDownLatchWrappedCallable<>(
				CountDownLatchWrappedCallable.CALL_TYPE_AWAIT, 
				countDownLatch, 
				errorSemaphore, 
				task, 
				RequestContextHolder.getRequestAttributes(), 
				LogUtil.getMDC(),
				currentContext.getContextVo(),
				currentContext, 
				cleaner))
		);
	}	
	
	/**
	 * 添加计数并发的任务，目标是，执行结束进行累计计数，但是假如发生了异常，后续的任务还会继续执行。
	 * @param taskName
	 * @param task
	 * @param cleaner
	 */
	public void addCountDownTask(String taskName, Callable<?> task, Function<Void, Void> cleaner) {
		assertTaskName(taskName);
		Assert.notNull(task, StateEnum.ERROR_PARAMETER_TASK_REQUIRED.getText(), StateEnum.ERROR_PARAMETER_TASK_REQUIRED.getCode());
		// 获取当前上下文
		CurrentContext currentContext = AppUtil.getBean(CurrentContext.class);
		// Same capture as for await tasks, but in down mode, so the wrapper counts the latch down
		// in its finally block instead of waiting.
		tasks.put(taskName, TtlCallable.get(new CountDownLatchWrappedCallable<>(
			CountDownLatchWrappedCallable.CALL_TYPE_DOWN,
			countDownLatch, 
			errorSemaphore, 
			task, 
			RequestContextHolder.getRequestAttributes(), 
			LogUtil.getMDC(),
			currentContext.getContextVo(),
			currentContext, 
			cleaner))
		);
	}
}
