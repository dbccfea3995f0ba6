/*
 * Helps controllers send byte arrays as downloads and read request parameters with defaults.
 */
package com.lc.ibps.base.web.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;

import com.lc.ibps.base.core.util.FileUtil;

/**
 * 请求与下载工具
 */
public class RequestUtil {

	/**
	 * Marks the body as a binary attachment with a UTF-8 encoded file name so non-ASCII names
	 * survive, sets the length from the array, then writes all bytes in one go.
	 */
	public static void downLoadFileByByte(HttpServletRequest request, HttpServletResponse response, byte[] bytes, String fileName) throws IOException {
		response.setContentType("application/octet-stream");
		response.setHeader(HttpHeaders.CONTENT_DISPOSITION,
				ContentDisposition.attachment().filename(fileName, StandardCharsets.UTF_8).build().toString());
		response.setContentLength(bytes.length);
		response.getOutputStream().write(bytes);
	}

	/**
	 * Reads the whole file into memory first, so a large file costs its full size in heap.
	 */
	public static void downLoadFile(HttpServletRequest request, HttpServletResponse response, String fullPath, String fileName) throws IOException {
		downLoadFileByByte(request, response, FileUtil.readByte(fullPath), fileName);
	}

	public static String getString(HttpServletRequest request, String key) {
		return getString(request, key, null);
	}

	/**
	 * An empty parameter counts as missing, so "?name=" yields defaultValue.
	 */
	public static String getString(HttpServletRequest request, String key, String defaultValue) {
		String value = request.getParameter(key);
		return value == null || value.isEmpty() ? defaultValue : value;
	}

	public static boolean getBoolean(HttpServletRequest request, String key, boolean defaultValue) {
		String value = request.getParameter(key);
		// Any present value other than "true" in some letter case parses to false, e.g. "1" or
		// "yes" gives false.
		return value == null || value.isEmpty() ? defaultValue : Boolean.parseBoolean(value);
	}
}
