/*
 * With the redis1.2 strategy, the id generator claims a datacenter and worker pair in a Redis map,
 * keyed by datacenter times 32 plus worker and holding this host's IP. The tests check that claim,
 * that a second claim gets another pair, and that the generator switches pairs once another IP
 * takes its entry. They also check that a stale entry is taken over while a fresh one is skipped.
 */
package com.lc.ibps.base.framework.id.snowflake;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.api.base.id.IdGenerator;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.annotation.DirtiesContext;

@SpringBootTest(properties = "id.snowflake.strategy=redis1.2")
@DirtiesContext
class SnowWorkerCalculatorTest {

	@Autowired
	private IdGenerator idGenerator;

	@Autowired
	private SnowRedissonManager manager;

	/**
	 * For example, datacenter 0 with worker 1 gives key 1, and datacenter 1 with worker 0 gives
	 * key 32.
	 */
	private static int key(IdWorker idWorker) {
		return (int) (idWorker.getDatacenterId() * 32 + idWorker.getWorkerId());
	}

	@Test
	void generatorRunsOnClaimedPairAndMovesWhenTaken() throws InterruptedException {
		DefaultIdGenerator generator = (DefaultIdGenerator) idGenerator;
		IdWorker idWorker = generator.getIdWorker();
		Map<Integer, SnowIdDto> map = manager.getMap("ibps-test");
		SnowIdDto claimed = map.get(key(idWorker));
		assertEquals(AppUtil.getApplicationClientIp(), claimed.getIp());
		// The claimed worker id must equal bits 12 to 16 of a new id, proving the generator really
		// uses this pair.
		assertEquals(idWorker.getWorkerId(), (UniqueIdUtil.getUId() >> 12) & 31);

		SnowIdDto second = SnowWorkerCalculator.calculateDataIdAndWorkId1_2(manager, "ibps-test", 0);
		assertNotEquals(key(idWorker), second.getDataCenterId() * 32 + second.getWorkerId());

		// Overwrites this host's entry with another IP and a fresh time, as if another node had
		// taken it. The generator is expected to notice within 15 seconds and claim a new pair.
		map.put(key(idWorker), new SnowIdDto(System.currentTimeMillis(), claimed.getDataCenterId(),
				claimed.getWorkerId(), "10.0.0.99", 8081));
		long deadline = System.currentTimeMillis() + 15000;
		// Waits for a different IdWorker object to appear, not for changes to the old one.
		while (generator.getIdWorker() == idWorker && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
		}
		assertNotSame(idWorker, generator.getIdWorker());
		assertNotEquals(key(idWorker), key(generator.getIdWorker()));
		assertEquals(AppUtil.getApplicationClientIp(), map.get(key(generator.getIdWorker())).getIp());
	}

	@Test
	void staleEntryIsTakenOverAndFreshOneRespected() {
		Map<Integer, SnowIdDto> map = manager.getMap("ibps-test-rules");
		map.clear();
		// An entry an hour old at key 0 counts as stale, while a current one at key 1 counts as
		// live.
		map.put(0, new SnowIdDto(System.currentTimeMillis() - 3600000, 0, 0, "10.0.0.98", 8081));
		map.put(1, new SnowIdDto(System.currentTimeMillis(), 0, 1, "10.0.0.99", 8081));

		// The first claim takes over stale slot 0 and writes this host's IP. The second claim
		// skips live slot 1 and gets worker 2.
		SnowIdDto first = SnowWorkerCalculator.calculateDataIdAndWorkId1_2(manager, "ibps-test-rules", 0);
		assertEquals(0, first.getWorkerId().intValue());
		assertEquals(AppUtil.getApplicationClientIp(), map.get(0).getIp());
		SnowIdDto second = SnowWorkerCalculator.calculateDataIdAndWorkId1_2(manager, "ibps-test-rules", 0);
		assertEquals(2, second.getWorkerId().intValue());
		assertEquals("10.0.0.99", map.get(1).getIp());
		// The lookup succeeds even though the time differs, so SnowIdDto equality and hashing
		// ignore the time argument.
		assertTrue(new HashSet<>(Collections.singleton(map.get(1))).contains(new SnowIdDto(0L, 0, 1, "10.0.0.99", 8081)));
	}
}
