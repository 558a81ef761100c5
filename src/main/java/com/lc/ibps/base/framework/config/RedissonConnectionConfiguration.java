package com.lc.ibps.base.framework.config;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.Assert;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.time.DurationUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.redisson.config.ClusterServersConfig;
import org.redisson.config.Config;
import org.redisson.config.SentinelServersConfig;
import org.redisson.config.SingleServerConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.data.redis.RedisProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.NamedNode;
import org.springframework.data.redis.connection.RedisClusterConfiguration;
import org.springframework.data.redis.connection.RedisNode;
import org.springframework.data.redis.connection.RedisPassword;
import org.springframework.data.redis.connection.RedisSentinelConfiguration;
import org.springframework.data.redis.connection.RedisStandaloneConfiguration;
import org.springframework.util.StringUtils;

/**
 * Redisson配置项
 */
@Configuration
@ConditionalOnClass({Config.class})
public class RedissonConnectionConfiguration {
	private static final Logger logger = LoggerFactory.getLogger(RedissonConnectionConfiguration.class);
    // Redisson takes node addresses as URLs, so resolveUrl puts this scheme in front of each
    // host:port.
    private static final String REDIS_URL_PREFIX = "redis://";
    
    // Bound Spring Boot Redis settings, used for every fallback configuration, for pool sizing and
    // for the command timeout.
    private RedisProperties properties;
    // getIfAvailable yields null when no such bean is defined, which makes the try methods build
    // the configuration from properties instead.
    private ObjectProvider<RedisSentinelConfiguration> sentinelConfigurationProvider;
    private ObjectProvider<RedisClusterConfiguration> clusterConfigurationProvider;
    
    // Spring injects all three, and the providers delay the lookup so a missing topology bean does
    // not fail startup.
    public RedissonConnectionConfiguration(
    		RedisProperties properties, 
    		ObjectProvider<RedisSentinelConfiguration> sentinelConfigurationProvider,
    		ObjectProvider<RedisClusterConfiguration> clusterConfigurationProvider) {
		super();
		this.properties = properties;
		this.sentinelConfigurationProvider = sentinelConfigurationProvider;
		this.clusterConfigurationProvider = clusterConfigurationProvider;
	}
    
    // Returns at the first topology that yields a non-null configuration, so sentinel settings win
    // over cluster settings when both exist. Standalone is the fallback that always produces a
    // Config. The time since start is formatted only for the debug log.
    @Bean
    public Config redissonConfig() {
    	Config config = null;
    	LocalDateTime start = LocalDateTime.now();
    	// First try to obtain sentinel
    	RedisSentinelConfiguration redisSentinelConfiguration = tryGetRedisSentinelConfiguration();
        if (redisSentinelConfiguration != null) {
        	config = createRedissonSentinelConfig(redisSentinelConfiguration);
        	
        	String cost = DurationUtil.createStr(start);
            if (logger.isDebugEnabled()) {
                logger.debug("Redisson Config cost={}.",cost);
            }
        	return config;
        }
        
        // The second attempt is to get the cluster
        RedisClusterConfiguration redisClusterConfiguration = tryGetRedisClusterConfiguration();
        if (redisClusterConfiguration != null) {
        	config = createRedissonClusterConfig(redisClusterConfiguration);
        	
        	String cost = DurationUtil.createStr(start);
            if (logger.isDebugEnabled()) {
                logger.debug("Redisson Config cost={}.",cost);
            }
        	return config;
        }
        
        // Finally, a single point exists
        RedisStandaloneConfiguration redisStandaloneConfiguration = getStandaloneConfig();
        // Needs no presence check, because getStandaloneConfig always builds a configuration from
        // the url or from host and port.
        config = createRedissonStandaloneConfig(redisStandaloneConfiguration);
        String cost = DurationUtil.createStr(start);
        if (logger.isDebugEnabled()) {
            logger.debug("Redisson Config cost={}.",cost);
        }
        return config;
    }
    
