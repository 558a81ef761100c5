/*
 * Stores the platform context model in a ThreadLocal, so each thread sees only its own model.
 * setCurrentAccessToken creates the model lazily, and cleanAll removes it.
 */
package com.lc.ibps.base.framework.context;

import com.lc.ibps.api.base.context.CurrentContext;
import com.lc.ibps.api.base.entity.ContextBaseModelVo;

import org.springframework.stereotype.Component;

/**
 * 按线程保存的平台上下文
 *
 */
@Component
public class DefaultCurrentContext implements CurrentContext {

	/**
	 * Has no initial value, so getContextVo returns null until a model is set on this thread.
	 */
	private static final ThreadLocal<ContextBaseModelVo> CONTEXT_VO = new ThreadLocal<>();

	@Override
	public ContextBaseModelVo getContextVo() {
		return CONTEXT_VO.get();
	}

	@Override
	public void setContextVo(ContextBaseModelVo contextVo) {
		CONTEXT_VO.set(contextVo);
	}

	@Override
	public void setCurrentAccessToken(String accessToken) {
		ContextBaseModelVo contextVo = getContextVo();
		if (contextVo == null) {
			contextVo = new ContextBaseModelVo();
			setContextVo(contextVo);
		}
		contextVo.setAccessToken(accessToken);
	}

	@Override
	public void cleanAll() {
		// remove drops the thread's entry instead of leaving a null value in it.
		CONTEXT_VO.remove();
	}
}
