/*
 * Tests how schedules are parsed and looked up, the inclusive limit and change reporting of
 * Maximum, and how RateOfChange judges a pair of readings and clamps its time interval.
 */
package com.obmenix.isxc.threshold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

import com.obmenix.isxc.threshold.model.Maximum;
import com.obmenix.isxc.threshold.model.RateOfChange;

public class ThresholdRulesTest {

	/** Sunday off, Monday: 00:00-00:15 (bit 4 of the first byte) and 01:45-02:00 (bit 3) disabled. */
	private static final String	SCHEDULE	= "0 180000000000000000000000 0 0 0 0 0";

	private static Calendar at(int dayOfWeek, int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		// Setting only these fields moves within the current week and keeps the current seconds,
		// which stay inside the same quarter hour either way.
		calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		return calendar;
	}

	@Test
	public void scheduleDisablesItsQuarterHoursOnItsDay() {
		assertTrue(ScheduleUtils.disabledBySchedule(at(Calendar.MONDAY, 0, 10), SCHEDULE));
		// 00:20 falls in the next quarter hour, which stays on, and 01:40 likewise falls outside
		// the disabled block that 01:50 is in.
		assertFalse(ScheduleUtils.disabledBySchedule(at(Calendar.MONDAY, 0, 20), SCHEDULE));
		assertTrue(ScheduleUtils.disabledBySchedule(at(Calendar.MONDAY, 1, 50), SCHEDULE));
		assertFalse(ScheduleUtils.disabledBySchedule(at(Calendar.MONDAY, 1, 40), SCHEDULE));
		// The same minute on Sunday and Tuesday is not disabled, so only Monday's bits apply.
		assertFalse(ScheduleUtils.disabledBySchedule(at(Calendar.SUNDAY, 0, 10), SCHEDULE));
		assertFalse(ScheduleUtils.disabledBySchedule(at(Calendar.TUESDAY, 0, 10), SCHEDULE));
	}

	@Test
	public void scheduleValidation() {
		assertTrue(ScheduleUtils.isScheduleValid(SCHEDULE));
		// Each rejected input breaks the format in its own way: a day value shorter than the ones
		// in SCHEDULE, a string with a doubled space and six values, and null.
		assertFalse(ScheduleUtils.isScheduleValid("0 12 0 0 0 0 0"));
		assertFalse(ScheduleUtils.isScheduleValid("0 0  0 0 0 0"));
		assertFalse(ScheduleUtils.isScheduleValid(null));
		try {
			// The constructor throws where isScheduleValid only returns false.
			new Schedule("0 0 0");
			throw new AssertionError("a schedule needs seven days");
		} catch (IllegalArgumentException expected) {
			// wrong number of tokens
		}
		// A Schedule built without arguments is the default one and reports itself enabled.
		assertTrue(new Schedule().isDefaultSchedule());
		assertTrue("the default schedule never disables", new Schedule().isEnabled());
		assertFalse(new Schedule(SCHEDULE).isDefaultSchedule());
	}

	@Test
	public void maximumIsInclusiveAndReportsItsChange() {
		Maximum max = new Maximum("dev", "High", "temp", 30.0);
		// 30.0 equals the limit and is normal, while 30.5 exceeds it.
		assertTrue(max.isNormalized(30.0));
		assertTrue(max.isViolated(30.5));
		// An Integer 40 is not judged, even though it is above the limit.
		assertFalse("only doubles are judged", max.isViolated(Integer.valueOf(40)));

		Maximum other = new Maximum("dev", "High", "temp", 35.0);
		// Only the limit differs, 30.0 against 35.0, which gives exactly one change, and
		// thresholds with identical fields give none.
		List<ThresholdChange> changes = max.checkForChange(other);
		assertEquals(1, changes.size());
		assertTrue(new Maximum("dev", "High", "temp", 30.0).checkForChange(max).isEmpty());
	}

	@Test
	public void rateOfChangeCapsRisesOrFallsByTheSignOfItsDelta() {
		RateOfChange rise = new RateOfChange("dev", "Rise", "temp", 60, 5.0);
		// With a delta of 5.0, a rise of 5 is normal and a rise of 6 violates, while a fall of 20
		// is normal because only rises are capped.
		assertTrue(rise.isNormalized(Arrays.asList(20.0, 25.0)));
		assertTrue(rise.isViolated(Arrays.asList(20.0, 26.0)));
		assertTrue(rise.isNormalized(Arrays.asList(20.0, 0.0)));

		RateOfChange fall = new RateOfChange("dev", "Fall", "temp", 60, -5.0);
		// A negative delta caps falls instead, so a drop of 6 violates and a rise of 20 is normal.
		assertTrue(fall.isViolated(Arrays.asList(20.0, 14.0)));
		assertTrue(fall.isNormalized(Arrays.asList(20.0, 40.0)));
		// A single reading has no change to judge.
		assertFalse(fall.isViolated(Arrays.asList(20.0)));

		rise.setTimeInterval(10);
		// Intervals out of range are clamped rather than rejected: 10 becomes the minimum and
		// 100000 the maximum.
		assertEquals(RateOfChange.MINIMUM_TIME_INTERVAL, rise.getTimeInterval());
		rise.setTimeInterval(100000);
		assertEquals(RateOfChange.MAXIMUM_TIME_INTERVAL, rise.getTimeInterval());
	}
}
