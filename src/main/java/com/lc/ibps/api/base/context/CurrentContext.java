/*
 * Gives the account and the user of the caller for the current request.
 */
package com.lc.ibps.api.base.context;

import com.lc.ibps.api.base.model.User;

/**
 * 当前登录上下文
 */
public interface CurrentContext {

	String getCurrentUserAccount();

	User getCurrentUser();
}
