/*
 * Wraps Commons Lang string checks; trimSuffix removes the suffix only when it is present, e.g.
 * ("a.zip", ".zip") gives "a" while "a.txt" stays "a.txt".
 */
package com.lc.ibps.base.core.util.string;

import org.apache.commons.lang3.StringUtils;

/**
 * 字符串工具
 */
public class StringUtil {

	public static boolean isNotEmpty(String s) {
		return StringUtils.isNotEmpty(s);
	}

	public static boolean isNotBlank(String s) {
		return StringUtils.isNotBlank(s);
	}

	public static String trimSuffix(String s, String suffix) {
		return StringUtils.removeEnd(s, suffix);
	}
}
