package com.lc.ibps.base.framework.id.snowflake;

import com.lc.ibps.base.core.util.string.StringUtil;

import java.util.Map;

import org.redisson.api.RedissonClient;

/**
 * Gives access to a Redisson client and to a per-application Redis map from integer keys to
 * SnowIdDto values.
 */
public class SnowRedissonManager {

	/**
	 * 雪花ID信息在Redis中的Map名称前缀，按应用名区分
	 */
	private static final String SNOW = "lc.snow.map";
	
	private RedissonClient redissonClient;
	
	public SnowRedissonManager(RedissonClient redissonClient) {
		this.redissonClient = redissonClient;
	}
	
	public RedissonClient getRedissonClient() {
		return redissonClient;
	}

	/**
	 * The map name joins the prefix, a dot and appName; for example, appName "order" names the map
	 * lc.snow.map.order.
	 */
	public Map<Integer, SnowIdDto> getMap(String appName) {
		return redissonClient.getMap(StringUtil.build(SNOW, ".", appName));
	}
	
}
