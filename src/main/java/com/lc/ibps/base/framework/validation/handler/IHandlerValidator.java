/*
 * Checks a key before a call and frees its hold once the call ends.
 */
package com.lc.ibps.base.framework.validation.handler;

/**
 * 处理器验证器
 */
public interface IHandlerValidator<T> {

	HandlerValidationErrors validate(String key);

	/** 调用结束后释放 */
	void processAfterInvoke();
}
