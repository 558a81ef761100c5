/*
 * Pairs each numeric status code with its message text. BaseException and Assert take such a code
 * and message, and a message with %s is formatted with arguments.
 */
package com.lc.ibps.api.base.constants;

/**
 * 状态码及其提示信息
 *
 */
public enum StateEnum {

	ERROR_MUST_DEFINED_HOST_POST(600001, "必须定义为host:port的格式"),
	ERROR_PARAMETER_TASK_REQUIRED(600002, "任务不能为空"),
	ERROR_PARAMETER_TASKNAME_REQUIRED(600003, "任务名称不能为空"),
	ERROR_SYSTEM_TASK_HAS_STARTED(600004, "执行器[%s]的任务已经开始执行"),
	ERROR_DOES_NOT_INVOKE_START_METHOD(600005, "执行器[%s]未调用start方法");

	private final int code;
	private final String text;

	StateEnum(int code, String text) {
		this.code = code;
		this.text = text;
	}

	public int getCode() {
		return code;
	}

	public String getText() {
		return text;
	}
}
