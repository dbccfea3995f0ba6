/*
 * Picks the upload service bean that matches the configured storage type, so callers get an
 * IUploadService without naming the backend class.
 */
package com.lc.ibps.components.upload;

import org.springframework.stereotype.Component;

import com.lc.ibps.api.base.file.FileInfo;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.components.upload.constants.SaveType;
import com.lc.ibps.components.upload.service.IUploadService;

/**
 * 按配置的存储方式（file.save-type）选择上传服务：bean uploadService + 方式 + Impl
 */
@Component
public class UploadStrategySelector<T extends FileInfo> {

	@SuppressWarnings("unchecked")
	public IUploadService<T> getIUploadService() {
		// valueOf throws IllegalArgumentException for any file.save-type value that is not a
		// SaveType constant, so an unknown type fails before any bean lookup.
		String saveType = SaveType.valueOf(AppUtil.getProperty("file.save-type", SaveType.fastdfs.name())).name();
		// With fastdfs the first letter is upper-cased, which gives the bean name
		// uploadServiceFastdfsImpl.
		return (IUploadService<T>) AppUtil.getBean("uploadService" + Character.toUpperCase(saveType.charAt(0)) + saveType.substring(1) + "Impl");
	}
}
