/*
 * Runs a set of named Callables concurrently and reads back their outcomes by name. addTask wraps
 * each task with the adding thread's request attributes, MDC, context and a cleaner, so the worker
 * thread sees that state. start submits every task once, to the given executor or the shared
 * default, and stores a FutureWrapper per name. The query methods all require start to have run,
 * and they look up wrappers by name. clearTask empties both maps and resets the started flag so
 * the same instance can be reused.
 */
package com.lc.ibps.base.framework.executor;

import com.alibaba.ttl.TtlCallable;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.context.CurrentContext;
import com.lc.ibps.base.core.exception.Assert;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.LogUtil;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import org.springframework.web.context.request.RequestContextHolder;

/**
 * 多个线程同时执行类
 * <p>
 * 限制： 
 * 1、不支持多线程调用
 * 2、记得清空数据
 * 
 */
@SuppressWarnings("unchecked")
public class MultiTaskExecutor {

	// 执行器名称
	protected String name = MultiTaskExecutor.class.getSimpleName();

	protected ExecutorService executorService;
	/**
	 * Keyed by task name in insertion order; adding an existing name replaces the earlier task.
	 */
	protected Map<String, Callable<?>> tasks = Collections.synchronizedMap(new LinkedHashMap<>());

	/**
	 * Filled only by start, with one wrapper per task name, in the same order as tasks.
	 */
	protected Map<String, FutureWrapper> futures = Collections.synchronizedMap(new LinkedHashMap<>());
	/**
	 * Ensures start submits the tasks only once per cycle.
	 */
	protected AtomicBoolean started = new AtomicBoolean(false);

	/**
	 * With no executor, getExecutorService falls back to the shared default one.
	 */
	public MultiTaskExecutor() {
	}

	public MultiTaskExecutor(ExecutorService executorService) {
		this(MultiTaskExecutor.class.getSimpleName(), executorService);
	}

	public MultiTaskExecutor(String name) {
		this(name, null);
	}

	public MultiTaskExecutor(String name, ExecutorService executorService) {
		this.name = name;
		this.executorService = executorService;
	}

	/**
	 * 添加一个任务
	 * 
	 * @param taskName
	 * @param task
	 * @param cleaner
	 */
	public void addTask(String taskName, Callable<?> task, Function<Void, Void> cleaner) {
		assertTaskName(taskName);
		Assert.notNull(task, StateEnum.ERROR_PARAMETER_TASK_REQUIRED.getText(),
				StateEnum.ERROR_PARAMETER_TASK_REQUIRED.getCode());

		// Needs a CurrentContext bean in the application context at the time the task is added.
		CurrentContext currentContext = AppUtil.getBean(CurrentContext.class);

		// State is captured now, on the adding thread, not when the task runs. TtlCallable.get
		// also carries TransmittableThreadLocal values to the worker.
		tasks.put(taskName, TtlCallable
				.get(new WrappedCallable<>(task, RequestContextHolder.getRequestAttributes(), LogUtil.getMDC(),
						currentContext.getContextVo(), currentContext, cleaner)));
	}

	/**
	 * 清理所有任务，并重置开始状态
	 */
	public void clearTask() {
		this.tasks.clear();
		this.futures.clear();
		// A fresh false flag lets start run again for tasks added after the clear.
		this.started = new AtomicBoolean(false);
	}

	public boolean isEmpty() {
		return BeanUtils.isEmpty(tasks);
	}

	public boolean isNotEmpty() {
		return BeanUtils.isNotEmpty(tasks);
	}

	/**
	 * 获取指定任务的异常。
	 * 
	 * @param taskName
	 * @return
	 */
	public Throwable getCause(String taskName) {
		assertTaskName(taskName);
		assertStarted();

		FutureWrapper futureWrapper = findFutureWrapper(taskName);
		// A task that finished without failure yields null here.
		return futureWrapper.isOk() ? null : futureWrapper.getCause();
	}

