/*
 * Contract for a pluggable recorder of data log entries, found through ServiceLoader.
 */
package com.lc.ibps.base.framework.data.logger.spi;

import com.lc.ibps.base.framework.data.logger.event.DataLogModel;

/**
 * 数据日志记录器，由日志服务实现并在META-INF/services中注册
 *
 */
public interface IDataLogger {

	void execute(DataLogModel model);
}
