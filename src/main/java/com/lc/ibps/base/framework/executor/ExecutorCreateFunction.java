/*
 * Function that builds an executor through ExecutorServiceFactory, sized by a
 * CalculateThreadSizeImpl made from the size given at construction. It is Serializable so it can
 * be held where a serializable factory function is needed.
 */
package com.lc.ibps.base.framework.executor;

import com.lc.ibps.base.framework.executor.impl.CalculateThreadSizeImpl;

import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;

/**
 * 提供一个参数构造器
 * 
 */
public class ExecutorCreateFunction implements Function<Integer, ExecutorService>, Serializable {

	private static final long serialVersionUID = -7308662483707853334L;

	private final int size;

	public ExecutorCreateFunction(int size) {
		this.size = size;
	}

	@Override
	public ExecutorService apply(Integer t) {
		// The thread count comes from the stored size, not from the argument.
		return ExecutorServiceFactory.createFixedExecutorService(new CalculateThreadSizeImpl(size));
	}
}
