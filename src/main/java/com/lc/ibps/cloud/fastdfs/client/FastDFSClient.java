/*
 * Talks to FastDFS storage through pooled tracker connections. Every public call runs inside
 * execute, which borrows a connection, builds a fresh StorageClient1 on it and gives the
 * connection back in a finally block. Uploads return a path or null and are checked inside the
 * call, while append, metadata and delete calls return an errno that is checked after the
 * connection is back. Null metadata maps pass through as null.
 */
package com.lc.ibps.cloud.fastdfs.client;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.csource.common.NameValuePair;
import org.csource.fastdfs.FileInfo;
import org.csource.fastdfs.ProtoCommon;
import org.csource.fastdfs.StorageClient1;
import org.csource.fastdfs.TrackerServer;
import org.springframework.stereotype.Component;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.cloud.fastdfs.factory.ConnectionCommonsPool2Factory;

/**
 * FastDFS 客户端，文件路径为 group/remoteFileName
 */
@Component
public class FastDFSClient {

	@Resource
	private ConnectionCommonsPool2Factory connPoolFactory;

	/**
	 * Lets each operation be a lambda over the client while execute owns the connection.
	 */
	private interface Call<R> {
		R run(StorageClient1 client) throws Exception;
	}

	private <R> R execute(Call<R> call) throws Exception {
		TrackerServer trackerServer = connPoolFactory.getConnection();
		try {
			// A null storage server leaves the tracker to pick the storage node for each request.
			return call.run(new StorageClient1(trackerServer, null));
		} finally {
			connPoolFactory.releaseConnection(trackerServer);
		}
	}

	private static NameValuePair[] toPairs(Map<String, String> metaList) {
		return metaList == null ? null : metaList.entrySet().stream()
				.map(e -> new NameValuePair(e.getKey(), e.getValue())).toArray(NameValuePair[]::new);
	}

	/**
	 * Upload returns null on failure, and the reason can only be read from this client's error
	 * code, hence the client argument and the check inside the lambda.
	 */
	private static String checked(String path, StorageClient1 client) throws Exception {
		if (path == null) {
			throw new Exception("FastDFS upload failed, errno " + client.getErrorCode());
		}
		return path;
	}

	/**
	 * Zero is success; any other errno throws with the path in the message.
	 */
	private static void checked(int errno, String path) throws Exception {
		if (errno != 0) {
			throw new Exception("FastDFS failed on " + path + ", errno " + errno);
		}
	}

	public String uploadFile(byte[] bytes, String ext) throws Exception {
		return uploadFile(bytes, ext, null);
	}

	public String uploadFile(byte[] bytes, String ext, Map<String, String> metaList) throws Exception {
		return execute(c -> checked(c.upload_file1(bytes, ext, toPairs(metaList)), c));
	}

	public String uploadAppenderFile(byte[] bytes, String ext, Map<String, String> metaList) throws Exception {
		return execute(c -> checked(c.upload_appender_file1(bytes, ext, toPairs(metaList)), c));
	}

	public void appendFile(String filePath, byte[] bytes) throws Exception {
		checked(execute(c -> c.append_file1(filePath, bytes)), filePath);
	}

	/** 合并元数据 */
	public void setMetadata(String filePath, Map<String, String> metaList) throws Exception {
		// Merges, so the keys given are added or overwritten and keys not given stay on the file.
		checked(execute(c -> c.set_metadata1(filePath, toPairs(metaList), ProtoCommon.STORAGE_SET_METADATA_FLAG_MERGE)), filePath);
	}

	public Map<String, String> getFileMetadata(String filePath) throws Exception {
		NameValuePair[] pairs = execute(c -> c.get_metadata1(filePath));
		Map<String, String> metadata = new HashMap<>();
		// Missing metadata yields an empty map rather than null.
		if (pairs != null) {
			for (NameValuePair pair : pairs) {
				metadata.put(pair.getName(), pair.getValue());
			}
		}
		return metadata;
	}

	public byte[] downloadFile(String filePath) throws Exception {
		return execute(c -> c.download_file1(filePath));
	}

	public void deleteFile(String filePath) throws Exception {
		checked(execute(c -> c.delete_file1(filePath)), filePath);
	}

	/** 向存储服务查询文件信息，路径为空或文件不存在时为 null */
	public FileInfo getFileInfo(String filePath) throws Exception {
		// An empty path returns null before any connection is borrowed.
		return BeanUtils.isEmpty(filePath) ? null : execute(c -> c.query_file_info1(filePath));
	}
}
