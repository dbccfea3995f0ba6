/*
 * Wraps Hutool file operations on path strings: reading and writing whole byte arrays, creating
 * parent directories, testing existence, deleting and reading extensions.
 */
package com.lc.ibps.base.core.util;

/**
 * 文件工具
 */
public class FileUtil {

	public static byte[] readByte(String path) {
		return cn.hutool.core.io.FileUtil.readBytes(path);
	}

	public static void writeByte(String path, byte[] bytes) {
		cn.hutool.core.io.FileUtil.writeBytes(bytes, path);
	}

	/** 创建文件所在的目录 */
	public static void createFolderFile(String path) {
		cn.hutool.core.io.FileUtil.mkParentDirs(path);
	}

	public static boolean isExistFile(String path) {
		return cn.hutool.core.io.FileUtil.exist(path);
	}

	public static boolean deleteFile(String path) {
		return cn.hutool.core.io.FileUtil.del(path);
	}

	/**
	 * Returns the extension without the dot, taken after the last dot, e.g. "a.tar.gz" gives "gz".
	 */
	public static String getFileExt(String fileName) {
		return cn.hutool.core.io.FileUtil.extName(fileName);
	}
}
