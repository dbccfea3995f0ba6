/*
 * Carries a query request: a map of column names to values for equality conditions, plus paging
 * that defaults to page 1 and 20 rows when the JSON omits them.
 */
package com.lc.ibps.cloud.entity;

import java.util.Map;

/**
 * 查询请求：相等条件（列名 -> 值）与分页
 */
public class APIRequest {

	private Map<String, Object> parameters;
	private int pageNo = 1;
	private int limit = 20;

	public Map<String, Object> getParameters() {
		return parameters;
	}

	public void setParameters(Map<String, Object> parameters) {
		this.parameters = parameters;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}
}
