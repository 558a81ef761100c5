/*
 * Produces numeric snowflake IDs from an IdWorker and returns them as a Long or as a decimal
 * string. During bean initialisation, the worker's data center and worker IDs come from one of two
 * sources. With the "redis1.2" strategy, SnowWorkerCalculator derives them through the
 * Redis-backed SnowRedissonManager. Otherwise they come from the id.worker-id and id.datacenter-id
 * properties, each defaulting to 0. After building the worker, afterPropertiesSet starts
 * SnowWorkerCalculator's automatic review with this generator, and reInit can later replace the
 * worker with a new ID pair. For the Redis strategy, the manager must be injected before
 * initialisation runs.
 */
package com.lc.ibps.base.framework.id.snowflake;

import com.lc.ibps.api.base.id.IdGenerator;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.time.DurationUtil;

import java.io.Serializable;
import java.time.LocalDateTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 默认的ID生成器，使用的是雪花算法类
 *
 */
public class DefaultIdGenerator implements IdGenerator, InitializingBean, Serializable {
	private static final Logger LOGGER = LoggerFactory.getLogger(DefaultIdGenerator.class);

	private static final long serialVersionUID = 3405824291434808429L;
	
	private IdWorker idWorker;
	
	/**
	 * Transient, so it is left out of serialization and is null in a deserialized instance until
	 * set again.
	 */
	private transient SnowRedissonManager snowRedissonManager;

	@Autowired
	public void setSnowRedissonManager(SnowRedissonManager snowRedissonManager) {
		this.snowRedissonManager = snowRedissonManager;
	}

	@Override
	public String getId() {
		return getUId().toString();
	}

	@Override
	public Long getUId() {
		// Builds the worker on first use when bean initialisation has not done so.
		if (idWorker == null) {
			// 确保，能启动的进行初始化加载
			init();
		}
		return idWorker.nextId();
	}

	public IdWorker getIdWorker() {
		return idWorker;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// 确保，能启动的进行初始化加载
		init();
		// 启动雪花DTO信息的自动检测
		SnowWorkerCalculator.autoReviewSnowIdDto(this);
	}

	/**
	 * Replaces the worker outright, so every ID generated after this call uses the new pair.
	 */
	public void reInit(long workerId, long datacenterId) {
		idWorker = new IdWorker(workerId, datacenterId);
	}
	
	private void init() {
		LocalDateTime now = LocalDateTime.now();
		// Defaults to "property"; any value other than "redis1.2", matched case-insensitively,
		// takes the property branch below.
		String snowflakeStrategy = AppUtil.getProperty("id.snowflake.strategy", "property");
		if("redis1.2".equalsIgnoreCase(snowflakeStrategy)) {
			SnowIdDto snowIdDto = SnowWorkerCalculator.calculateDataIdAndWorkId1_2(
					snowRedissonManager, 
					AppUtil.getApplicationName(), 0);
			// When the calculator returns nothing, it falls back to the same properties as the
			// property strategy.
			if(BeanUtils.isEmpty(snowIdDto)) {
				//如果不存在新的工作ID的话，还是用配置文件的内容
				idWorker = new IdWorker(
						Long.parseLong(AppUtil.getProperty("id.worker-id", "0")), 
						Long.parseLong(AppUtil.getProperty("id.datacenter-id", "0")));
			} else {
				idWorker = new IdWorker(
						snowIdDto.getWorkerId().intValue(), 
						snowIdDto.getDataCenterId().intValue());
			}
			
			if(LOGGER.isInfoEnabled()) {
				LOGGER.info("Server<{}:{}> Redis1.2 IdWorker<DatacenterId:{},WorkerId:{}>", 
						AppUtil.getApplicationClientIp(),
						AppUtil.getServerPort(),
						idWorker.getDatacenterId(),
						idWorker.getWorkerId());
			}
		} else {
			idWorker = new IdWorker(
					// 通过配置属性初始化构建参数内容
					Long.parseLong(AppUtil.getProperty("id.worker-id", "0")), 
					Long.parseLong(AppUtil.getProperty("id.datacenter-id", "0")));
			
			if(LOGGER.isInfoEnabled()) {
				LOGGER.info("Property IdWorker<DatacenterId:{},WorkerId:{}>", 
						idWorker.getDatacenterId(),
						idWorker.getWorkerId());
			}
		}

		// Elapsed time is measured from the start of init and covers the Redis lookup when that
		// strategy is used.
		String cost = DurationUtil.createStr(now);
		if(LOGGER.isDebugEnabled()){
			LOGGER.debug("Finished(cost={}) of load snowflake.", cost);
		}
	}

}
