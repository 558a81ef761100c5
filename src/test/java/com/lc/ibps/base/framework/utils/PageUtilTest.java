/*
 * Checks that PageUtil.buildList cuts one page out of a full list and returns it as a PageList
 * with page details, including a page past the end, an empty list and a null list.
 */
package com.lc.ibps.base.framework.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.base.framework.page.PageList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class PageUtilTest {

	@Test
	void buildsRequestedPage() {
		List<Integer> items = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
		// Page 2 with size 4 starts at offset (2-1)*4 = 4, giving 5 to 8. Page 3 has only 9 and 10
		// left. Page 4 would start at 12, past the 10 items, so it is empty.
		List<Integer> second = PageUtil.buildList(items, 2, 4, 10);
		assertEquals(Arrays.asList(5, 6, 7, 8), second);
		assertEquals(4, ((PageList<Integer>) second).getPageResult().getOffset());
		assertEquals(Arrays.asList(9, 10), PageUtil.buildList(items, 3, 4, 10));
		assertTrue(PageUtil.buildList(items, 4, 4, 10).isEmpty());

		// Empty and null input both give an empty PageList that still keeps the page size of 4.
		PageList<Integer> empty = (PageList<Integer>) PageUtil.buildList(new ArrayList<Integer>(), 1, 4, 0);
		assertTrue(empty.isEmpty());
		assertEquals(4, empty.getPageResult().getLimit());
		PageList<Integer> none = (PageList<Integer>) PageUtil.<Integer>buildList(null, 1, 4, 0);
		assertTrue(none.isEmpty());
	}
}
