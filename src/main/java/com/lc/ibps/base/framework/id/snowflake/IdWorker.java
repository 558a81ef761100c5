/*
 * Snowflake id generator that packs into a long the milliseconds since a fixed epoch, a 5-bit
 * datacenter id, a 5-bit worker id and a 12-bit per-millisecond sequence. nextId is synchronized,
 * so one instance hands out increasing ids across threads. It spins into the next millisecond once
 * 4096 ids are used up and fails if the clock goes backwards.
 */
package com.lc.ibps.base.framework.id.snowflake;

/**
 * 雪花算法ID生成
 * <pre>
 * 41位：距固定纪元的毫秒数
 * 5位：数据中心ID
 * 5位：WorkID
 * 12位：同一毫秒内的序列号
 * </pre>
 */
public class IdWorker {

	/**
	 * 固定纪元：2020-01-01 00:00:00 UTC
	 */
	private static final long EPOCH = 1577836800000L;
	private static final long WORKER_ID_BITS = 5L;
	private static final long DATACENTER_ID_BITS = 5L;
	private static final long SEQUENCE_BITS = 12L;
	/**
	 * ~(-1L << 5) is 31, the largest 5-bit value, and bounds both the worker id and the datacenter
	 * id.
	 */
	private static final long MAX_ID = ~(-1L << WORKER_ID_BITS);
	private static final long SEQUENCE_MASK = ~(-1L << SEQUENCE_BITS);
	private static final long WORKER_ID_SHIFT = SEQUENCE_BITS;
	private static final long DATACENTER_ID_SHIFT = SEQUENCE_BITS + WORKER_ID_BITS;
	/**
	 * The shifts come to 12, 17 and 22 bits. For example, datacenter 1, worker 2 and sequence 3
	 * give (1 << 17) | (2 << 12) | 3 = 131072 + 8192 + 3 = 139267 below the timestamp bits.
	 */
	private static final long TIMESTAMP_SHIFT = DATACENTER_ID_SHIFT + DATACENTER_ID_BITS;

	private final long workerId;
	private final long datacenterId;
	private long sequence = 0L;
	private long lastTimestamp = -1L;

	public IdWorker(long workerId, long datacenterId) {
		if (workerId > MAX_ID || workerId < 0) {
			throw new IllegalArgumentException(String.format("worker Id can't be greater than %d or less than 0", MAX_ID));
		}
		if (datacenterId > MAX_ID || datacenterId < 0) {
			throw new IllegalArgumentException(String.format("datacenter Id can't be greater than %d or less than 0", MAX_ID));
		}
		this.workerId = workerId;
		this.datacenterId = datacenterId;
	}

	public synchronized long nextId() {
		long timestamp = System.currentTimeMillis();
		if (timestamp < lastTimestamp) {
			throw new IllegalStateException(String.format("Clock moved backwards. Refusing to generate id for %d milliseconds", lastTimestamp - timestamp));
		}
		if (timestamp == lastTimestamp) {
			// The mask wraps 4095 + 1 to 0, which signals that this millisecond's sequence is
			// exhausted.
			sequence = (sequence + 1) & SEQUENCE_MASK;
			if (sequence == 0) {
				// 序列号用尽，等待下一毫秒
				while (timestamp <= lastTimestamp) {
					timestamp = System.currentTimeMillis();
				}
			}
		} else {
			// A new millisecond restarts the sequence at 0.
			sequence = 0L;
		}
		lastTimestamp = timestamp;
		return ((timestamp - EPOCH) << TIMESTAMP_SHIFT) | (datacenterId << DATACENTER_ID_SHIFT)
				| (workerId << WORKER_ID_SHIFT) | sequence;
	}

	public long getWorkerId() {
		return workerId;
	}

	public long getDatacenterId() {
		return datacenterId;
	}
}
