/*
 * Pools tracker connections with Commons Pool 2 and serves as the pool's own object factory. init
 * must run before any borrow: it sets the library's global timeouts, parses the tracker list and
 * builds the pool. Each borrow first runs validateObject, and a connection that fails the active
 * test is destroyed, with its socket closed in destroyObject.
 */
package com.lc.ibps.cloud.fastdfs.factory;

import java.net.InetSocketAddress;
import java.util.Arrays;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.csource.fastdfs.ClientGlobal;
import org.csource.fastdfs.ProtoCommon;
import org.csource.fastdfs.TrackerClient;
import org.csource.fastdfs.TrackerGroup;
import org.csource.fastdfs.TrackerServer;
import org.springframework.stereotype.Component;

import com.lc.ibps.cloud.fastdfs.config.FastDFSConfig;

/**
 * tracker 连接池，借出时做 active test
 */
@Component
public class ConnectionCommonsPool2Factory extends BasePooledObjectFactory<TrackerServer> {

	@Resource
	private FastDFSConfig fastDFSConfig;
	private TrackerClient trackerClient;
	private GenericObjectPool<TrackerServer> pool;

	@PostConstruct
	public void init() {
		// The config holds seconds and the library takes milliseconds, so 5 becomes 5000.
		ClientGlobal.setG_connect_timeout(fastDFSConfig.getConnectTimeout() * 1000);
		ClientGlobal.setG_network_timeout(fastDFSConfig.getNetworkTimeout() * 1000);
		// Expects comma-separated host:port entries, e.g. " h1:9000, h2:9000" yields two addresses
		// after trimming; an entry without a port, or with a port that is not a number, fails
		// startup.
		InetSocketAddress[] trackers = Arrays.stream(fastDFSConfig.getTrackerServers().split(","))
				.map(s -> s.trim().split(":"))
				.map(hp -> new InetSocketAddress(hp[0], Integer.parseInt(hp[1])))
				.toArray(InetSocketAddress[]::new);
		trackerClient = new TrackerClient(new TrackerGroup(trackers));
		pool = new GenericObjectPool<>(this);
		// Once maxTotal connections are out, further borrows wait for a return under the pool's
		// default wait settings.
		pool.setMaxTotal(fastDFSConfig.getMaxTotal());
		pool.setTestOnBorrow(true);
	}

	public TrackerServer getConnection() throws Exception {
		return pool.borrowObject();
	}

	public void releaseConnection(TrackerServer trackerServer) {
		if (trackerServer != null) {
			pool.returnObject(trackerServer);
		}
	}

	@Override
	public TrackerServer create() throws Exception {
		return trackerClient.getConnection();
	}

	@Override
	public PooledObject<TrackerServer> wrap(TrackerServer trackerServer) {
		return new DefaultPooledObject<>(trackerServer);
	}

	@Override
	public boolean validateObject(PooledObject<TrackerServer> p) {
		try {
			// Any exception counts as a failed test, so a broken socket only drops that
			// connection.
			return ProtoCommon.activeTest(p.getObject().getSocket());
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void destroyObject(PooledObject<TrackerServer> p) throws Exception {
		p.getObject().close();
	}
}
