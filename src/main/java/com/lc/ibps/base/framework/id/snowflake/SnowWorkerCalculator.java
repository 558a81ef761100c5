/*
 * Gives this instance a snowflake datacenter/worker pair from a shared map that
 * SnowRedissonManager provides per application, and keeps the claim alive.
 * calculateDataIdAndWorkId1_2 scans keys 0 to 1023 for one that is absent or stale and claims it
 * with putIfAbsent, or with replace against the stale value, retrying when it loses a race. Under
 * the redis1.2 strategy, autoReviewSnowIdDto runs review every 5 seconds on a daemon thread.
 * review refreshes the entry for the generator's current key, or claims a new pair and
 * reinitializes the generator.
 */
package com.lc.ibps.base.framework.id.snowflake;

import com.lc.ibps.base.core.util.AppUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基于Redis分配雪花算法的数据中心ID和WorkID
 * <pre>
 * Map的key为 dataCenterId * 32 + workerId，value为占用该组ID的实例信息；
 * 时间戳超过有效期的实例视为已下线，其ID可被重新占用。
 * </pre>
 */
public class SnowWorkerCalculator {
	private static final Logger LOGGER = LoggerFactory.getLogger(SnowWorkerCalculator.class);

	private static final int MAX_ID = 32;
	private static final int MAX_RETRY = 5;

	/**
	 * 自动检测周期（秒）
	 */
	private static final long REVIEW_PERIOD_SECONDS = 5;

	/**
	 * 占用信息的有效期（毫秒），为检测周期的6倍
	 */
	private static final long EXPIRE_MILLIS = REVIEW_PERIOD_SECONDS * 6 * 1000;

	/**
	 * 占用一组未被使用或已过期的数据中心ID和WorkID
	 * @param manager
	 * @param appName
	 * @param retry 已重试次数
	 * @return 无可用ID时返回null
	 */
	public static SnowIdDto calculateDataIdAndWorkId1_2(SnowRedissonManager manager, String appName, int retry) {
		if (retry > MAX_RETRY) {
			return null;
		}
		Map<Integer, SnowIdDto> map = manager.getMap(appName);
		// The scan reads a local copy while the claim writes to the shared map, so a change made
		// by another instance after the copy makes putIfAbsent or replace fail.
		Map<Integer, SnowIdDto> current = new HashMap<>(map);
		long now = System.currentTimeMillis();
		for (int key = 0; key < MAX_ID * MAX_ID; key++) {
			SnowIdDto old = current.get(key);
			// An entry stays live for EXPIRE_MILLIS, 5 * 6 * 1000 = 30000 ms, after its timestamp;
			// older entries are reclaimed.
			if (old != null && now - old.getTimestamp() <= EXPIRE_MILLIS) {
				continue;
			}
			// The key splits back into the pair: key 70 gives datacenter 70 / 32 = 2 and worker 70
			// % 32 = 6.
			SnowIdDto dto = new SnowIdDto(now, key / MAX_ID, key % MAX_ID,
					AppUtil.getApplicationClientIp(), AppUtil.getServerPort());
			// Only the first free key of a scan is tried. A lost race recurses with retry + 1,
			// which rescans from key 0 with a fresh map, and once retry exceeds 5 the result is
			// null.
			boolean claimed = old == null ? map.putIfAbsent(key, dto) == null : map.replace(key, old, dto);
			// 被其他实例抢占时重新计算
			return claimed ? dto : calculateDataIdAndWorkId1_2(manager, appName, retry + 1);
		}
		// Reached when all 1024 keys hold live entries.
		return null;
	}

	/**
	 * redis1.2策略下定时刷新本实例的占用信息；被其他实例占用时重新分配ID
	 * @param generator
	 */
	public static void autoReviewSnowIdDto(DefaultIdGenerator generator) {
		// Any other strategy, including the default property, schedules nothing.
		if (!"redis1.2".equalsIgnoreCase(AppUtil.getProperty("id.snowflake.strategy", "property"))) {
			return;
		}
		// A daemon thread, so the schedule does not keep the JVM alive.
		ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread thread = new Thread(r, "snow-id-review");
			thread.setDaemon(true);
			return thread;
		});
		// Exceptions are caught because scheduleAtFixedRate cancels all later runs once a run
		// throws.
		scheduler.scheduleAtFixedRate(() -> {
			try {
				review(generator);
			} catch (RuntimeException e) {
				LOGGER.warn("Review snowflake id failed: {}", e.getMessage(), e);
			}
		}, REVIEW_PERIOD_SECONDS, REVIEW_PERIOD_SECONDS, TimeUnit.SECONDS);
	}

	private static void review(DefaultIdGenerator generator) {
		// The manager and the application name are looked up again on every run.
		SnowRedissonManager manager = AppUtil.getBean(SnowRedissonManager.class);
		String appName = AppUtil.getApplicationName();
		Map<Integer, SnowIdDto> map = manager.getMap(appName);
		IdWorker idWorker = generator.getIdWorker();
		// Same key layout as the scan: datacenter 2 and worker 6 give 2 * 32 + 6 = 70.
		int key = (int) (idWorker.getDatacenterId() * MAX_ID + idWorker.getWorkerId());
		SnowIdDto ours = new SnowIdDto(System.currentTimeMillis(), (int) idWorker.getDatacenterId(),
				(int) idWorker.getWorkerId(), AppUtil.getApplicationClientIp(), AppUtil.getServerPort());
		SnowIdDto current = map.get(key);
		// When the stored entry equals ours by SnowIdDto.equals, replacing that exact value writes
		// the fresh timestamp.
		if (ours.equals(current)) {
			map.replace(key, current, ours);
			return;
		}
		// Otherwise a new pair is claimed; a null result leaves the generator unchanged until the
		// next run.
		SnowIdDto snowIdDto = calculateDataIdAndWorkId1_2(manager, appName, 0);
		if (snowIdDto != null) {
			LOGGER.info("Snowflake id of {} taken by another instance, reinit with DatacenterId:{},WorkerId:{}.",
					appName, snowIdDto.getDataCenterId(), snowIdDto.getWorkerId());
			// reInit takes the worker id first, then the datacenter id.
			generator.reInit(snowIdDto.getWorkerId(), snowIdDto.getDataCenterId());
		}
	}
}
