/*
 * Contract for per-thread platform context: a model holding the access token, with a getter, a
 * setter and a full clear.
 */
package com.lc.ibps.api.base.context;

import com.lc.ibps.api.base.entity.ContextBaseModelVo;

/**
 * 平台当前线程上下文
 *
 */
public interface CurrentContext {

	ContextBaseModelVo getContextVo();

	void setContextVo(ContextBaseModelVo contextVo);

	/**
	 * 设置当前线程的访问令牌
	 * @param accessToken
	 */
	void setCurrentAccessToken(String accessToken);

	/**
	 * 清理当前线程的上下文
	 */
	void cleanAll();
}
