package com.obmenix.isxc.threshold;

import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * Utility class for Schedule scheduling calculations
 */
public final class ScheduleUtils {

	/** Pattern object used to tokenize the date as needed for calculations. */
	private static final Pattern PATTERN_SPACE = Pattern.compile(" ");

	/** Pattern which matches a single string component of a schedule. */
	private static final Pattern PATTERN_SCHEDULE_COMPONENT = Pattern.compile("0|[0-9a-fA-F]{24}+");

	/**
	 * Calculates the next schedule change within the coming week. Schedules are calculated every 15 minutes. If there is not
	 * schedule change <tt>(long)-1</tt> is returned.
	 * @param schedule
	 *        "Raw" schedule in the alpha numeric encoded form. This will be split into the 7 tokens to check
	 * @return the time in milliseconds of the next schedule change or <tt>(long)-1</tt>
	 */
	public static long getNextScheduleChange(final String schedule) {
		// Seconds and milliseconds are cleared so every returned time falls on an exact minute.
		// The state of the current block is captured before the calendar moves.
		final Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		final short[][] byteBasedRepr = getNumericSchedule(schedule);

		final boolean current = ScheduleUtils.disabledBySchedule(calendar, byteBasedRepr);

		// get us to the period:
		final int diff = 15 - (calendar.get(Calendar.MINUTE) % 15);
		// This rounds up to the next quarter hour. At 10:07 the diff is 8, giving 10:15. At 10:30
		// the diff is 15, giving 10:45, because the current block's state is already known.
		calendar.add(Calendar.MINUTE, diff);

		// now that we are at a 15 minute bloc, we should be able to add 15 mins per loop and check for a disabled difference
		final Calendar end = Calendar.getInstance();
		// The horizon is seven days from now. The loop stops at the first quarter hour whose
		// disabled state differs from the current one.
		end.add(Calendar.DATE, 7);
		while (ScheduleUtils.disabledBySchedule(calendar, byteBasedRepr) == current && calendar.before(end)) {
			calendar.add(Calendar.MINUTE, 15);
		}

		// Running past the horizon without a state change yields -1 instead of a time.
		if (calendar.after(end)) {
			return (long) -1;
		}

		// we have a time
		return calendar.getTimeInMillis();
	}

	/**
	 * Checks of the provided date is within a period for which alarm should be deactivated by this schedule.
	 * @param calendar
	 *        date of which to validate this schedule
	 * @param schedule
	 *        "Raw" schedule in the alpha numeric encoded form. This will be split into the 7 tokens to check
	 * @return boolean value specifying if the alarm associated with this schedule is disabled by this schedule at the given date
	 */
	public static boolean disabledBySchedule(final Calendar calendar, final String schedule) {
		return ScheduleUtils.disabledBySchedule(calendar, getNumericSchedule(schedule));
	}

	/**
	 * Checks of the provided date is within a period for which alarm should be deactivated by this schedule.
	 * @param calendar
	 *        date of which to validate this schedule
	 * @param byteBasedRepr
	 *        byte based representation of the schedule, this represents the individual 15 minute schedule blocks
	 * @return boolean value specifying if the alarm associated with this schedule is disabled by this schedule at the given date
	 */
	private static boolean disabledBySchedule(final Calendar calendar, final short[][] byteBasedRepr) {
		final int hour = calendar.get(Calendar.HOUR_OF_DAY);
		final int minute = calendar.get(Calendar.MINUTE);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so index 0 is Sunday and uses the
		// first schedule token.
		final int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;

		int blocPosition;

		// This is the quarter within the hour, 0 to 3.
		if (minute < 15) {
			blocPosition = 0;
		} else if (minute < 30) {
			blocPosition = 1;
		} else if (minute < 45) {
			blocPosition = 2;
		} else {
			blocPosition = 3;
		}
		// adjust for even hours, we count the block position as the nibble
		if (hour % 2 == 0) {
			blocPosition += 4;
		}

		final int shift = hour / 2;
		final int mask;
		// The mask is always 1 << blocPosition. blocPosition can only be 0 to 7, so the default
		// branch is unreachable.
		switch (blocPosition) {
			case 0:
				mask = 1 << 0;
				break;
			case 1:
				mask = 1 << 1;
				break;
			case 2:
				mask = 1 << 2;
				break;
			case 3:
				mask = 1 << 3;
				break;
			case 4:
				mask = 1 << 4;
				break;
			case 5:
				mask = 1 << 5;
				break;
			case 6:
				mask = 1 << 6;
				break;
			case 7:
				mask = 1 << 7;
				break;
			default:
				// not possible
				return false;
		}

		// A set bit means the alarm is disabled for that quarter hour.
		return (byteBasedRepr[day][shift] & mask) == mask;
	}

