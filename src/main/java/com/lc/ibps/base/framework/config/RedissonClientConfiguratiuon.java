/*
 * Builds the Redisson client bean from a Config bean defined elsewhere in the context, and logs at
 * debug level how long the client took to create. It applies only when Redisson is on the
 * classpath and no bean named redissonClient exists yet, so an application can supply its own
 * client.
 */
package com.lc.ibps.base.framework.config;

import com.lc.ibps.base.core.util.time.DurationUtil;

import java.time.LocalDateTime;

import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnClass(Redisson.class)
public class RedissonClientConfiguratiuon {
    private static final Logger logger = LoggerFactory.getLogger(RedissonClientConfiguratiuon.class);
    
    @Bean
    @ConditionalOnMissingBean(name = {"redissonClient"})
    public RedissonClient redissonClient(Config config) {
    	LocalDateTime start = LocalDateTime.now();
        RedissonClient redisson = Redisson.create(config);
        // The cost string is built before the debug check, so the duration is measured even when
        // debug logging is off.
        String cost = DurationUtil.createStr(start);
        if (logger.isDebugEnabled()) {
            logger.debug("Redisson Client cost={}.",cost);
        }

        return redisson;
    }

}
