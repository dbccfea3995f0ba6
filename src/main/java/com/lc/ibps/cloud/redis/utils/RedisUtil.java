/*
 * Exposes Spring's StringRedisTemplate through a static field that the constructor fills, so the
 * field stays null until Spring creates this bean.
 */
package com.lc.ibps.cloud.redis.utils;

import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * redis 模板的静态入口，启动时设置
 */
@Component
public class RedisUtil {

	public static StringRedisTemplate redisTemplate;

	public RedisUtil(StringRedisTemplate stringRedisTemplate) {
		redisTemplate = stringRedisTemplate;
	}
}
