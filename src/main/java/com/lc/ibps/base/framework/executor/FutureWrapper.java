/*
 * Pairs a task name with its Future and offers blocking ways to read the outcome: as a success
 * flag, as the thrown cause, or as the result with failures logged.
 */
package com.lc.ibps.base.framework.executor;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 任务结果的包装类
 *
 */
public class FutureWrapper {
	private static final Logger LOGGER = LoggerFactory.getLogger(FutureWrapper.class);

	private final String taskName;
	private final Future<?> future;

	public FutureWrapper(String taskName, Future<?> future) {
		this.taskName = taskName;
		this.future = future;
	}

	public Future<?> getFuture() {
		return future;
	}

	/**
	 * 等待任务结束，未抛异常时返回true
	 * @return
	 */
	public boolean isOk() {
		// Blocks as getCause does; an interrupted wait also counts as not ok.
		return getCause() == null;
	}

	/**
	 * 等待任务结束，返回任务抛出的异常
	 * @return
	 */
	public Throwable getCause() {
		try {
			future.get();
			return null;
		} catch (ExecutionException e) {
			// Unwraps ExecutionException so callers see the task's own exception.
			return e.getCause();
		} catch (InterruptedException e) {
			return e;
		}
	}

	/**
	 * 等待任务结束并返回结果；任务异常时记录日志并返回null
	 * @return
	 */
	public Object safeGet() {
		try {
			// CancellationException is not caught, so a cancelled future throws out of this
			// method.
			return future.get();
		} catch (InterruptedException | ExecutionException e) {
			LOGGER.error("Task {} failed.", taskName, e);
			return null;
		}
	}
}
