package com.lc.ibps.base.framework.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.redisson.config.ClusterServersConfig;
import org.redisson.config.Config;
import org.redisson.config.SentinelServersConfig;
import org.redisson.config.SingleServerConfig;
import org.springframework.boot.autoconfigure.data.redis.RedisProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

class RedissonConnectionConfigurationTest {

	/**
	 * Binds spring.redis.* into RedisProperties so the configuration under test gets those values
	 * without full Redis auto-configuration.
	 */
	@EnableConfigurationProperties(RedisProperties.class)
	static class RedisPropertiesConfig {
	}

	/**
	 * ApplicationContextRunner is immutable. Each withPropertyValues call in a test returns a new
	 * runner, so properties from one run never reach the next.
	 */
	private final ApplicationContextRunner runner = new ApplicationContextRunner()
			.withUserConfiguration(RedisPropertiesConfig.class, RedissonConnectionConfiguration.class)
			.withPropertyValues("spring.redis.timeout=2500ms");

	/**
	 * Packs minimum idle size, pool size and idle timeout into one array, so a single
	 * assertArrayEquals reports all three values together.
	 */
	private static int[] pool(int minIdle, int size, int idleTimeout) {
		return new int[] { minIdle, size, idleTimeout };
	}

	@Test
	void standaloneFromHostAndFromUrl() {
		// No pool properties are set here, so the expected pool of min idle 5, size 100 and idle
		// timeout 3000 is the fallback used when no pool is enabled.
		runner.withPropertyValues("spring.redis.host=redis.local", "spring.redis.port=6390",
				"spring.redis.password=pw", "spring.redis.database=3").run(context -> {
					SingleServerConfig server = context.getBean(Config.class).useSingleServer();
					assertEquals("redis://redis.local:6390", server.getAddress());
					assertEquals("pw", server.getPassword());
					assertEquals(3, server.getDatabase());
					assertEquals(2500, server.getTimeout());
					assertArrayEquals(pool(5, 100, 3000), pool(server.getConnectionMinimumIdleSize(),
							server.getConnectionPoolSize(), server.getIdleConnectionTimeout()));
				});
		// The URL has an empty user and the password secret. The expected address drops the
		// credentials, and the password is passed to Redisson on its own.
		runner.withPropertyValues("spring.redis.url=redis://:secret@url.local:6391").run(context -> {
			SingleServerConfig server = context.getBean(Config.class).useSingleServer();
			assertEquals("redis://url.local:6391", server.getAddress());
			assertEquals("secret", server.getPassword());
		});
	}

	@Test
	void sentinelWithJedisPoolAndRefusedNode() {
		// Jedis pool properties are expected to map like the Lettuce ones. min-idle 2 becomes the
		// master minimum idle size, max-active 7 becomes the master pool size, and max-wait 1500ms
		// becomes an idle timeout of 1500. The sentinel password and the master password stay
		// separate.
		runner.withPropertyValues("spring.redis.sentinel.master=mymaster",
				"spring.redis.sentinel.nodes=127.0.0.1:26379,127.0.0.1:26380", "spring.redis.sentinel.password=sp",
				"spring.redis.password=mp", "spring.redis.jedis.pool.enabled=true", "spring.redis.jedis.pool.min-idle=2",
				"spring.redis.jedis.pool.max-active=7", "spring.redis.jedis.pool.max-wait=1500ms").run(context -> {
					SentinelServersConfig sentinel = context.getBean(Config.class).useSentinelServers();
					assertEquals("mymaster", sentinel.getMasterName());
					assertTrue(sentinel.getSentinelAddresses().contains("redis://127.0.0.1:26380"));
					assertEquals(2, sentinel.getSentinelAddresses().size());
					assertEquals("sp", sentinel.getSentinelPassword());
					assertEquals("mp", sentinel.getPassword());
					assertEquals(2500, sentinel.getTimeout());
					assertArrayEquals(pool(2, 7, 1500), pool(sentinel.getMasterConnectionMinimumIdleSize(),
							sentinel.getMasterConnectionPoolSize(), sentinel.getIdleConnectionTimeout()));
				});
		// A node whose port is not numeric must make context startup fail, and the failure message
		// must quote the bad entry.
		runner.withPropertyValues("spring.redis.sentinel.master=mymaster",
				"spring.redis.sentinel.nodes=127.0.0.1:abc").run(context -> assertTrue(context.getStartupFailure()
						.getMessage().contains("Invalid redis sentinel property '127.0.0.1:abc'")));
	}

	@Test
	void clusterNodes() {
		runner.withPropertyValues("spring.redis.cluster.nodes=127.0.0.1:7001,127.0.0.1:7002").run(context -> {
			ClusterServersConfig cluster = context.getBean(Config.class).useClusterServers();
			assertEquals(2, cluster.getNodeAddresses().size());
			assertTrue(cluster.getNodeAddresses().contains("redis://127.0.0.1:7001"));
			assertEquals(2500, cluster.getTimeout());
		});
	}
}
