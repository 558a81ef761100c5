/*
 * Immutable paging parameters, namely a 1-based page number, a page size and a total count, from
 * which the row offset is derived.
 */
package com.lc.ibps.base.framework.page;

import java.io.Serializable;

/**
 * 分页结果信息
 *
 */
public class PageResult implements Serializable {

	private static final long serialVersionUID = 6493102817415392530L;

	private final int page;
	private final int limit;
	private final int totalCount;

	/**
	 * @param page 页码，从1开始
	 * @param limit 每页条数
	 * @param totalCount 总条数
	 */
	public PageResult(int page, int limit, int totalCount) {
		this.page = page;
		this.limit = limit;
		this.totalCount = totalCount;
	}

	public int getOffset() {
		// Page 2 with limit 3 gives offset (2 - 1) * 3 = 3, so the page starts at the fourth row;
		// page 1 gives 0.
		return (page - 1) * limit;
	}

	public int getLimit() {
		return limit;
	}
}
