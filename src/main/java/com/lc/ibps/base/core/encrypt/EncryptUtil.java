/*
 * Returns the MD5 digest of a byte array as a lowercase hexadecimal string.
 */
package com.lc.ibps.base.core.encrypt;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 加密工具
 */
public class EncryptUtil {

	public static String encryptMd5(byte[] bytes) {
		return DigestUtils.md5Hex(bytes);
	}
}
