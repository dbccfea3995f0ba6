/*
 * Reports FastDFS health by borrowing a tracker connection from the pool: it answers status UP if
 * the borrow succeeds, or DOWN on any exception. No request is sent over the connection.
 */
package com.lc.ibps.cloud.file.provider;

import com.lc.ibps.cloud.fastdfs.factory.ConnectionCommonsPool2Factory;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.Map;

import org.csource.fastdfs.TrackerServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 提供FastDfs的 Health 接口
 *
 */
@Api(tags = "Fastdfs健康中心", value = "Fastdfs健康中心")
@RestController
@RequestMapping("/file")
public class FastdfsHealthProvider {

    /**
     * Used only to log the failure behind a DOWN status.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(FastdfsHealthProvider.class);

    /**
     * The pool that hands out and takes back tracker connections.
     */
    @Autowired
    private ConnectionCommonsPool2Factory connPoolFactory;

    @ApiOperation(value = "Fastdfs健康检查", notes = "Fastdfs健康检查")
    @RequestMapping(value = "/fastdfs/health", method = RequestMethod.GET)
    public Map<String, Object> health() {
        Map<String, Object> result = new HashMap<>();
        TrackerServer trackerServer = null;
        try {
            // Obtaining the connection is the whole check.
            trackerServer = connPoolFactory.getConnection();
            // 若能查询到Fastdfs的追踪服务器信息,则健康
            result.put("status", "UP");
        } catch (Exception e) {
            result.put("status", "DOWN");
            // Logged with an "/upload/download" tag, not the health path.
            LOGGER.error("/upload/download", e);
        } finally {
            // Runs on every path, so each check gives back what it borrowed, even when
            // trackerServer is still null.
            connPoolFactory.releaseConnection(trackerServer);
        }
        return result;
    }


}
