/*
 * Formats milliseconds as hours, minutes and seconds.
 */
package com.obmenix.isxc.widgetutils.format;

/**
 * Formats a duration as hours, minutes and seconds.
 */
public final class DurationFormatter {

	private DurationFormatter() {
	}

	/**
	 * @param millis the duration in milliseconds
	 * @return "H:MM:SS", e.g. 3723000 gives "1:02:03"
	 */
	public static String format(long millis) {
		// Integer division drops the leftover milliseconds, so 59999 gives 0:00:59, and hours have
		// no cap, so 90000000 gives 25:00:00.
		long seconds = millis / 1000;
		return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
