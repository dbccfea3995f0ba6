/*
 * Contract that each storage backend fulfils. It covers whole-file upload, chunked upload through
 * checkChunk and mergeChunks, MD5-based instant upload through checkMd5 and saveFile, and download
 * and deletion. The record store arrives through setFileInfoPersistenceService, and getSaveType
 * names the backend.
 */
package com.lc.ibps.components.upload.service;

import java.io.InputStream;
import java.util.Map;

import com.lc.ibps.api.base.file.FileInfo;

/**
 * 上传服务
 */
public interface IUploadService<T extends FileInfo> {

	T uploadFile(InputStream is, Map<String, Object> params) throws Exception;

	void deleteFile(String[] deleteIds) throws Exception;

	T downloadFile(String downloadId) throws Exception;

	byte[] getFile(String fileId) throws Exception;

	boolean checkMd5(String fileMd5) throws Exception;

	boolean checkChunk(Map<String, Object> params) throws Exception;

	T mergeChunks(Map<String, Object> params) throws Exception;

	T saveFile(Map<String, Object> params) throws Exception;

	void setFileInfoPersistenceService(IFileInfoPersistenceService<T> fileInfoPersistenceService);

	String getSaveType();
}
