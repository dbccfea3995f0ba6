/*
 * Exposes the attachment directory and web paths statically; Spring injects file.attach-path
 * through the setter into the static field, so ATTACH_PATH stays null until this bean has been
 * created.
 */
package com.lc.ibps.base.web.util;

import javax.servlet.ServletContext;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import com.lc.ibps.base.core.util.AppUtil;

/**
 * 应用文件路径
 */
@Component
public class AppFileUtil {

	/** 附件目录 */
	public static String ATTACH_PATH;

	@Value("${file.attach-path}")
	public void setAttachPath(String attachPath) {
		ATTACH_PATH = attachPath;
	}

	/** web根目录 */
	public static String getBasePath() {
		return getRealPath("/");
	}

	public static String getRealPath(String path) {
		return AppUtil.getBean(ServletContext.class).getRealPath(path);
	}
}
