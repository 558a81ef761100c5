/*
 * Tests IdWorker directly. Ids from four threads sharing one worker must never repeat. A worker or
 * datacenter id of 32 or below zero must be refused, both by the constructor and when the
 * application starts with id.worker-id=32.
 */
package com.lc.ibps.base.framework.id.snowflake;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.TestApplication;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.boot.builder.SpringApplicationBuilder;

class IdWorkerTest {

	@Test
	void idsFromSeveralThreadsAreUnique() throws InterruptedException {
		IdWorker idWorker = new IdWorker(1, 2);
		Set<Long> ids = ConcurrentHashMap.newKeySet();
		ExecutorService pool = Executors.newFixedThreadPool(4);
		for (int i = 0; i < 4; i++) {
			pool.execute(() -> {
				for (int j = 0; j < 20000; j++) {
					ids.add(idWorker.nextId());
				}
			});
		}
		pool.shutdown();
		assertTrue(pool.awaitTermination(30, TimeUnit.SECONDS));
		// Four threads each make 20000 ids, giving 80000. A smaller set means at least one
		// duplicate.
		assertEquals(80000, ids.size());
	}

	@Test
	void outOfRangeIdsAreRefused() {
		assertThrows(IllegalArgumentException.class, () -> new IdWorker(32, 0));
		assertThrows(IllegalArgumentException.class, () -> new IdWorker(0, -1));
		// Starting the full application with an out-of-range worker id must fail bean creation,
		// with IllegalArgumentException as the root cause.
		BeanCreationException e = assertThrows(BeanCreationException.class,
				() -> new SpringApplicationBuilder(TestApplication.class).run("--id.worker-id=32"));
		assertTrue(e.getMostSpecificCause() instanceof IllegalArgumentException);
	}
}
