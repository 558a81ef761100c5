/*
 * Cuts one page out of an in-memory collection and wraps that slice with its paging info in a
 * PageList; the int overload only builds the PageResult first.
 */
package com.lc.ibps.base.framework.utils;

import com.google.common.collect.Lists;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.page.PageResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PageUtil {
	@SuppressWarnings("unchecked")
	public static <E> List<E> buildList(Collection<? extends E> c, PageResult pageResult) {
		if (BeanUtils.isEmpty(c))
			return new PageList(new ArrayList(0), pageResult);

		List<E> source = new ArrayList<E>(c);

		int start = pageResult.getOffset();
		int end = pageResult.getOffset() + pageResult.getLimit();
		List<E> list = null;
		// With offset 10 and limit 10, size 5 gives an empty list, size 15 gives items 10 to 14,
		// and size 25 gives items 10 to 19; subList is a view of the copy, not of c.
		if (c.size() < start)
			list = new ArrayList<E>(0);
		else if (start <= c.size() && c.size() <= end)
			list = source.subList(start, c.size());
		else if (c.size() > end) {
			list = source.subList(start, end);
		}else{
			list = Lists.newArrayList();
		}

		return new PageList(list, pageResult);
	}

	public static <E> List<E> buildList(Collection<? extends E> c, int page, int limit, int totalCount) {
		return buildList(c, new PageResult(page, limit, totalCount));
	}
}