    /**
	 * Get RedisClusterConfiguration
	 */
	private RedisClusterConfiguration createRedisClusterConfiguration() {
		 // Cluster Mode ----------------------------------------------------
        RedisProperties.Cluster clusterProperties = this.properties.getCluster();
        // Null tells tryGetRedisClusterConfiguration that no cluster is configured, so
        // redissonConfig moves on to standalone.
        if (clusterProperties == null) {
        	return null;
        }
        
        RedisClusterConfiguration config;
        config = new RedisClusterConfiguration(clusterProperties.getNodes());
        
        // Copied only when set, so the RedisClusterConfiguration default is kept otherwise.
        Integer maxRedirects = clusterProperties.getMaxRedirects();
        if (maxRedirects != null) {
        	config.setMaxRedirects(maxRedirects);
        }
        
    	// Cluster nodes use the top-level password. A blank one becomes RedisPassword.none(),
    	// whose isPresent() is false, so createRedissonClusterConfig then passes no password to
    	// Redisson.
    	String password = this.properties.getPassword();
    	if (logger.isDebugEnabled()) {
     		logger.debug("Redis Cluster password is '{}'.", maskPassword(password));
     	}
        if (StringUtil.isBlank(password)) {
        	config.setPassword(RedisPassword.none());
        } else {
        	config.setPassword(RedisPassword.of(password));
        }
        
		return config;
	}

	/**
	 * Get RedisSentinelConfiguration
	 */
	private RedisSentinelConfiguration createRedisSentinelConfiguration() {
		 // Sentinel -----------------------------------------------------
        RedisProperties.Sentinel sentinelProperties = this.properties.getSentinel();
        // Null means no sentinel block, so redissonConfig goes on to try a cluster.
        if (sentinelProperties == null) {
        	return null;
        }
        
        RedisSentinelConfiguration config;
        config = new RedisSentinelConfiguration();
        config.master(sentinelProperties.getMaster());
        // createSentinels throws IllegalStateException for an entry with a bad port, which stops
        // bean creation.
        config.setSentinels(createSentinels(sentinelProperties));
        
        // Sentinel password
        String sentinelPassword = sentinelProperties.getPassword();
    	if (logger.isDebugEnabled()) {
     		logger.debug("Redis Sentinel password is '{}'.", maskPassword(sentinelPassword));
     	}
    	
        if (StringUtil.isBlank(sentinelPassword)) {
        	config.setSentinelPassword(RedisPassword.none());
        } else {
        	config.setSentinelPassword(RedisPassword.of(sentinelPassword));
        }
        
        // Master password
        String password = this.properties.getPassword();
    	if (logger.isDebugEnabled()) {
     		logger.debug("Redis master password is '{}'.", maskPassword(password));
     	}
        if (StringUtil.isBlank(password)) {
        	config.setPassword(RedisPassword.none());
        } else {
        	config.setPassword(RedisPassword.of(password));
        }
        
        
        // This database index is what createRedissonSentinelConfig later hands to Redisson.
        config.setDatabase(this.properties.getDatabase());
		return config;
	}
    
    /**
	 * 创建集群配置
	 * @param redisClusterConfiguration
	 * @return
	 */
	private Config createRedissonClusterConfig(RedisClusterConfiguration redisClusterConfiguration) {
		Set<RedisNode> clusterNodes = redisClusterConfiguration.getClusterNodes();
		String[] addresses = clusterNodes.stream().map(node -> resolveUrl(node)).toArray(String[]::new);
		
		Config config = new Config();
		
		// Defaults used when neither a Jedis pool nor a Lettuce pool is enabled.
		int maxPoolSize = 100;
    	// Minimum number of connections to the connection pool if the current number of connections in the connection pool is less than
    	int minimumIdleSize = 5;
    	
    	// Maximum number of connection wait timeouts
    	int idleConnectionTimeoutMS = 3000;
    	
    	// Jedis pool settings
    	RedisProperties.Pool jedisPool = this.properties.getJedis().getPool();
    	
    	// Lettuce pool Settings
    	RedisProperties.Pool lettucePool = this.properties.getLettuce().getPool();
    	
    	// Jedis is checked first, so its values win when both pools are enabled, and
    	// Boolean.TRUE.equals treats a null enabled flag as off. Example: a Lettuce pool with
    	// max-active 16, min-idle 2 and max-wait 2s gives a pool size of 16, 2 idle connections
    	// and a 2000 ms idle timeout.
    	if (BeanUtils.isNotEmpty(jedisPool) && Boolean.TRUE.equals(jedisPool.getEnabled())) {
    		if (logger.isDebugEnabled()) {
         		logger.debug("Redis Cluster from jedis.");
         	}
    		minimumIdleSize = jedisPool.getMinIdle();
    		maxPoolSize = jedisPool.getMaxActive();
    		// The pool's max wait is reused as Redisson's idle connection timeout, as int
    		// milliseconds.
    		idleConnectionTimeoutMS = (int) jedisPool.getMaxWait().toMillis();
    	} else if(BeanUtils.isNotEmpty(lettucePool) && Boolean.TRUE.equals(lettucePool.getEnabled())) {
    		if (logger.isDebugEnabled()) {
         		logger.debug("Redis Cluster from lettuce.");
         	}
    		minimumIdleSize = lettucePool.getMinIdle();
    		maxPoolSize = lettucePool.getMaxActive();
    		idleConnectionTimeoutMS = (int) lettucePool.getMaxWait().toMillis();
    	}
    	
		// The minimum number of master-node connections to the cluster is the number of connections specified in the connection pool to the master node shared in all slaves.
		// If these connections are not used, other connections in the connection pool are connected
		// need to close the connection in 1 or 2 seconds during each reclamation cycle
		ClusterServersConfig clusterServersConfig = config.useClusterServers()
			.setMasterConnectionMinimumIdleSize(minimumIdleSize)
			.setSlaveConnectionMinimumIdleSize(minimumIdleSize)
			.setMasterConnectionPoolSize(maxPoolSize)
			.setSlaveConnectionPoolSize(maxPoolSize)
			.setIdleConnectionTimeout(idleConnectionTimeoutMS)
			.addNodeAddress(addresses);
		
		// A password that is absent or set to none is skipped, so Redisson connects without one.
		if(redisClusterConfiguration.getPassword().isPresent()) {
			config.useClusterServers().setPassword(new String(redisClusterConfiguration.getPassword().get()));
		}
		
		// The Spring command timeout carries over in milliseconds, e.g. 5s becomes 5000. With no
		// timeout set, Redisson keeps its own default.
		Duration timeout = this.properties.getTimeout();
		if (timeout != null) {
			clusterServersConfig.setTimeout((int) timeout.toMillis());
		}
		return config;
	}
    
