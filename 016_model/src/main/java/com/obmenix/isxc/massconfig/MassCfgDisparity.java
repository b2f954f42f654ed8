/*
 * Compares two configurations, each a map from setting id to value, and records one disparity for
 * each setting that differs, holding both sides' values. between walks each side once to build the
 * map, and the instances are immutable pairs read through the getters.
 */
package com.obmenix.isxc.massconfig;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import com.obmenix.isxc.massconfig.settings.MassCfgId;

/**
 * One setting whose real-time value (the last configuration applied) differs from its value in the
 * permanent configuration.
 */
public class MassCfgDisparity implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private final String		realTimeValue;
	private final String		permanentValue;

	public MassCfgDisparity(String realTimeValue, String permanentValue) {
		this.realTimeValue = realTimeValue;
		this.permanentValue = permanentValue;
	}

	/**
	 * @return the settings whose values differ, in the real-time order, then those the real-time
	 *         configuration lacks; a missing value is null
	 */
	public static Map<MassCfgId, MassCfgDisparity> between(Map<MassCfgId, String> realTime,
			Map<MassCfgId, String> permanent) {
		// A LinkedHashMap keeps insertion order: differing real-time keys come in realTime's
		// order, then the permanent-only keys in permanent's order.
		Map<MassCfgId, MassCfgDisparity> differences = new LinkedHashMap<MassCfgId, MassCfgDisparity>();
		for (Map.Entry<MassCfgId, String> entry : realTime.entrySet()) {
			// Objects.equals lets either value be null. Example: realTime {A=1, B=2} and permanent
			// {A=1, B=3, C=4} give B (2, 3) here and C (null, 4) in the second loop.
			if (!Objects.equals(entry.getValue(), permanent.get(entry.getKey()))) {
				differences.put(entry.getKey(), new MassCfgDisparity(entry.getValue(), permanent.get(entry.getKey())));
			}
		}
		for (Map.Entry<MassCfgId, String> entry : permanent.entrySet()) {
			// Uses containsKey rather than a null check, so a key that realTime maps to null is
			// handled only by the first loop.
			if (!realTime.containsKey(entry.getKey())) {
				differences.put(entry.getKey(), new MassCfgDisparity(null, entry.getValue()));
			}
		}
		return differences;
	}

	public String getRealTimeValue() {
		return realTimeValue;
	}

	public String getPermanentValue() {
		return permanentValue;
	}
}
