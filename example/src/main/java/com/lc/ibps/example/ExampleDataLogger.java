/*
 * IDataLogger provider for the example that prints the uri of each data log model it receives to
 * standard output.
 */
package com.lc.ibps.example;

import com.lc.ibps.base.framework.data.logger.event.DataLogModel;
import com.lc.ibps.base.framework.data.logger.spi.IDataLogger;

/**
 * 示例的数据日志记录器：打印收到的数据日志
 *
 */
public class ExampleDataLogger implements IDataLogger {

	@Override
	public void execute(DataLogModel model) {
		System.out.println("data log: " + model.getUri());
	}
}
