/*
 * Runs one target callable on a pool thread under a shared CountDownLatch and Semaphore protocol.
 * In await mode it first blocks on the latch, then returns null without running the target if the
 * semaphore has any permit. In down mode it runs the target and counts the latch down afterwards,
 * whether the target succeeds or fails. Any exception releases one permit and is rethrown wrapped
 * in BaseException. Before the target runs it installs the captured MDC, request attributes and
 * context value, and afterwards it either calls the cleaner or resets that thread state itself.
 */
package com.lc.ibps.base.framework.executor.concurrent;

import com.lc.ibps.api.base.context.CurrentContext;
import com.lc.ibps.api.base.entity.ContextBaseModelVo;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.ThreadContextUtil;
import com.lc.ibps.base.saas.context.TenantContext;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * 基于{@link CountDownLatch}的并发线程的包装类<br/>
 * 用于任务包装处理<br/>
 * 主要是两种方式：<br/>
 * 1、等待法<br/>
 * 通过{@link CountDownLatch#await()}阻塞等待计数结束，假如之前的任务发生过异常，则不再执行。<br/>
 * 
 * 2、计数法<br/>
 * 执行结束后通过{@link CountDownLatch#countDown()}进行计数。<br/>
 * 
 * 任务发生异常时，通过{@link Semaphore}进行异常计数。<br/>
 * 
 *
 */
public class CountDownLatchWrappedCallable<T> implements Callable<T> {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(CountDownLatchWrappedCallable.class);
	
	public final static String CALL_TYPE_DOWN = "down";
	public final static String CALL_TYPE_AWAIT = "await";
	
	/**
	 * 1、等待法断流<br/>
	 * 2、计数法保流<br/>
	 */
	private String callType = CALL_TYPE_DOWN;
	
	private final CountDownLatch countDownLatch;
	private final Semaphore errorSemaphore;
	private final Callable<T> target;
	private final RequestAttributes requestAttributes;
	private final Map<String, String> contextMap;
	private final ContextBaseModelVo contextVo;
	private final CurrentContext currentContext;
	
	private final Function<Void, Void> cleaner;

	public CountDownLatchWrappedCallable(
			String callType,
			CountDownLatch countDownLatch, 
			Semaphore errorSemaphore, 
			Callable<T> target, 
			RequestAttributes requestAttributes,
			Map<String, String> contextMap,
			ContextBaseModelVo contextVo,
			CurrentContext currentContext,
			Function<Void, Void> cleaner) {
		super();
		this.callType = callType;
		this.countDownLatch = countDownLatch;
		this.errorSemaphore = errorSemaphore;
		this.target = target;
		this.requestAttributes = requestAttributes;
		this.contextMap = contextMap;
		this.contextVo = contextVo;
		this.currentContext = currentContext;
		this.cleaner = cleaner;
	}

	@Override
	public T call() throws Exception {
		try {
			boolean next = true;
			// If the wait is interrupted, the InterruptedException reaches the catch block, so it
			// also releases an error permit.
			if(CALL_TYPE_AWAIT.equalsIgnoreCase(callType)) {
				next = beforeAction();
			}
			
			// A skipped await task returns null without releasing a permit, yet the finally block
			// still runs its cleaner or reset.
			if(!next) {
				LOGGER.error("Before thread has exception!");
				return null;
			}
			
			// Context is installed only after the wait, and only when the target will actually
			// run.
			LogUtil.setMDC(contextMap);
			RequestContextHolder.setRequestAttributes(requestAttributes);
			if (BeanUtils.isNotEmpty(currentContext)) {
				currentContext.setContextVo(contextVo);
			}
			return target.call();
		} catch (Exception e) {
			// 异常计数进行累计
			errorSemaphore.release();
			// The permit released just above is what later await tasks see through
			// availablePermits, so a single failure makes every await task that passes the latch
			// afterwards skip.
			throw new BaseException(e);
		} finally {
			// Counting down in finally means a failed task still lowers the latch, so waiting
			// tasks are never left blocked by it; await tasks never count down.
			if(CALL_TYPE_DOWN.equalsIgnoreCase(callType)) {
				afterAction();
			}
			// A supplied cleaner replaces the default reset entirely, so it must clear any thread
			// state it needs cleared itself.
			if(Objects.nonNull(cleaner)) {
				cleaner.apply(null);
			} else {
				RequestContextHolder.resetRequestAttributes();
				TenantContext.clear();
				// ThreadContextUtil is cleared only when a context object was captured.
				if (BeanUtils.isNotEmpty(currentContext)) {
					currentContext.cleanAll();
					ThreadContextUtil.cleanAll();
				}
			}
		}
	}

	/**
	 * 线程执行初始化之前必须等待其他线程执行结束
	 * @throws InterruptedException
	 */
	private boolean beforeAction() throws InterruptedException {
		// Waits without a timeout: with a latch of 3 and three down tasks, this returns after the
		// third one finishes, and even one permit then means skip.
		countDownLatch.await();//阻塞直到计数为0
		// 已有任务发生异常，则不再执行
		if (errorSemaphore.availablePermits() != 0) {
			return false;
		}
		return true;
	}

	private void afterAction() {
		countDownLatch.countDown();
	}
}