    /**
	 * 创建哨兵配置
	 * @param redisSentinelConfiguration
	 * @return
	 */
	private Config createRedissonSentinelConfig(RedisSentinelConfiguration redisSentinelConfiguration) {
		NamedNode master = redisSentinelConfiguration.getMaster();
		
		// Placeholder name used when the sentinel configuration has no master node.
		String masterName = "Unknow";
		if(Objects.nonNull(master)) {
			masterName = master.getName();
		}
		
		Set<RedisNode> sentinels = redisSentinelConfiguration.getSentinels();
		String[] addresses = sentinels.stream().map(node -> resolveUrl(node)).toArray(String[]::new);
		
		Config config = new Config();
		
		int maxPoolSize = 100;
    	int minimumIdleSize = 5;
    	int idleConnectionTimeoutMS = 3000;
    	
    	// Jedis pool settings
    	RedisProperties.Pool jedisPool = this.properties.getJedis().getPool();
    	
    	// Lettuce pool Settings
    	RedisProperties.Pool lettucePool = this.properties.getLettuce().getPool();
    	
    	// Same pool precedence as in the cluster builder: Jedis first, then Lettuce, else the
    	// defaults above.
    	if (BeanUtils.isNotEmpty(jedisPool) && Boolean.TRUE.equals(jedisPool.getEnabled())) {
    		if (logger.isDebugEnabled()) {
         		logger.debug("Redis Cluster from jedis.");
         	}
    		minimumIdleSize = jedisPool.getMinIdle();
    		maxPoolSize = jedisPool.getMaxActive();
    		idleConnectionTimeoutMS = (int) jedisPool.getMaxWait().toMillis();
    	} else if(BeanUtils.isNotEmpty(lettucePool) && Boolean.TRUE.equals(lettucePool.getEnabled())) {
    		if (logger.isDebugEnabled()) {
         		logger.debug("Redis Cluster from lettuce.");
         	}
    		minimumIdleSize = lettucePool.getMinIdle();
    		maxPoolSize = lettucePool.getMaxActive();
    		idleConnectionTimeoutMS = (int) lettucePool.getMaxWait().toMillis();
    	}
    	
		// The database index is taken from the sentinel configuration rather than read again from
		// properties.
		SentinelServersConfig sentinelServersConfig = 
			config.useSentinelServers()
				.setMasterName(masterName)
				.setMasterConnectionMinimumIdleSize(minimumIdleSize)
				.setSlaveConnectionMinimumIdleSize(minimumIdleSize)
				.setMasterConnectionPoolSize(maxPoolSize)
				.setSlaveConnectionPoolSize(maxPoolSize)
				.setIdleConnectionTimeout(idleConnectionTimeoutMS)
				.setDatabase(redisSentinelConfiguration.getDatabase())
				.addSentinelAddress(addresses);
		
		// The sentinel password and the master password are applied independently, and each is
		// skipped when absent.
		if(redisSentinelConfiguration.getSentinelPassword().isPresent()) {
			config.useSentinelServers().setSentinelPassword(new String(redisSentinelConfiguration.getSentinelPassword().get()));
		}
		
		if(redisSentinelConfiguration.getPassword().isPresent()) {
			config.useSentinelServers().setPassword(new String(redisSentinelConfiguration.getPassword().get()));
		}
		// Turns off Redisson's sentinel list check for this server config.
		config.useSentinelServers().setCheckSentinelsList(false);
		
		// Converted to int milliseconds the same way as in the cluster builder.
		Duration timeout = this.properties.getTimeout();
		if (timeout != null) {
			sentinelServersConfig.setTimeout((int) timeout.toMillis());
		}
		
		return config;
	}
	
