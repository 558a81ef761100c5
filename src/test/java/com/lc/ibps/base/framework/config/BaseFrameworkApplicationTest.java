package com.lc.ibps.base.framework.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.redisson.api.RBucket;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.annotation.DirtiesContext;

@SpringBootTest
@DirtiesContext
class BaseFrameworkApplicationTest {

	@Autowired
	private RedissonClient redissonClient;

	@Autowired
	private DatabaseCommonConfig databaseCommonConfig;

	@Test
	void startsWithRedisAndProperties() {
		RBucket<String> bucket = redissonClient.getBucket("ibps-test.build");
		bucket.set("written");
		assertEquals("written", bucket.get());
		assertTrue(databaseCommonConfig.isEscapeEnable());
	}
}
