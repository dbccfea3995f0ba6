/*
 * Carries one page of rows together with the page number, page size and total row count, so paging
 * details travel with a value that is still a plain list.
 */
package com.lc.ibps.api.base.query;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页数据及总数
 */
public class PageList<T> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;

	private final int pageNo;
	private final int limit;
	private final long totalCount;

	public PageList(List<T> rows, int pageNo, int limit, long totalCount) {
		super(rows);
		this.pageNo = pageNo;
		this.limit = limit;
		this.totalCount = totalCount;
	}

	public int getPageNo() {
		return pageNo;
	}

	public int getLimit() {
		return limit;
	}

	public long getTotalCount() {
		return totalCount;
	}
}
