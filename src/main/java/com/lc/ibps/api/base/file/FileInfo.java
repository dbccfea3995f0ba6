/*
 * Describes a stored file's fields, from name, extension and storage path to md5 and raw bytes, so
 * upload code can fill records without depending on a concrete class.
 */
package com.lc.ibps.api.base.file;

/**
 * 文件信息
 */
public interface FileInfo {

	String getId();

	void setId(String id);

	String getFileName();

	void setFileName(String fileName);

	String getExt();

	void setExt(String ext);

	void setTotalBytes(Long totalBytes);

	String getFilePath();

	void setFilePath(String filePath);

	String getMd5();

	void setMd5(String md5);

	void setIsFail(Short isFail);

	void setCreator(String creator);

	byte[] getFileBytes();

	void setFileBytes(byte[] fileBytes);
}
