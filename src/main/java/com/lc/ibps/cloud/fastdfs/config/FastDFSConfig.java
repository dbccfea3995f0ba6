/*
 * Binds FastDFS settings from configuration; timeouts are in seconds (5 for connect and 30 for
 * network by default), the pool allows 8 connections by default, and tracker-servers has no
 * default, so startup fails if it is not set.
 */
package com.lc.ibps.cloud.fastdfs.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * FastDFS 设置
 */
@Component
public class FastDFSConfig {

	/** tracker 地址，逗号分隔的 host:port */
	@Value("${fastdfs.tracker-servers}")
	private String trackerServers;
	@Value("${fastdfs.connect-timeout:5}")
	private int connectTimeout;
	@Value("${fastdfs.network-timeout:30}")
	private int networkTimeout;
	@Value("${fastdfs.pool.max-total:8}")
	private int maxTotal;
	/** 分块上传的 redis 缓存秒数 */
	@Value("${fastdfs.expire-time:86400}")
	private long expireTime;

	public String getTrackerServers() {
		return trackerServers;
	}

	public int getConnectTimeout() {
		return connectTimeout;
	}

	public int getNetworkTimeout() {
		return networkTimeout;
	}

	public int getMaxTotal() {
		return maxTotal;
	}

	public long getExpireTime() {
		return expireTime;
	}
}
