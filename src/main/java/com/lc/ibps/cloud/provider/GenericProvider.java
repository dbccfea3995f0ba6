/*
 * Base for REST providers: it reads the current request and response from Spring's thread-bound
 * context, turns an APIRequest into a QueryFilter, wraps query results with paging info and fills
 * error results.
 */
package com.lc.ibps.cloud.provider;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import com.lc.ibps.api.base.query.PageList;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;

/**
 * 服务提供者基类
 */
public abstract class GenericProvider {

	protected static final Logger logger = LoggerFactory.getLogger(GenericProvider.class);

	protected HttpServletRequest getRequest() {
		// currentRequestAttributes throws IllegalStateException when no request is bound, so these
		// methods only work on request threads.
		return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
	}

	protected HttpServletResponse getResponse() {
		return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getResponse();
	}

	/** 请求参数转为相等条件，加上分页 */
	protected QueryFilter getQueryFilter(APIRequest request) {
		// QueryFilter clamps values below 1, e.g. pageNo 0 becomes 1.
		QueryFilter filter = new QueryFilter(request.getPageNo(), request.getLimit());
		if (request.getParameters() != null) {
			for (Map.Entry<String, Object> e : request.getParameters().entrySet()) {
				// Every parameter becomes an equality condition; the names pass through unchecked
				// here, and AttachmentRepository rejects any name that is not a column.
				filter.addFilterWithRealValue(e.getKey(), e.getValue(), e.getValue(), QueryOP.EQUAL);
			}
		}
		return filter;
	}

	protected <T> APIPageList<T> getAPIPageList(List<T> data) {
		APIPageList<T> pageList = new APIPageList<>();
		pageList.setDataResult(data);
		// Only a PageList carries paging, so a plain list leaves pageResult null; e.g. page 2 with
		// limit 20 and 45 rows in total gives PageResult(2, 20, 45).
		if (data instanceof PageList<T> page) {
			pageList.setPageResult(new APIPageList.PageResult(page.getPageNo(), page.getLimit(), page.getTotalCount()));
		}
		return pageList;
	}

	protected void setExceptionResult(APIResult<?> result, int state, String message, Exception e) {
		logger.error(message, e);
		result.setState(state);
		result.setMessage(message);
		// The cause is the exception message, which may be null.
		result.setCause(e.getMessage());
	}
}
