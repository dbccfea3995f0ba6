/*
 * Reads the caller's identity from the request bound to the current thread; each call reads the
 * headers again and returns a new User, so nothing is cached between calls.
 */
package com.lc.ibps.base.web.context;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import com.lc.ibps.api.base.context.CurrentContext;
import com.lc.ibps.api.base.model.User;

/**
 * 登录的替身（stand-in）：登录由服务前的网关完成，不在此重建。
 * 网关把当前用户放在请求头 X-User-Id、X-User-Account、X-User-Name 中；没有请求头时为匿名用户（空的id、账号和名称）。
 */
@Component
public class GatewayCurrentContext implements CurrentContext {

	@Override
	public String getCurrentUserAccount() {
		return header("X-User-Account");
	}

	@Override
	public User getCurrentUser() {
		return new User(header("X-User-Id"), header("X-User-Account"), header("X-User-Name"));
	}

	/**
	 * Returns an empty string, not null, when no request is bound to the thread, as in a
	 * background task, or when the header is absent, so callers need no null checks.
	 */
	private String header(String name) {
		ServletRequestAttributes attrs = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		HttpServletRequest request = attrs == null ? null : attrs.getRequest();
		String value = request == null ? null : request.getHeader(name);
		return value == null ? "" : value;
	}
}
