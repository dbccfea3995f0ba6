/*
 * Collects query conditions plus paging; the constructor clamps page number and page size to at
 * least 1, so pageNo 0 with limit -5 becomes page 1 with limit 1.
 */
package com.lc.ibps.api.base.query;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询条件与分页
 */
public class QueryFilter {

	public record Filter(String name, Object value, QueryOP op) {
	}

	private final List<Filter> filters = new ArrayList<>();
	private final int pageNo;
	private final int limit;

	public QueryFilter(int pageNo, int limit) {
		this.pageNo = Math.max(pageNo, 1);
		this.limit = Math.max(limit, 1);
	}

	public void addFilterWithRealValue(String name, Object value, Object realValue, QueryOP op) {
		filters.add(new Filter(name, realValue, op));
	}

	public List<Filter> getFilters() {
		return filters;
	}

	public int getPageNo() {
		return pageNo;
	}

	public int getLimit() {
		return limit;
	}
}
