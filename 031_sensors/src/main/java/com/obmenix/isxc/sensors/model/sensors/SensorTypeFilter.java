/*
 * Fixed list of the number sensor kinds a user can pick, each with a class path and a localized
 * label. Also maps a class path to its kind. An exact match with a listed kind wins. Any other
 * path at or below the general number sensor path becomes OTHER_NUMERIC, and all else, a state
 * sensor for instance, gets null.
 */
package com.obmenix.isxc.sensors.model.sensors;

import com.obmenix.isxc.sensors.model.sensors.internal.Messages;
import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.varlib.model.sensors.SensorType;

/**
 * The kinds of number sensor a user picks from (for composite sensors and maps): each names the class
 * path of its sensors. A number sensor of no listed kind falls under "other numeric"; a state sensor
 * under none.
 */
public final class SensorTypeFilter {

	/**
	 * Holds only nested types and static methods, so it is never instantiated.
	 */
	private SensorTypeFilter() {
	}

	/**
	 * A kind of number sensor: the class path of its sensors and its label.
	 */
	public interface IFilter {

		String getClassPath();

		String getLabel();
	}

	/**
	 * The kinds of number sensor with a class path of their own.
	 */
	public enum Filter implements IFilter {
		/**
		 * Each label is read from Messages once, when the enum is first used.
		 */
		AIRFLOW("/nbSensor/nbNumSensor/nbAirflowSensor", Messages.airflow),
		AUDIO("/nbSensor/nbNumSensor/nbAudioSensor", Messages.audio),
		AMP_DETECTOR("/nbSensor/nbNumSensor/nbAmpDetectSnr", Messages.ampDetector),
		DEW_POINT("/nbSensor/nbNumSensor/nbDewPointSensor", Messages.dewPoint),
		ENERGY_KWH("/nbSensor/nbNumSensor/nbEnergySensor", Messages.energyKwh),
		HUMIDITY("/nbSensor/nbNumSensor/nbHumidSensor", Messages.humidity),
		/**
		 * Class paths may be nested deeper, as here under the apparent power path; matching is
		 * still exact, so the parent path itself maps to no listed kind.
		 */
		POWER_VA("/nbSensor/nbNumSensor/nbAppPowerSensor/nbVAPowerSensor", Messages.powerVa),
		POWER_KVA("/nbSensor/nbNumSensor/nbAppPowerSensor/nbKVAPowerSensor", Messages.powerKva),
		POWER_WATTS("/nbSensor/nbNumSensor/nbPowerSensor/nbWattsPowerSensor", Messages.powerWatts),
		POWER_KWATTS("/nbSensor/nbNumSensor/nbPowerSensor/nbKWattsPowerSensor", Messages.powerKwatts),
		TEMPERATURE("/nbSensor/nbNumSensor/nbTempSensor", Messages.temperature),
		VOLTAGE("/nbSensor/nbNumSensor/nbVoltageSensor", Messages.voltage);

		private final String	classPath;
		private final String	label;

		Filter(String classPath, String label) {
			this.classPath = classPath;
			this.label = label;
		}

		@Override
		public String getClassPath() {
			return classPath;
		}

		@Override
		public String getLabel() {
			return label;
		}
	}

	/**
	 * The kind of the number sensors no other filter takes.
	 */
	public enum GenericFilter implements IFilter {
		/**
		 * This path is the prefix of every listed kind's path, which is why it serves as the
		 * catch-all.
		 */
		OTHER_NUMERIC("/nbSensor/nbNumSensor", Messages.otherNumeric);

		private final String	classPath;
		private final String	label;

		GenericFilter(String classPath, String label) {
			this.classPath = classPath;
			this.label = label;
		}

		@Override
		public String getClassPath() {
			return classPath;
		}

		@Override
		public String getLabel() {
			return label;
		}
	}

	/**
	 * @return the filter the sensor falls under, null for a state sensor
	 */
	public static IFilter getFilter(Sensor sensor) {
		// The sensor must not be null; its class path alone decides.
		return getFilter(sensor.getClassPath());
	}

	/**
	 * @return the filter the sensors of the type fall under, null for a state sensor type
	 */
	public static IFilter getFilter(SensorType type) {
		return getFilter(type.getClassPath());
	}

	/**
	 * @return the filter of that class path; else, for a number sensor's class path, OTHER_NUMERIC;
	 *         else null
	 */
	public static IFilter getFilter(String classPath) {
		// Exact equality only: "/nbSensor/nbNumSensor/nbTempSensor/x" is not TEMPERATURE and falls
		// to OTHER_NUMERIC below.
		for (Filter filter : Filter.values()) {
			if (filter.getClassPath().equals(classPath)) {
				return filter;
			}
		}
		String numeric = GenericFilter.OTHER_NUMERIC.getClassPath();
		// The added "/" keeps a path that only starts with the same text, such as
		// "/nbSensor/nbNumSensorX", from counting as numeric. A null path gets null, since the
		// loop above matched nothing for it.
		if (classPath != null && (classPath.equals(numeric) || classPath.startsWith(numeric + "/"))) {
			return GenericFilter.OTHER_NUMERIC;
		}
		return null;
	}
}
