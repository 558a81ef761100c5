/*
 * Checks that ids from UniqueIdUtil increase, carry worker id 3 and datacenter id 5 from the test
 * configuration, and that the string form continues the same sequence.
 */
package com.lc.ibps.base.framework.id;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.annotation.DirtiesContext;

@SpringBootTest
@DirtiesContext
class UniqueIdUtilTest {

	@Test
	void idsFromPropertiesCarryWorkerAndDatacenter() {
		long first = UniqueIdUtil.getUId();
		long second = UniqueIdUtil.getUId();
		assertTrue(second > first);
		// Shifting by 12 skips the sequence bits, and the mask 31 keeps the next five bits.
		assertEquals(3, (second >> 12) & 31);
		assertEquals(5, (second >> 17) & 31);
		assertTrue(Long.parseLong(UniqueIdUtil.getId()) > second);
	}
}
