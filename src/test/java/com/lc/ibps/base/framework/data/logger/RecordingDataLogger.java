/*
 * Test logger that, for each model it is given, records the model, the running thread's name, the
 * CurrentContext access token and the TenantContext tenant. It adds them to a shared queue that
 * tests poll to see where and with what context logging ran.
 */
package com.lc.ibps.base.framework.data.logger;

import com.lc.ibps.api.base.context.CurrentContext;
import com.lc.ibps.api.base.entity.ContextBaseModelVo;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.data.logger.event.DataLogModel;
import com.lc.ibps.base.framework.data.logger.spi.IDataLogger;
import com.lc.ibps.base.saas.context.TenantContext;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 测试用的数据日志记录器：记录收到的模型、执行线程、访问令牌和租户
 *
 */
public class RecordingDataLogger implements IDataLogger {

	/**
	 * Static and unbounded, so it is shared by every test. Tests clear it first or poll it with a
	 * timeout.
	 */
	public static final BlockingQueue<Object[]> RECORDS = new LinkedBlockingQueue<>();

	/**
	 * 当前线程的模型、线程名、访问令牌、租户
	 */
	public static Object[] seen(DataLogModel model) {
		// When there is no context value, the token slot holds null.
		ContextBaseModelVo contextVo = AppUtil.getBean(CurrentContext.class).getContextVo();
		return new Object[] { model, Thread.currentThread().getName(),
				contextVo == null ? null : contextVo.getAccessToken(), TenantContext.getTenantId() };
	}

	@Override
	public void execute(DataLogModel model) {
		RECORDS.add(seen(model));
	}
}
