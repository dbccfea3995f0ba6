package com.lc.ibps.base.core.util;

/**
 * 压缩工具
 */
public class ZipUtil {

	/** 把文件或目录压缩为 path.zip，deleteFlag 为 true 时删除源 */
	public static void zip(String path, boolean deleteFlag) {
		cn.hutool.core.util.ZipUtil.zip(path, path + ".zip");
		if (deleteFlag) {
			FileUtil.deleteFile(path);
		}
	}
}
