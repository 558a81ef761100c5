/*
 * Unit of work for DisruptorEngine: a function, its input, and an MDC snapshot that is installed
 * on the consumer thread while the function runs.
 */
package com.lc.ibps.base.disruptor.model;

import java.util.Map;
import java.util.function.Function;

/**
 * Disruptor中执行的任务
 *
 */
public class DisruptorModel<T> {

	/**
	 * 执行时使用的MDC
	 */
	private Map<String, String> context;
	/**
	 * The Void result is discarded by DisruptorEngine, so the function can only return null.
	 */
	private Function<T, Void> execution;
	private T executionInput;

	public Map<String, String> getContext() {
		return context;
	}

	public void setContext(Map<String, String> context) {
		this.context = context;
	}

	public Function<T, Void> getExecution() {
		return execution;
	}

	public void setExecution(Function<T, Void> execution) {
		this.execution = execution;
	}

	public T getExecutionInput() {
		return executionInput;
	}

	public void setExecutionInput(T executionInput) {
		this.executionInput = executionInput;
	}
}
