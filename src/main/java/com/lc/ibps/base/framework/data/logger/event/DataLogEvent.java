/*
 * Spring application event whose source is the DataLogModel to record; listeners read it through
 * getSource.
 */
package com.lc.ibps.base.framework.data.logger.event;

import org.springframework.context.ApplicationEvent;

/**
 * 数据日志事件，事件源为{@link DataLogModel}
 *
 */
public class DataLogEvent extends ApplicationEvent {

	private static final long serialVersionUID = 4188521304527746215L;

	public DataLogEvent(DataLogModel model) {
		super(model);
	}
}