	/**
	 * Static utility method used to calculate a numerical schedule based on a common schedule string.
	 * @param schedule
	 *        common String based schedule representation
	 * @return static byte based schedule representation
	 */
	public static short[][] getNumericSchedule(final String schedule) {
		// The array holds 7 days of 12 bytes. Bytes not filled from the string stay 0, meaning not
		// disabled. A "0" token sets only byte 0, to 0.
		final short[][] numericSchedule = new short[7][12];

		final StringTokenizer t = new StringTokenizer(schedule);
		int day = 0;
		// hour bloc 0 -> 11
		int interval;
		while (t.hasMoreTokens() && day < 7) {
			final String token = t.nextToken();
			interval = 0;

			// Two hex digits are consumed per byte, because the body advances i once more. A
			// 24-digit token fills all 12 bytes, for example "a5..." gives 0xa5 for hours 0 and 1.
			// An odd trailing digit decodes on its own.
			for (int i = 0; i < token.length() && interval < 12; i++, interval++) {
				// get the next character
				final char c = token.charAt(i);

				final StringBuilder buffer = new StringBuilder();
				buffer.append(c);

				// is there another character
				if (i + 1 < token.length()) {
					buffer.append(token.charAt(++i));
				}

				// decode the value
				numericSchedule[day][interval] = Short.decode("0x" + buffer);
			}

			day++;
		}

		return numericSchedule;
	}

	/**
	 * Checks if the supplied schedule string is a valid representation of a weekly schedule. The expected format of the schedule
	 * String is: seven space delimited days. Each day is either "0" or a twenty four digit hexadecimal number, with each bit
	 * corresponding to a fifteen-minute block. This method validates that a non-null and non empty string is supplied and that
	 * each day only contains valid digits (0-9, a-f, A-F). A wrong number of days raises an IllegalArgumentException.
	 * @param schedule
	 *        String representation of the weekly schedule for the sensor to be valid
	 * @return boolean 'true' if string representation of schedule if valid, 'false' otherwise
	 */
	public static boolean isScheduleValid(final String schedule) {
		// Null and empty return false without throwing.
		if (schedule == null || schedule.isEmpty()) {
			return false;
		}

		// Splitting on single spaces with limit 0 drops trailing empty tokens. Doubled or leading
		// spaces produce empty tokens, and these fail the component pattern.
		final String[] tokens = PATTERN_SPACE.split(schedule, 0);

		// A wrong count throws instead of returning false, so callers see an exception for this
		// case only.
		if (tokens.length != 7) {
			throw new IllegalArgumentException("Invalid schedule - wrong number of tokens: " + schedule);
		}

		// go through the schedule tokens
		for (final String token : tokens) {
			// if it is not a valid component then we fail
			if (!PATTERN_SCHEDULE_COMPONENT.matcher(token).matches()) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Calculates the next scheduled time
	 * @param curDelay
	 *        current schedule dispatch delay.
	 * @param schedule
	 *        encoded schedule
	 * @return the smaller of the current delay and the next schedule change
	 */
	public static long getNextExecutionTime(final long curDelay, final String schedule) {
		// When no change occurs within a week, schedTime is -1 and the current delay is kept.
		final long schedTime = ScheduleUtils.getNextScheduleChange(schedule);
		if (schedTime == -1) {
			return curDelay;
		}
		return Math.min(curDelay, schedTime - System.currentTimeMillis());
	}

	/**
	 * Private constructor to prevent instantiation.
	 */
	private ScheduleUtils() {
	}
}
