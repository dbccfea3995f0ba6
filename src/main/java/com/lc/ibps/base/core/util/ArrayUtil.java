/*
 * Reports whether an array holds a value, delegating to Hutool's array check.
 */
package com.lc.ibps.base.core.util;

/**
 * 数组工具
 */
public class ArrayUtil {

	public static <T> boolean contains(T[] array, T value) {
		return cn.hutool.core.util.ArrayUtil.contains(array, value);
	}
}
