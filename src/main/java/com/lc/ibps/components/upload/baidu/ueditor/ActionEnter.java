/*
 * Extends the UEditor entry point only to offer its constructor in this package; all request
 * handling is inherited unchanged.
 */
package com.lc.ibps.components.upload.baidu.ueditor;

import javax.servlet.http.HttpServletRequest;

/**
 * UEditor 后台入口，读取请求路径所在目录下的 config.json
 */
public class ActionEnter extends com.baidu.ueditor.ActionEnter {

	public ActionEnter(HttpServletRequest request, String rootPath) {
		super(request, rootPath);
	}
}
