/*
 * Checks that durations format as hours and minutes with the sign kept, and that month bounds are
 * widened by a margin in days.
 */
package com.jalreria.framework.client;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

public class CxfClientDateUtilsTest {

	/** Durations show as h:mm; the calendar's fetch range is the month widened by its margins. */
	@Test
	@SuppressWarnings("deprecation")
	public void durationsAndMonthRange() {
		assertEquals("1:30", CxfClientDateUtils.getMinutesAsHM(90));
		assertEquals("-0:05", CxfClientDateUtils.getMinutesAsHM(-5));

		Date chosen = new Date(2024 - 1900, 1, 10, 9, 15, 0);
		// Month numbers here are 0-based. The 1st less 7 days lands on the 25th of the previous
		// month, and the 29th, the last day of this leap-year month, plus 8 gives the 8th of the
		// next month at 23:59:59.
		assertEquals(new Date(2024 - 1900, 0, 25, 0, 0, 0), CxfClientDateUtils.getFirstDayOfMonth(chosen, -7));
		assertEquals(new Date(2024 - 1900, 2, 8, 23, 59, 59), CxfClientDateUtils.getLastDayOfMonth(chosen, 8));
		assertEquals("2:00", CxfClientDateUtils.getDifferenceAsHM(chosen, CxfClientDateUtils.addMinutes(chosen, 120)));
	}
}
