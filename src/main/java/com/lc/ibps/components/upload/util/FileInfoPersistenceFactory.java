/*
 * Fetches the file record persistence service from the application context, either as the bean of
 * that interface type or by an explicit bean id.
 */
package com.lc.ibps.components.upload.util;

import com.lc.ibps.api.base.file.FileInfo;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.components.upload.service.IFileInfoPersistenceService;

/**
 * 取文件信息持久化服务
 */
public class FileInfoPersistenceFactory {

	@SuppressWarnings("unchecked")
	public static <T extends FileInfo> IFileInfoPersistenceService<T> getIUploadResultPersistence() {
		return AppUtil.getBean(IFileInfoPersistenceService.class);
	}

	@SuppressWarnings("unchecked")
	public static <T extends FileInfo> IFileInfoPersistenceService<T> getIUploadResultPersistence(String beanId) {
		// A bean id that names a bean which is not an IFileInfoPersistenceService throws
		// ClassCastException here. T itself is not checked at runtime.
		return (IFileInfoPersistenceService<T>) AppUtil.getBean(beanId);
	}
}
