/*
 * Reads the current user through the CurrentContext bean found via AppUtil; isSuper compares the
 * account exactly and case-sensitively with "admin".
 */
package com.lc.ibps.base.web.context;

import com.lc.ibps.api.base.context.CurrentContext;
import com.lc.ibps.api.base.model.User;
import com.lc.ibps.base.core.util.AppUtil;

/**
 * 当前用户工具
 */
public class ContextUtil {

	/** 超级管理员账号 */
	public static final String SUPER_ACCOUNT = "admin";

	public static User getCurrentUser() {
		return AppUtil.getBean(CurrentContext.class).getCurrentUser();
	}

	public static String getCurrentUserId() {
		return getCurrentUser().getUserId();
	}

	public static boolean isSuper() {
		return SUPER_ACCOUNT.equals(AppUtil.getBean(CurrentContext.class).getCurrentUserAccount());
	}
}