	/**
	 * 获取指定任务的结果。如果抛异常，会先进行处理然后再返回。
	 * 
	 * @param taskName
	 * @return
	 */
	public <T> T getResult(String taskName) {
		assertTaskName(taskName);
		assertStarted();

		FutureWrapper futureWrapper = findFutureWrapper(taskName);
		// The cast is unchecked, so a mismatched T fails only at the caller's assignment.
		return (T) futureWrapper.safeGet();
	}

	/**
	 * 获取所有任务的结果。如果抛异常，会先进行处理然后再返回。
	 * 
	 * @return
	 */
	public Map<String, ?> getResults() {
		assertStarted();

		// Capacity equals the task count with load factor 1, so the map never resizes while
		// filling.
		Map<String, Object> results = new LinkedHashMap<>(futures.size(), 1);
		for (Map.Entry<String, FutureWrapper> entry : futures.entrySet()) {
			String taskName = entry.getKey();
			FutureWrapper futureWrapper = entry.getValue();
			results.put(taskName, futureWrapper.safeGet());
		}

		return results;
	}

	/**
	 * 判断是否所有线程都已处理完成。
	 * 
	 * @return
	 */
	public boolean isDone() {
		assertStarted();

		// Only checks completion, without blocking or looking at success. Failed or cancelled
		// tasks also count as done.
		return futures.values().stream().allMatch(f -> f.getFuture().isDone());
	}

	/**
	 * 判断指定的任务是否执行成功。
	 * 
	 * @param taskName
	 * @return
	 */
	public boolean isOk(String taskName) {
		assertTaskName(taskName);
		assertStarted();

		FutureWrapper futureWrapper = findFutureWrapper(taskName);
		return futureWrapper.isOk();
	}

	/**
	 * 开始执行所有任务。
	 */
	public void start() {
		// An empty task list returns without setting started, so later query calls fail
		// assertStarted.
		if (tasks.isEmpty()) {
			return;
		}

		// A second start without clearTask throws, even if new tasks were added meanwhile.
		if (!started.compareAndSet(false, true)) {
			throw new BaseException(StateEnum.ERROR_SYSTEM_TASK_HAS_STARTED.getCode(),
					String.format(StateEnum.ERROR_SYSTEM_TASK_HAS_STARTED.getText(), name), name);
		}

		ExecutorService workers = getExecutorService();

		for (Map.Entry<String, Callable<?>> entry : tasks.entrySet()) {
			String taskName = entry.getKey();
			Callable<?> task = entry.getValue();
			Future<?> future = workers.submit(task);
			// The wrapper is stored after submit, so a short task may already be running or
			// finished when it is recorded.
			futures.put(taskName, new FutureWrapper(taskName, future));
		}
	}

	public boolean waitForTasks() {
		assertStarted();

		// Goes through the wrappers in insertion order and stops at the first task that is not ok.
		return futures.values().stream().allMatch(f -> f.isOk());
	}

	protected String getName() {
		return name;
	}

	protected void setExecutorService(ExecutorService executorService) {
		this.executorService = executorService;
	}

	protected void setName(String name) {
		this.name = name;
	}

	protected void assertStarted() {
		Assert.isTrue(this.started.get(), StateEnum.ERROR_DOES_NOT_INVOKE_START_METHOD.getText(),
				StateEnum.ERROR_DOES_NOT_INVOKE_START_METHOD.getCode(), name);
	}

	protected void assertTaskName(String taskName) {
		Assert.notNull(taskName, StateEnum.ERROR_PARAMETER_TASKNAME_REQUIRED.getText(),
				StateEnum.ERROR_PARAMETER_TASKNAME_REQUIRED.getCode());
	}

	protected FutureWrapper findFutureWrapper(String taskName) {
		FutureWrapper futureWrapper = futures.get(taskName);
		if (futureWrapper == null) {
			// This happens, for example, for a misspelled name or for a task added after start.
			throw new IllegalArgumentException(taskName + " is not exist in " + name);
		}
		return futureWrapper;
	}

	/**
	 * 获取线程执行器。
	 * 
	 * @return
	 */
	protected ExecutorService getExecutorService() {
		// The fallback is resolved on each call and never stored in the field.
		return executorService != null ? executorService : ExecutorServiceFactory.getDefaultSharedExecutorService();
	}
}
