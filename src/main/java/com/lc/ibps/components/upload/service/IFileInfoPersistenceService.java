/*
 * Contract for saving, updating, looking up and deleting file records of type T by id or by
 * content MD5. Upload services use the MD5 lookups to find a file that is already stored.
 */
package com.lc.ibps.components.upload.service;

import java.util.Map;

import com.lc.ibps.api.base.file.FileInfo;

/**
 * 文件信息持久化服务
 */
public interface IFileInfoPersistenceService<T extends FileInfo> {

	T initFileInfo();

	T save(T fileInfo, Map<String, Object> params);

	T update(T fileInfo, Map<String, Object> params);

	T getLocalUpload(String id);

	/** 没有别的记录共用该文件时为true */
	boolean isUnique(T fileInfo);

	void deleteInfo(String id);

	/** 按md5取未完成（失败标记）的记录 */
	T getByIsFail(String md5);

	T getByMd5(String md5);
}
