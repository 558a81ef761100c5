/*
 * Serializable description of one data log entry: the request uri, access token, tenant id, and
 * the class name of the IDataLogger provider that should record it.
 */
package com.lc.ibps.base.framework.data.logger.event;

import java.io.Serializable;

/**
 * 数据日志信息
 *
 */
public class DataLogModel implements Serializable {

	private static final long serialVersionUID = -1583062477105728463L;

	/**
	 * 请求地址
	 */
	private String uri;
	/**
	 * 访问令牌
	 */
	private String token;
	/**
	 * 租户ID
	 */
	private String tenantId;
	/**
	 * 记录日志的{@code IDataLogger}实现类名
	 */
	private String spiClassName;

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getSpiClassName() {
		return spiClassName;
	}

	/**
	 * For SpiDataLoggerUtil.loadByClassName to find the provider, this must equal its fully
	 * qualified name as returned by Class.getName.
	 */
	public void setSpiClassName(String spiClassName) {
		this.spiClassName = spiClassName;
	}
}
