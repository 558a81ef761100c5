/*
 * Turns the disruptor on and checks that a published data log event is handled on an engine
 * thread, not on the caller's. It also checks that this thread carries the event's own token and
 * tenant while logging, and that neither is left behind afterwards.
 */
package com.lc.ibps.base.framework.data.logger.event;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.lc.ibps.base.disruptor.engine.DisruptorEngine;
import com.lc.ibps.base.disruptor.model.DisruptorModel;
import com.lc.ibps.base.framework.data.logger.RecordingDataLogger;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.test.annotation.DirtiesContext;

@SpringBootTest(properties = "com.lc.disruptor.enabled=true")
@DirtiesContext
class DataLogDisruptorTest {

	@Autowired
	private ApplicationContext context;

	@Autowired
	private DisruptorEngine disruptorEngine;

	@Test
	void modelsRunOnEngineThreadWithTheirTokenAndTenant() throws InterruptedException {
		// Two rounds with different tokens and tenants show that the values are set per event and
		// are not left over from the first one.
		for (String name : new String[] { "a", "b" }) {
			DataLogModel model = DataLogEventListenerTest.model("/demo/" + name, RecordingDataLogger.class.getName());
			model.setToken("token-" + name);
			model.setTenantId("tenant-" + name);
			context.publishEvent(new DataLogEvent(model));

			// Logging runs asynchronously, so the test waits up to 5 seconds. A timeout returns
			// null, and the next line then fails.
			Object[] seen = RecordingDataLogger.RECORDS.poll(5, TimeUnit.SECONDS);
			assertSame(model, seen[0]);
			assertNotEquals(Thread.currentThread().getName(), seen[1]);
			assertArrayEquals(new Object[] { "token-" + name, "tenant-" + name }, new Object[] { seen[2], seen[3] });
		}

		// A bare engine event with no token or tenant runs after the log events. The null token
		// and tenant it sees show that the earlier events' values did not stay on the engine
		// thread.
		DisruptorModel<DataLogModel> probe = new DisruptorModel<>();
		probe.setExecution(model -> {
			RecordingDataLogger.RECORDS.add(RecordingDataLogger.seen(model));
			return null;
		});
		disruptorEngine.publishEvent(probe);
		Object[] after = RecordingDataLogger.RECORDS.poll(5, TimeUnit.SECONDS);
		assertArrayEquals(new Object[] { null, null }, new Object[] { after[2], after[3] });
	}
}
