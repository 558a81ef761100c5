/*
 * Runs DisruptorModel tasks asynchronously on one consumer thread fed by a 1024-slot LMAX
 * Disruptor ring buffer that many threads may publish to. publishEvent stores the model in the
 * next slot. The handler installs the model's MDC snapshot, applies its function to its input,
 * logs any RuntimeException and clears the MDC. The bean exists only when com.lc.disruptor.enabled
 * is true, and destroy shuts the Disruptor down when the context closes.
 */
package com.lc.ibps.base.disruptor.engine;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.disruptor.model.DisruptorModel;
import com.lmax.disruptor.BlockingWaitStrategy;
import com.lmax.disruptor.dsl.Disruptor;
import com.lmax.disruptor.dsl.ProducerType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.scheduling.concurrent.CustomizableThreadFactory;
import org.springframework.stereotype.Component;

/**
 * 基于Disruptor的异步执行引擎
 *
 */
@Component
@ConditionalOnProperty(prefix = "com.lc.disruptor", name = "enabled", havingValue = "true", matchIfMissing = false)
public class DisruptorEngine implements DisposableBean {
	private static final Logger LOGGER = LoggerFactory.getLogger(DisruptorEngine.class);

	/**
	 * Disruptor requires the ring size to be a power of two.
	 */
	private static final int BUFFER_SIZE = 1024;

	private final Disruptor<Slot> disruptor;

	public DisruptorEngine() {
		// MULTI permits concurrent publishers; BlockingWaitStrategy parks the consumer on a lock
		// while no event is available.
		disruptor = new Disruptor<>(Slot::new, BUFFER_SIZE, new CustomizableThreadFactory("disruptor-engine-"),
				ProducerType.MULTI, new BlockingWaitStrategy());
		disruptor.handleEventsWith((slot, sequence, endOfBatch) -> execute(slot.model));
		// Starting here means the consumer thread runs as soon as the bean is constructed.
		disruptor.start();
	}

	/**
	 * 是否通过Disruptor执行
	 * @return
	 */
	public static boolean isDisruptorInvoke() {
		// Reads the same property as the bean condition, with false as the default.
		return AppUtil.getProperty("com.lc.disruptor.enabled", Boolean.class, false);
	}

	public void publishEvent(DisruptorModel<?> model) {
		// Waits for a free slot when every slot still awaits the consumer.
		disruptor.getRingBuffer().publishEvent((slot, sequence, input) -> slot.model = input, model);
	}

	@Override
	public void destroy() {
		// shutdown waits until all published events are processed, then halts the consumer.
		disruptor.shutdown();
	}

	private static <T> void execute(DisruptorModel<T> model) {
		try {
			LogUtil.setMDC(model.getContext());
			model.getExecution().apply(model.getExecutionInput());
		} catch (RuntimeException e) {
			LOGGER.error("Disruptor execution failed: {}", e.getMessage(), e);
		} finally {
			// Clearing in finally keeps one task's MDC from carrying over to the next task on the
			// same thread.
			MDC.clear();
		}
	}

	/**
	 * Reused ring-buffer entry; each publish overwrites its model.
	 */
	private static class Slot {
		private DisruptorModel<?> model;
	}
}
