package com.lc.ibps.base.framework.validation.handler;

/**
 * 验证结果
 */
public record HandlerValidationErrors(boolean hasError) {
}
