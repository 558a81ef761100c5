/*
 * Publishes DataLogEvent through the Spring context and checks how the listener routes it. An
 * event reaches the logger named by spiClassName exactly once. An excluded URI, a null URI or a
 * disabled listener produce no record. An unknown logger class name raises an error that names it.
 * The tests poll without waiting, so they rely on delivery finishing inside publishEvent.
 */
package com.lc.ibps.base.framework.data.logger.event;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.base.framework.data.logger.RecordingDataLogger;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.test.annotation.DirtiesContext;

@SpringBootTest
@DirtiesContext
class DataLogEventListenerTest {

	@Autowired
	private ApplicationContext context;

	@Autowired
	private DataLogEventListener listener;

	/**
	 * RECORDS is static and shared, so records left by other tests are removed before each one.
	 */
	@BeforeEach
	void clear() {
		RecordingDataLogger.RECORDS.clear();
	}

	/**
	 * Builds a model with only the URI and the logger class name. DataLogDisruptorTest reuses it.
	 */
	static DataLogModel model(String uri, String spiClassName) {
		DataLogModel model = new DataLogModel();
		model.setUri(uri);
		model.setSpiClassName(spiClassName);
		return model;
	}

	@Test
	void eventReachesNamedLoggerOnce() {
		DataLogModel model = model("/demo/save", RecordingDataLogger.class.getName());
		context.publishEvent(new DataLogEvent(model));
		assertSame(model, RecordingDataLogger.RECORDS.poll()[0]);
		assertNull(RecordingDataLogger.RECORDS.poll());
	}

	@Test
	void ignoredMissingOrDisabledReachNothing() {
		// This URI and the null URI on the next line are both expected to be skipped before any
		// logger runs.
		context.publishEvent(new DataLogEvent(model("/log/log/save", RecordingDataLogger.class.getName())));
		context.publishEvent(new DataLogEvent(model(null, RecordingDataLogger.class.getName())));
		// setEnabled changes the shared listener bean, so the finally block switches it back on
		// for later tests.
		listener.setEnabled(false);
		try {
			context.publishEvent(new DataLogEvent(model("/demo/save", RecordingDataLogger.class.getName())));
		} finally {
			listener.setEnabled(true);
		}
		assertTrue(RecordingDataLogger.RECORDS.isEmpty());
	}

	@Test
	void unknownLoggerIsNamedInError() {
		// The listener's exception comes back out of publishEvent on the calling thread.
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
				() -> context.publishEvent(new DataLogEvent(model("/demo/save", "com.example.Missing"))));
		assertTrue(e.getMessage().contains("com.example.Missing"));
	}
}
