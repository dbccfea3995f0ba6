/*
 * Builds Redis keys prefixed with the application name, e.g. name "file" with parts ("upload",
 * "k1") gives "file:upload:k1"; with no parts the key is "file:".
 */
package com.lc.ibps.cloud.redis.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 应用的 redis 键
 */
@Component
public class AppConfig {

	@Value("${spring.application.name}")
	private String appName;

	/** 应用名与各部分以冒号相连 */
	public String getRedisKey(String... parts) {
		return appName + ":" + String.join(":", parts);
	}
}