	/**
	 * 创建单机配置
	 * @param redisStandaloneConfiguration
	 * @return
	 */
	private Config createRedissonStandaloneConfig(RedisStandaloneConfiguration redisStandaloneConfiguration) {
		RedisNode redisNode = new RedisNode(redisStandaloneConfiguration.getHostName(), redisStandaloneConfiguration.getPort());
		
		Config config = new Config();
		
		int maxPoolSize = 100;
    	int minimumIdleSize = 5;
    	int idleConnectionTimeoutMS = 3000;
    	
    	// Jedis pool settings
    	RedisProperties.Pool jedisPool = this.properties.getJedis().getPool();
    	
    	// Lettuce pool Settings
    	RedisProperties.Pool lettucePool = this.properties.getLettuce().getPool();
    	
    	// Same pool precedence as the other builders.
    	if (BeanUtils.isNotEmpty(jedisPool) && Boolean.TRUE.equals(jedisPool.getEnabled())) {
    		if (logger.isDebugEnabled()) {
         		logger.debug("Redis Cluster from jedis.");
         	}
    		minimumIdleSize = jedisPool.getMinIdle();
    		maxPoolSize = jedisPool.getMaxActive();
    		idleConnectionTimeoutMS = (int) jedisPool.getMaxWait().toMillis();
    	} else if(BeanUtils.isNotEmpty(lettucePool) && Boolean.TRUE.equals(lettucePool.getEnabled())) {
    		if (logger.isDebugEnabled()) {
         		logger.debug("Redis Cluster from lettuce.");
         	}
    		minimumIdleSize = lettucePool.getMinIdle();
    		maxPoolSize = lettucePool.getMaxActive();
    		idleConnectionTimeoutMS = (int) lettucePool.getMaxWait().toMillis();
    	}
    	
		SingleServerConfig singleServerConfig = 
    			config.useSingleServer()
    				.setAddress(resolveUrl(redisNode))
    				.setConnectionPoolSize(maxPoolSize)
    				.setConnectionMinimumIdleSize(minimumIdleSize)
    				.setIdleConnectionTimeout(idleConnectionTimeoutMS)
    				.setDatabase(redisStandaloneConfiguration.getDatabase());
		
		// No password is set when the standalone configuration holds none, which includes a blank
		// configured password.
		if(redisStandaloneConfiguration.getPassword().isPresent()) {
			config.useSingleServer().setPassword(new String(redisStandaloneConfiguration.getPassword().get()));
		}
		
		// The timeout is applied only when configured.
		Duration timeout = this.properties.getTimeout();
		if (timeout != null) {
			singleServerConfig.setTimeout((int) timeout.toMillis());
		}
		
		return config;
	}
	
	// Sentinel
	private List<RedisNode> createSentinels(RedisProperties.Sentinel sentinel) {
		List<RedisNode> nodes = new ArrayList<RedisNode>();
		
		// Spring's StringUtils.split cuts at the first colon only and returns null when there is
		// no colon. So sentinel1:26379 yields host sentinel1 and port 26379, while an entry with
		// no colon is skipped.
		for (String node : sentinel.getNodes()) {
			String[] sentinelNode = StringUtils.split(node, ":"); 
			if (Objects.isNull(sentinelNode)) {
				continue;
			}
			try {
				Assert.isTrue(sentinelNode.length == 2, StateEnum.ERROR_MUST_DEFINED_HOST_POST.getText(),
						StateEnum.ERROR_MUST_DEFINED_HOST_POST.getCode());
				nodes.add(new RedisNode(sentinelNode[0], Integer.valueOf(sentinelNode[1])));
			} catch (RuntimeException ex) {
				// Any failure, such as Integer.valueOf on a non-numeric port, is rethrown with the
				// offending entry in the message.
				throw new IllegalStateException("Invalid redis sentinel property '" + node + "'", ex);
			}
		}
		return nodes;
	}
    
