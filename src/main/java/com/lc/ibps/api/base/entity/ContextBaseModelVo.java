/*
 * Serializable holder for the access token kept in the per-thread platform context.
 * DefaultCurrentContext creates one on demand when a token is set.
 */
package com.lc.ibps.api.base.entity;

import java.io.Serializable;

/**
 * 线程上下文信息
 *
 */
public class ContextBaseModelVo implements Serializable {

	private static final long serialVersionUID = 2745130876104386720L;

	/**
	 * 访问令牌
	 */
	private String accessToken;

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
