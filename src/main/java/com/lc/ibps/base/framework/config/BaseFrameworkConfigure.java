/*
 * Registers the id-generation and request-signature beans when com.lc.db.id.enabled is true or
 * unset. The IdGenerator bean reaches UniqueIdUtil through a static setter, so static id calls
 * work only after the uniqueIdUtil bean has been created.
 */
package com.lc.ibps.base.framework.config;

import com.lc.ibps.api.base.id.IdGenerator;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.id.snowflake.DefaultIdGenerator;
import com.lc.ibps.base.framework.id.snowflake.SnowRedissonManager;
import com.lc.ibps.base.framework.request.signature.impl.DefaultRequestSignature;

import org.redisson.api.RedissonClient;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Primary;

@Configuration
@ConditionalOnProperty(prefix="com.lc.db.id", name="enabled", havingValue="true", matchIfMissing=true)
public class BaseFrameworkConfigure {

	/**
	 * Backs off when the context already holds an IdGenerator bean, and DependsOn forces the
	 * appUtil and redisTemplate beans to be created first.
	 */
	@Bean
    @ConditionalOnMissingBean(IdGenerator.class)
	@DependsOn({"appUtil","redisTemplate"})
	public IdGenerator idGenerator(){
		return new DefaultIdGenerator();
	}
	
	/**
	 * 配置分布式id生成器初始化管理Bean
	 * @param redissonClient
	 * @return
	 */
	@ConditionalOnClass(RedissonClient.class)
	@Bean
	@Primary
	public SnowRedissonManager snowRedissonManager(RedissonClient redissonClient){
		return new SnowRedissonManager(redissonClient);
	}
	/**
	 * 配置分布式id生成器
	 * @return
	 */
	@Bean
	public UniqueIdUtil uniqueIdUtil(IdGenerator idGenerator){
		// Runs before the instance is returned, so UniqueIdUtil's static access holds the
		// generator as soon as the bean exists.
		UniqueIdUtil.setIdGenerator(idGenerator);
		return new UniqueIdUtil();
	}
	
	/**
	 * Skipped when a DefaultRequestSignature bean is already defined.
	 */
	@Bean
	@ConditionalOnMissingBean
	public DefaultRequestSignature defaultRequestSignature() {
		return new DefaultRequestSignature();
	}
	
	

}
