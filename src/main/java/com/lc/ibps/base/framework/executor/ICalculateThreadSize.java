/*
 * Contract for computing a thread count, returned as an int.
 */
package com.lc.ibps.base.framework.executor;

/**
 * 线程数量计算
 *
 */
public interface ICalculateThreadSize {

	int calculate();
}