	/**
	 * 单节点配置
	 * @return
	 */
	private RedisStandaloneConfiguration getStandaloneConfig() {
		RedisStandaloneConfiguration standaloneConfiguration = new RedisStandaloneConfiguration();
		
		if (StringUtils.hasText(this.properties.getUrl())) {
			ConnectionInfo connectionInfo = parseUrl(this.properties.getUrl());
			standaloneConfiguration.setHostName(connectionInfo.getHostName());
			standaloneConfiguration.setPort(connectionInfo.getPort());
			String password = connectionInfo.getPassword();
			if (logger.isDebugEnabled()) {
         		logger.debug("Redis Standalone password is '{}'.", maskPassword(password));
         	}
			if (StringUtil.isBlank(password)) {
				standaloneConfiguration.setPassword(RedisPassword.none());
			} else {
				standaloneConfiguration.setPassword(RedisPassword.of(password));
			}
		} else {
			standaloneConfiguration.setHostName(this.properties.getHost());
			standaloneConfiguration.setPort(this.properties.getPort());
			String password = this.properties.getPassword();
			if (logger.isDebugEnabled()) {
         		logger.debug("Redis Standalone password is '{}'.", maskPassword(password));
         	}
			if (StringUtil.isBlank(password)) {
				standaloneConfiguration.setPassword(RedisPassword.none());
			} else {
				standaloneConfiguration.setPassword(RedisPassword.of(password));
			}
		}
		// The database index always comes from properties, whichever branch supplied the host.
		standaloneConfiguration.setDatabase(this.properties.getDatabase());
		return standaloneConfiguration;
	}
    
    /**
     * Parse how to configure it by parsing the URL method, but not exposed
     */
    private ConnectionInfo parseUrl(String url) {
		try {
			URI uri = new URI(url);
			String password = null;
			// User info may be user:password or only a password. Text after the first colon is
			// kept, and with no colon the whole user info is taken as the password.
			if (uri.getUserInfo() != null) {
				password = uri.getUserInfo();
				int index = password.indexOf(':');
				if (index >= 0) {
					password = password.substring(index + 1);
				}
			}
			return new ConnectionInfo(uri, password);
		} catch (URISyntaxException ex) {
			// The url text is carried in the message of the IllegalArgumentException.
			throw new IllegalArgumentException("Malformed url '" + url + "'", ex);
		}
	}
    
    /**
     * Cluster config
     * @return
     */
    private RedisClusterConfiguration tryGetRedisClusterConfiguration() {
    	// A context bean wins over properties, and a configuration is derived from RedisProperties
    	// only when no bean is defined.
    	RedisClusterConfiguration redisClusterConfiguration = clusterConfigurationProvider.getIfAvailable();
    	if (redisClusterConfiguration == null) {
           redisClusterConfiguration = createRedisClusterConfiguration();
        }
    	return redisClusterConfiguration;
    }
    
    /**
     * Sentinel config
     * @return
     */
    private RedisSentinelConfiguration tryGetRedisSentinelConfiguration() {
    	// Same precedence for sentinel: the context bean first, then the configuration built from
    	// properties.
    	RedisSentinelConfiguration redisSentinelConfiguration = sentinelConfigurationProvider.getIfAvailable();
    	if (redisSentinelConfiguration == null) {
           redisSentinelConfiguration = createRedisSentinelConfiguration();
        }
    	return redisSentinelConfiguration;
    }
    
	// Holds the parsed url and the password taken from its user info, and reads host and port from
	// the URI on demand.
	private static class ConnectionInfo {
    	private final URI uri;
    	private final String password;
    	
    	public ConnectionInfo(URI uri, String password) {
			this.uri = uri;
			this.password = password;
		}
    	
		public String getHostName() {
    		return this.uri.getHost();
    	}

    	public String getPassword() {
    		return this.password;
    	}

    	public int getPort() {
    		return this.uri.getPort();
    	}
    }
	
	private static String resolveUrl(RedisNode node) {
        return StringUtil.build(REDIS_URL_PREFIX, node.asString());
    }
	
	// Replaces each character with an asterisk so logs show only the length, e.g. abc becomes ***,
	// and a blank or null password gives an empty string.
	private String maskPassword(String password) {
		if(StringUtil.isBlank(password)) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		for(int i = 0;i < password.length(); i++) {
			builder.append("*");
		}
		return builder.toString();
	}
}
