/*
 * Wraps a list and optional paging info for JSON output; with no getters, Jackson serializes the
 * private fields directly because field visibility is ANY.
 */
package com.lc.ibps.cloud.entity;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;

/**
 * 一页数据及分页结果
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY)
public class APIPageList<T> {

	public record PageResult(int page, int limit, long totalCount) {
	}

	private List<T> dataResult;
	private PageResult pageResult;

	public void setDataResult(List<T> dataResult) {
		this.dataResult = dataResult;
	}

	public void setPageResult(PageResult pageResult) {
		this.pageResult = pageResult;
	}
}
