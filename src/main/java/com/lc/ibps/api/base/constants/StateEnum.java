/*
 * Lists status codes with their display text; ERROR_ATTACHMENT pairs code 6010000 with the text
 * for a failed attachment operation.
 */
package com.lc.ibps.api.base.constants;

/**
 * 状态码
 */
public enum StateEnum {

	ERROR_ATTACHMENT(6010000, "附件操作失败");

	private final int code;
	private final String text;

	StateEnum(int code, String text) {
		this.code = code;
		this.text = text;
	}

	public int getCode() {
		return code;
	}

	public String getText() {
		return text;
	}
}
