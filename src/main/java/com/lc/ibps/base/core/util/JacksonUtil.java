/*
 * Parses JSON with one shared Jackson mapper that ignores unknown properties, so extra fields in
 * the input never fail binding; parse failures in getDTO and toMap come back as
 * IllegalArgumentException.
 */
package com.lc.ibps.base.core.util;

import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lc.ibps.base.core.util.string.StringUtil;

/**
 * JSON工具
 */
public class JacksonUtil {

	private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/**
	 * Returns false for blank input, unparsable text or any JSON that is not an object, e.g. "[1]"
	 * gives false and "{}" gives true.
	 */
	public static boolean isJsonObject(String json) {
		try {
			return StringUtil.isNotBlank(json) && MAPPER.readTree(json).isObject();
		} catch (Exception e) {
			return false;
		}
	}

	public static <T> T getDTO(String json, Class<T> type) {
		try {
			return MAPPER.readValue(json, type);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static Map<String, Object> toMap(String json) {
		try {
			return MAPPER.readValue(json, new TypeReference<Map<String, Object>>() {
			});
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}
}
