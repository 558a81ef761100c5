/*
 * Supplies a thread-pool size by returning CalculateThreadSizeUtil.maxThreadSize() directly, with
 * no adjustment of its own.
 */
package com.lc.ibps.base.framework.executor.impl;

import com.lc.ibps.base.framework.executor.CalculateThreadSizeUtil;
import com.lc.ibps.base.framework.executor.ICalculateThreadSize;

public class DefaultCalculateThreadSize implements ICalculateThreadSize {

	@Override
	public int calculate() {
		return CalculateThreadSizeUtil.maxThreadSize();
	}
}
