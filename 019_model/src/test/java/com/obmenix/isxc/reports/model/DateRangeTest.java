/*
 * Tests how DateRange stores its bounds. An end at midnight moves back one millisecond while
 * getEndTimeInMillis keeps midnight, and any other end, the start and the page number stay as
 * given.
 */
package com.obmenix.isxc.reports.model;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class DateRangeTest {

	private static Date date(int year, int month, int day, int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		// Clears every field first, so seconds and milliseconds are zero and two calls with the
		// same arguments give equal dates.
		calendar.clear();
		calendar.set(year, month, day, hour, minute);
		return calendar.getTime();
	}

	/** A range that ends at midnight ends 1 ms before it, within the day before. */
	@Test
	public void anEndAtMidnightFallsJustBeforeIt() {
		Date midnight = date(2026, Calendar.MARCH, 2, 0, 0);
		DateRange range = new DateRange(1, date(2026, Calendar.MARCH, 1, 0, 0), midnight);
		assertEquals(midnight.getTime() - 1, range.getEndDate().getTime());
		assertEquals(midnight.getTime(), range.getEndTimeInMillis());
	}

	@Test
	public void anEndWithinADayAndTheStartStayAsGiven() {
		Date start = date(2026, Calendar.MARCH, 1, 0, 0);
		Date end = date(2026, Calendar.MARCH, 1, 23, 59);
		DateRange range = new DateRange(3, start, end);
		assertEquals(end, range.getEndDate());
		assertEquals(start, range.getStartDate());
		assertEquals(3, range.getPageNum());
	}
}
