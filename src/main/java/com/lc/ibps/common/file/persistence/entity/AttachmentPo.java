/*
 * Holds one FILE_ATTACHMENT row as a mutable bean; BeanPropertyRowMapper fills it through the
 * setters by matching the SQL aliases in AttachmentRepository, e.g. alias fileName to setFileName.
 */
package com.lc.ibps.common.file.persistence.entity;

import com.lc.ibps.api.base.file.FileInfo;

/**
 * 附件（表 FILE_ATTACHMENT）
 */
public class AttachmentPo implements FileInfo {

	private String id;
	private String fileName;
	private String ext;
	/**
	 * Size in bytes, kept as a Long so a missing value stays null.
	 */
	private Long totalBytes;
	private String filePath;
	private String md5;
	/**
	 * Attachment treats 1 as the fail sign when searching by md5.
	 */
	private Short isFail;
	private String creator;
	/**
	 * Set by Attachment.save on insert; update never changes it.
	 */
	private java.util.Date createTime;
	/**
	 * Held only in memory, since no SQL in Attachment or AttachmentRepository reads or writes it.
	 */
	private byte[] fileBytes;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public Long getTotalBytes() {
		return totalBytes;
	}

	public void setTotalBytes(Long totalBytes) {
		this.totalBytes = totalBytes;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public Short getIsFail() {
		return isFail;
	}

	public void setIsFail(Short isFail) {
		this.isFail = isFail;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public java.util.Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(java.util.Date createTime) {
		this.createTime = createTime;
	}

	public byte[] getFileBytes() {
		return fileBytes;
	}

	public void setFileBytes(byte[] fileBytes) {
		this.fileBytes = fileBytes;
	}
}
