/*
 * Truncates a timestamp to the start of its day in the JVM's default time zone.
 */
package com.obmenix.isxc.util;

import java.util.Calendar;

/**
 * Time helpers in the local time zone.
 */
public final class TimeUtils {

	private TimeUtils() {
	}

	/**
	 * @return the last local midnight at or before the time, in epoch milliseconds
	 */
	public static long roundToLastMidnight(long time) {
		// getInstance uses the default zone, so the same input gives different results on machines
		// set to different zones.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
}
