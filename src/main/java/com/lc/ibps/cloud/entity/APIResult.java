/*
 * Standard response body whose fields Jackson reads directly; state starts at SUCCESS (200), so a
 * result counts as successful unless setState changes it, and variables start as an empty map.
 */
package com.lc.ibps.cloud.entity;

import java.util.HashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

/**
 * 接口返回结果
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class APIResult<T> {

	public static final int SUCCESS = 200;

	private int state = SUCCESS;
	private String message;
	private String cause;
	private T data;
	private final Map<String, Object> variables = new HashMap<>();

	public void setState(int state) {
		this.state = state;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public void setData(T data) {
		this.data = data;
	}

	/**
	 * Adding an existing key replaces its earlier value.
	 */
	public void addVariable(String key, Object value) {
		variables.put(key, value);
	}
}
