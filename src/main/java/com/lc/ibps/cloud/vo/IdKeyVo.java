/*
 * Holds a list of record ids.
 */
package com.lc.ibps.cloud.vo;

import java.util.List;

/**
 * id 集合
 */
public class IdKeyVo {

	private List<String> ids;

	public List<String> getIds() {
		return ids;
	}

	public void setIds(List<String> ids) {
		this.ids = ids;
	}
}
