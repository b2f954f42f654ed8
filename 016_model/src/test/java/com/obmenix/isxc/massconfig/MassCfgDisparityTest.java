/*
 * Tests MassCfgDisparity.between on equal maps, on a value that changed, and on settings present
 * on one side only. The tests check the order of the keys as well as both stored values.
 */
package com.obmenix.isxc.massconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.obmenix.isxc.massconfig.settings.MassCfgId;

public class MassCfgDisparityTest {

	private static final MassCfgId	DNS		= new MassCfgId("network.dns");
	private static final MassCfgId	ZONE	= new MassCfgId("time.zone");
	private static final MassCfgId	NTP		= new MassCfgId("time.ntpServer");

	@Test
	public void equalConfigurationsDifferInNothing() {
		// Equal values for the same id give an empty map rather than null.
		assertTrue(MassCfgDisparity.between(Map.of(DNS, "10.0.0.1"), Map.of(DNS, "10.0.0.1")).isEmpty());
	}

	@Test
	public void aChangedSettingHoldsBothValues() {
		// Only DNS differs, so the unspecified iteration order of Map.of cannot change the
		// expected key list.
		Map<MassCfgId, MassCfgDisparity> differences = MassCfgDisparity.between(Map.of(DNS, "10.0.0.53", ZONE, "UTC"),
				Map.of(DNS, "10.0.0.1", ZONE, "UTC"));
		assertEquals(List.of(DNS), List.copyOf(differences.keySet()));
		assertEquals("10.0.0.53", differences.get(DNS).getRealTimeValue());
		assertEquals("10.0.0.1", differences.get(DNS).getPermanentValue());
	}

	/** A setting only one side holds differs, its missing value null; real-time ones come first. */
	@Test
	public void aSettingOnOneSideOnlyDiffersWithANullValue() {
		Map<MassCfgId, String> realTime = new LinkedHashMap<MassCfgId, String>();
		realTime.put(NTP, "ntp.example.com");
		// NTP comes from the first loop and ZONE from the second, so the order asserted below
		// holds whatever order each map keeps itself.
		Map<MassCfgId, MassCfgDisparity> differences = MassCfgDisparity.between(realTime, Map.of(ZONE, "UTC"));
		assertEquals(List.of(NTP, ZONE), List.copyOf(differences.keySet()));
		assertNull(differences.get(NTP).getPermanentValue());
		assertNull(differences.get(ZONE).getRealTimeValue());
	}
}
