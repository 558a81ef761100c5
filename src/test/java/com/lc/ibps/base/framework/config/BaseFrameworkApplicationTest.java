/*
 * Starts the whole application with Lettuce pool properties and checks two things: Redis answers
 * through the injected Redisson client, and the pool values reach the Redisson single-server
 * configuration.
 */
package com.lc.ibps.base.framework.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.redisson.api.RBucket;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.redisson.config.SingleServerConfig;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.annotation.DirtiesContext;

/**
 * These properties are the inputs that lettucePoolSizesReachRedisson expects: min-idle 3,
 * max-active 12, max-wait 4s. DirtiesContext drops the context after this class so these pool
 * settings do not carry over into other test classes.
 */
@SpringBootTest(properties = { "spring.redis.lettuce.pool.enabled=true", "spring.redis.lettuce.pool.max-active=12",
		"spring.redis.lettuce.pool.min-idle=3", "spring.redis.lettuce.pool.max-wait=4s" })
@DirtiesContext
class BaseFrameworkApplicationTest {

	@Autowired
	private RedissonClient redissonClient;

	@Autowired
	private Config redissonConfig;

	@Autowired
	private DatabaseCommonConfig databaseCommonConfig;

	@Test
	void startsWithRedisAndProperties() {
		// Writing and then reading the same key only passes against a running Redis server.
		RBucket<String> bucket = redissonClient.getBucket("ibps-test.build");
		bucket.set("written");
		assertEquals("written", bucket.get());
		assertTrue(databaseCommonConfig.isEscapeEnable());
	}

	@Test
	void lettucePoolSizesReachRedisson() {
		// min-idle 3 should appear as the minimum idle size, max-active 12 as the pool size, and
		// max-wait 4s as an idle timeout of 4000 ms.
		SingleServerConfig server = redissonConfig.useSingleServer();
		assertEquals(3, server.getConnectionMinimumIdleSize());
		assertEquals(12, server.getConnectionPoolSize());
		assertEquals(4000, server.getIdleConnectionTimeout());
	}
}
