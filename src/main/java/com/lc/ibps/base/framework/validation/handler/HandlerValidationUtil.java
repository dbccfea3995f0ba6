/*
 * Builds unique-key validators and releases them after a call; the key prefix is group, name and a
 * trailing colon, so group "upload", name "chunk" and key "k1" hold "upload:chunk:k1".
 */
package com.lc.ibps.base.framework.validation.handler;

import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation;

/**
 * 处理器验证工具
 */
public class HandlerValidationUtil {

	/**
	 * 创建唯一性验证器：同一组、名称下同一个key同时只能被一个调用持有
	 *
	 * @param message 错误信息（此处未用）
	 * @param timeout 超时（此处未用）
	 */
	public static IHandlerValidator<UniqueHandlerValidation> createUniqueHandlerValidator(String group, String name, String message, Long timeout) {
		return new UniqueHandlerValidation(group + ":" + name + ":");
	}

	public static void processAfterInvoke(IHandlerValidator<?> validator) {
		if (validator != null) {
			validator.processAfterInvoke();
		}
	}
}
