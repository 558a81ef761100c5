/*
 * ArrayList holding one page of items together with the PageResult that describes the paging; the
 * constructor copies the given collection.
 */
package com.lc.ibps.base.framework.page;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 带分页结果信息的列表
 *
 */
public class PageList<E> extends ArrayList<E> {

	private static final long serialVersionUID = -3925743817226617203L;

	private final PageResult pageResult;

	public PageList(Collection<? extends E> c, PageResult pageResult) {
		super(c);
		this.pageResult = pageResult;
	}

	public PageResult getPageResult() {
		return pageResult;
	}
}
