/*
 * Holds the current tenant id in a TransmittableThreadLocal, which copies the value into tasks
 * submitted through TTL-wrapped executors; clear removes it for the calling thread.
 */
package com.lc.ibps.base.saas.context;

import com.alibaba.ttl.TransmittableThreadLocal;

/**
 * 租户上下文，可透传到线程池中的任务
 *
 */
public class TenantContext {

	private static final TransmittableThreadLocal<String> TENANT_ID = new TransmittableThreadLocal<>();

	public static void setTenantId(String tenantId) {
		TENANT_ID.set(tenantId);
	}

	public static String getTenantId() {
		return TENANT_ID.get();
	}

	public static void clear() {
		TENANT_ID.remove();
	}
}
