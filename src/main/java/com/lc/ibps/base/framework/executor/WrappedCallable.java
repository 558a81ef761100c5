/*
 * Runs a Callable on a worker thread with state captured elsewhere: the slf4j MDC map, Spring
 * request attributes and the platform context VO. They are installed before the target runs and
 * removed afterwards.
 */
package com.lc.ibps.base.framework.executor;

import com.lc.ibps.api.base.context.CurrentContext;
import com.lc.ibps.api.base.entity.ContextBaseModelVo;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.ThreadContextUtil;
import com.lc.ibps.base.saas.context.TenantContext;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.function.Function;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * 实现HttpRequest,slf4j的mdc,平台上下文当前用户信息透传实现本地，不需要显示的平台头信息
 */
public class WrappedCallable<T> implements Callable<T> {

	private final Callable<T> target;
	private final RequestAttributes requestAttributes;
	private final Map<String, String> contextMap;
	private final ContextBaseModelVo contextVo;
	private final CurrentContext currentContext;

	private final Function<Void, Void> cleaner;

	public WrappedCallable(Callable<T> target, RequestAttributes requestAttributes,
			Map<String, String> contextMap, ContextBaseModelVo contextVo, CurrentContext currentContext, Function<Void, Void> cleaner) {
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
			// Context is installed in this order before target.call(), so the target sees the
			// caller's MDC, request and user context.
			LogUtil.setMDC(contextMap);

			RequestContextHolder.setRequestAttributes(requestAttributes);
			currentContext.setContextVo(contextVo);

			return target.call();
		} catch (Exception e) {
			// Every exception from the target, checked or unchecked, reaches the caller wrapped in
			// a BaseException.
			throw new BaseException(e);
		} finally {
			// A supplied cleaner replaces the built-in cleanup entirely, so it must clear anything
			// that would otherwise leak to the next task on this pooled thread.
			if (Objects.nonNull(cleaner)) {
				cleaner.apply(null);
			} else {
				// The default cleanup also clears TenantContext and ThreadContextUtil, although
				// call() never sets them, so tenant or thread values left by the target are
				// removed too.
				currentContext.cleanAll();
				TenantContext.clear();
				ThreadContextUtil.cleanAll();
				// 清理原有的request
				RequestContextHolder.resetRequestAttributes();
			}
		}
	}
}
