/*
 * Keeps the Spring application context in a static field so code outside beans can look up beans
 * and properties; setContext must run first, because every other method dereferences the context.
 */
package com.lc.ibps.base.core.util;

import org.springframework.context.ApplicationContext;

/**
 * 应用上下文工具
 */
public class AppUtil {

	private static ApplicationContext context;

	public static void setContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	public static <T> T getBean(Class<T> type) {
		return context.getBean(type);
	}

	public static Object getBean(String name) {
		return context.getBean(name);
	}

	public static String getProperty(String key) {
		return context.getEnvironment().getProperty(key);
	}

	public static String getProperty(String key, String defaultValue) {
		return context.getEnvironment().getProperty(key, defaultValue);
	}
}
