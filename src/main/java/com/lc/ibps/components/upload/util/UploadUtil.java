/*
 * Static helpers that build stored file names and paths and fill a FileInfo from upload request
 * parameters.
 */
package com.lc.ibps.components.upload.util;

import java.io.File;
import java.util.Map;

import com.lc.ibps.api.base.file.FileInfo;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.FileUtil;

/**
 * 上传工具
 */
public class UploadUtil {

	public static String getFileName(String fileName, String ext) {
		// When BeanUtils.isEmpty(ext) holds, the name is returned bare. For example, (report, pdf)
		// gives report.pdf.
		return BeanUtils.isEmpty(ext) ? fileName : fileName + "." + ext;
	}

	public static String mergeAbsolutePath(String path, String[] names) {
		// With path /data, names {a, b} and separator /, the result is /data/a/b. An empty names
		// array leaves a trailing separator, giving /data/.
		return path + File.separator + String.join(File.separator, names);
	}

	/** 用上传参数（originalFilename、fileSize、fileMd5、curUserId）填充文件信息 */
	public static FileInfo getFileInfo(FileInfo fileInfo, Map<String, Object> params) {
		// String.valueOf turns a missing originalFilename into the text null, and the name and ext
		// are then taken from that text.
		String originalFilename = String.valueOf(params.get("originalFilename"));
		// hutool mainName drops the last extension, so joined.txt gives joined and a.b.txt gives
		// a.b.
		fileInfo.setFileName(cn.hutool.core.io.FileUtil.mainName(originalFilename));
		fileInfo.setExt(FileUtil.getFileExt(originalFilename));
		Object fileSize = params.get("fileSize");
		// A missing or empty fileSize leaves totalBytes null. A non-numeric value throws
		// NumberFormatException.
		fileInfo.setTotalBytes(BeanUtils.isEmpty(fileSize) ? null : Long.valueOf(fileSize.toString()));
		// fileMd5 and curUserId must be Strings or absent; any other type throws
		// ClassCastException.
		fileInfo.setMd5((String) params.get("fileMd5"));
		fileInfo.setCreator((String) params.get("curUserId"));
		return fileInfo;
	}
}
