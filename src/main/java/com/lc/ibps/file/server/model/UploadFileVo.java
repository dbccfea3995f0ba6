/*
 * Request body for upload calls. It carries the content MD5, the chunk index and size, extra JSON
 * parameters, the final name and size, and whether the file is already stored. Jackson reads
 * fields directly and ignores getters, which is why there are no setters. Unknown keys are
 * skipped, so clients may send extra properties.
 */
package com.lc.ibps.file.server.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 文件上传对象
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class UploadFileVo {

	private String uploadType;
	private String fileMd5;
	/**
	 * The JSON name is pinned to isChunk so it stays apart from the chunk field, whatever the
	 * getter naming would suggest.
	 */
	@JsonProperty("isChunk")
	private boolean isChunk;
	/**
	 * Index and size travel as strings. Tests send chunk 0 with chunkSize 6 for a six-byte first
	 * chunk.
	 */
	private String chunk;
	private String chunkSize;
	private String paramJson;
	private String fileName;
	/**
	 * Boxed, so an absent size stays null rather than 0.
	 */
	private Long fileSize;
	/**
	 * true asks saveFile to reuse the stored file instead of joining chunks.
	 */
	private boolean fileExists;

	public String getUploadType() {
		return uploadType;
	}

	public String getFileMd5() {
		return fileMd5;
	}

	public boolean isChunk() {
		return isChunk;
	}

	public String getChunk() {
		return chunk;
	}

	public String getChunkSize() {
		return chunkSize;
	}

	public String getParamJson() {
		return paramJson;
	}

	public String getFileName() {
		return fileName;
	}

	public Long getFileSize() {
		return fileSize;
	}

	public boolean isFileExists() {
		return fileExists;
	}
}
