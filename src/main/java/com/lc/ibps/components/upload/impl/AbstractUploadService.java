/*
 * Base for storage-specific upload services. It holds the record persistence service, which must
 * be set through setFileInfoPersistenceService before checkMd5 runs. It builds getFile and
 * checkMd5 on the downloadFile and checkFileExists methods that subclasses supply. The duplicate
 * switch for instant upload is read from configuration on every call, so a change to the property
 * takes effect without a restart of this object.
 */
package com.lc.ibps.components.upload.impl;

import com.lc.ibps.api.base.file.FileInfo;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.components.upload.service.IFileInfoPersistenceService;
import com.lc.ibps.components.upload.service.IUploadService;

/**
 * 上传服务基类
 */
public abstract class AbstractUploadService<T extends FileInfo> implements IUploadService<T> {

	protected IFileInfoPersistenceService<T> fileInfoPersistenceService;

	@Override
	public void setFileInfoPersistenceService(IFileInfoPersistenceService<T> fileInfoPersistenceService) {
		this.fileInfoPersistenceService = fileInfoPersistenceService;
	}

	@Override
	public byte[] getFile(String fileId) throws Exception {
		return downloadFile(fileId).getFileBytes();
	}

	@Override
	public boolean checkMd5(String fileMd5) throws Exception {
		T fileInfo = fileInfoPersistenceService.getByMd5(fileMd5);
		// An MD5 counts as stored only when a record exists and its file is still present, so a
		// record whose file is gone gives false.
		return fileInfo != null && checkFileExists(fileInfo);
	}

	/** 文件是否已存储 */
	public abstract boolean checkFileExists(T fileInfo) throws Exception;

	/** 秒传时是否复制一份文件 */
	protected boolean isDuplicate() {
		// Any value other than true, in any letter case, reads as false, and so does a missing
		// property.
		return Boolean.parseBoolean(AppUtil.getProperty("file.duplicate", "false"));
	}
}
