/*
 * Starts the Spring context, then runs four demonstrations in order. It prints three generated ids
 * and runs two named tasks through MultiTaskExecutor, printing their results. It prints one page
 * of a seven-element list and publishes a DataLogEvent whose model names ExampleDataLogger. Last,
 * it exits the JVM with the context's exit code.
 */
package com.lc.ibps.example;

import com.lc.ibps.base.framework.data.logger.event.DataLogEvent;
import com.lc.ibps.base.framework.data.logger.event.DataLogModel;
import com.lc.ibps.base.framework.executor.MultiTaskExecutor;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.utils.PageUtil;

import java.util.Arrays;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * 示例应用：生成ID、并发执行任务、分页、发布数据日志，然后退出
 *
 */
@SpringBootApplication(scanBasePackages = "com.lc.ibps")
public class ExampleApplication {

	public static void main(String[] args) {
		ConfigurableApplicationContext context = SpringApplication.run(ExampleApplication.class, args);

		for (int i = 0; i < 3; i++) {
			System.out.println("id: " + UniqueIdUtil.getId());
		}

		MultiTaskExecutor executor = new MultiTaskExecutor();
		executor.addTask("greeting", () -> "hello", null);
		executor.addTask("sum", () -> 1 + 2, null);
		executor.start();
		System.out.println("results: " + executor.getResults());

		System.out.println("page 2: " + PageUtil.buildList(Arrays.asList(1, 2, 3, 4, 5, 6, 7), 2, 3, 7));

		DataLogModel model = new DataLogModel();
		model.setUri("/example/save");
		// SpiDataLoggerUtil.loadByClassName matches provider class names against a string like
		// this one.
		model.setSpiClassName(ExampleDataLogger.class.getName());
		context.publishEvent(new DataLogEvent(model));

		// SpringApplication.exit closes the context and returns its exit code, which System.exit
		// then passes to the JVM.
		System.exit(SpringApplication.exit(context));
	}
}
