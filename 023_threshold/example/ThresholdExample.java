/*
 * Example of the threshold rules (023_threshold, a library nothing in the program calls): builds
 * thresholds of each kind and prints, for each input value, whether it violates them. From the
 * repository root, after a build:
 *   java -cp 023_threshold/target/classes 023_threshold/example/ThresholdExample.java
 */
import java.util.Calendar;
import java.util.List;

import com.obmenix.isxc.threshold.Schedule;
import com.obmenix.isxc.threshold.ScheduleUtils;
import com.obmenix.isxc.threshold.model.Maximum;
import com.obmenix.isxc.threshold.model.Minimum;
import com.obmenix.isxc.threshold.model.Range;
import com.obmenix.isxc.threshold.model.RateOfChange;
import com.obmenix.isxc.threshold.model.StateMatch;
import com.obmenix.isxc.threshold.model.Threshold;

public class ThresholdExample {

	/** Sunday to Saturday: every quarter hour of Sunday and Saturday is off, the weekdays are on. */
	private static final String	WEEKDAYS_ONLY	= "ffffffffffffffffffffffff 0 0 0 0 0 ffffffffffffffffffffffff";

	public static void main(String[] args) {
		// Each call passes values below, at and above the limit. The double literals box to
		// Double, the type that, as ThresholdRulesTest shows for Maximum, is the one judged.
		show(new Minimum("dev-101", "Inlet too cold", "dev-101-TEMP", 18.0), 15.0, 18.0, 22.5);
		show(new Maximum("dev-101", "Inlet too hot", "dev-101-TEMP", 27.0), 22.5, 27.0, 31.0);
		// 10.0 and 85.0 lie outside 20 to 80, and 50.0 lies inside.
		show(new Range("dev-101", "Humidity out of range", "dev-101-HUMI", 20.0, 80.0), 10.0, 50.0, 85.0);
		// a rate of change reads the previous and the current value
		show(new RateOfChange("dev-101", "Temperature rising fast", "dev-101-TEMP", 300, 2.0), List.of(21.0, 22.5),
				List.of(21.0, 24.0), List.of(24.0, 19.0));
		// The ints 0 and 1 box to Integer, unlike the doubles above.
		show(new StateMatch("dev-201", "Door open", "dev-201-DOOR", 1), 0, 1);
		Maximum scheduled = new Maximum("dev-201", "Too hot on weekdays", "dev-201-TEMP", 30.0);
		// Parses the string into a Schedule, and a malformed one throws, as ThresholdRulesTest
		// shows for a wrong count of tokens.
		scheduled.setSchedule(new Schedule(WEEKDAYS_ONLY));
		// isViolated takes no time, so the loop below asks the schedule separately.
		show(scheduled, 25.0, 35.0);
		for (int day : new int[] { Calendar.SATURDAY, Calendar.MONDAY }) {
			// Only the weekday is set, so the hour and minute printed are the current ones.
			Calendar time = Calendar.getInstance();
			time.set(Calendar.DAY_OF_WEEK, day);
			// %tA prints the weekday's name, and %<tR reuses the same argument for its hours and
			// minutes.
			System.out.printf("  on %tA at %<tR: %s%n", time, ScheduleUtils.disabledBySchedule(time,
					scheduled.getSchedule().getEncodedSchedule()) ? "switched off by its schedule" : "on");
		}
	}

	private static void show(Threshold threshold, Object... values) {
		System.out.println(threshold.getClass().getSimpleName() + " \"" + threshold.getLabel() + "\"");
		// Each value reaches isViolated as an Object, and the threshold decides which types it
		// judges.
		for (Object value : values) {
			System.out.println("  " + value + ": " + (threshold.isViolated(value) ? "violated" : "not violated"));
		}
	}
}
