/*
 * Holds shared Spring setup: it hands the application context to AppUtil, parses multipart
 * requests in a servlet filter, and converts JSON string parameters into UploadFileVo.
 */
package com.lc.ibps.cloud.config;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Bean;
import org.springframework.core.convert.converter.Converter;
import org.springframework.web.multipart.MultipartResolver;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;
import org.springframework.web.multipart.support.MultipartFilter;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.file.server.model.UploadFileVo;

/**
 * 公共配置：应用上下文、multipart 解析、请求参数转换
 */
public abstract class AbstractInitialConfigure implements ApplicationContextAware {

	/**
	 * Fills AppUtil's static context; AppUtil lookups fail until Spring has called this.
	 */
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		AppUtil.setContext(applicationContext);
	}

	/** 在过滤器中解析 multipart，使 RequestContextHolder 中的请求能读到表单参数 */
	@Bean
	public MultipartFilter multipartFilter() {
		// MultipartFilter looks up a resolver bean named filterMultipartResolver by default, so
		// the bean method name below must stay as it is.
		return new MultipartFilter();
	}

	/** MultipartFilter 使用的解析器；UEditor 的请求留给它自己的 commons-fileupload 读取 */
	@Bean
	public MultipartResolver filterMultipartResolver() {
		return new CommonsMultipartResolver() {
			@Override
			public boolean isMultipart(HttpServletRequest request) {
				// Skips multipart parsing for URIs ending in /ueditor/action, because parsing here
				// would consume the request body before that endpoint reads it; e.g.
				// /api/ueditor/action is left raw.
				return !request.getRequestURI().endsWith("/ueditor/action") && super.isMultipart(request);
			}
		};
	}

	/** JSON 字符串参数转 UploadFileVo */
	@Bean
	public Converter<String, UploadFileVo> uploadFileVoConverter() {
		return new Converter<String, UploadFileVo>() {
			@Override
			public UploadFileVo convert(String source) {
				// Malformed JSON makes getDTO throw IllegalArgumentException, which fails the
				// parameter binding.
				return JacksonUtil.getDTO(source, UploadFileVo.class);
			}
		};
	}
}
