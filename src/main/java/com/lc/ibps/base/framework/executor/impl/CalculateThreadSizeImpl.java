/*
 * Computes how many threads a given amount of work needs by rounding size divided by the
 * per-thread work count upward, then raising the result to at least the configured maximum thread
 * size.
 */
package com.lc.ibps.base.framework.executor.impl;

import com.lc.ibps.base.framework.executor.CalculateThreadSizeUtil;
import com.lc.ibps.base.framework.executor.ICalculateThreadSize;

/**
 * 按每条线程处理的工作数量计算所需线程数，结果不小于最大线程数配置
 *
 */
public class CalculateThreadSizeImpl implements ICalculateThreadSize {
	private final int size;
	
	/**
	 * 传入一个指定数量
	 * @param size
	 */
	public CalculateThreadSizeImpl(int size) {
		this.size = size;
	}

	@Override
	public int calculate() {
		int workers = size / CalculateThreadSizeUtil.threadWorkCount(); 
		int remainder = size % CalculateThreadSizeUtil.threadWorkCount();
		// Example: size 25 with a work count of 10 gives 2 plus 1 for the remainder 5, which is 3;
		// with a maximum of 8 the method returns 8, and a size of 0 also returns the maximum.
		int calculateWorkers = workers + (remainder>0?1:0);
		return Math.max(calculateWorkers, CalculateThreadSizeUtil.maxThreadSize());
	}

}
