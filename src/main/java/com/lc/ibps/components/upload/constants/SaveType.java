/*
 * fastdfs is the only constant, so it is the only value file.save-type accepts.
 */
package com.lc.ibps.components.upload.constants;

/**
 * 文件存储方式
 */
public enum SaveType {
	fastdfs
}
