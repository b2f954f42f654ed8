/*
 * Checks how SensorTypeFilter maps a sensor class path to a type filter. A path of a listed type
 * gives that filter. Any other number sensor, including the parent of a listed type, gives the
 * generic other numeric filter. State sensors and unrelated paths give no filter. It also checks
 * that each filter's class path is unique and maps back to that filter.
 */
package com.obmenix.isxc.sensors.model.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter.Filter;
import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter.GenericFilter;
import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter.IFilter;

public class SensorTypeFilterTest {

	@Test
	public void aSensorOfAFilterClassPathFallsUnderThatFilter() {
		assertEquals(Filter.TEMPERATURE, SensorTypeFilter.getFilter("/nbSensor/nbNumSensor/nbTempSensor"));
		// A deeper path is matched whole: the KVA sensor under the apparent power sensor gets its
		// own filter.
		assertEquals(Filter.POWER_KVA, SensorTypeFilter.getFilter("/nbSensor/nbNumSensor/nbAppPowerSensor/nbKVAPowerSensor"));
	}

	@Test
	public void aNumberSensorOfNoListedKindIsOtherNumeric() {
		assertEquals(GenericFilter.OTHER_NUMERIC, SensorTypeFilter.getFilter("/nbSensor/nbNumSensor"));
		assertEquals(GenericFilter.OTHER_NUMERIC, SensorTypeFilter.getFilter("/nbSensor/nbNumSensor/nbCurrentSensor"));
		// The apparent power sensor itself has no filter of its own, even though one of its child
		// types does.
		assertEquals(GenericFilter.OTHER_NUMERIC, SensorTypeFilter.getFilter("/nbSensor/nbNumSensor/nbAppPowerSensor"));
	}

	@Test
	public void aStateSensorFallsUnderNoFilter() {
		assertNull(SensorTypeFilter.getFilter("/nbSensor/nbStateSensor/nbBoolSensor/nbDoorSensor"));
		// This path merely starts with the text of the number sensor path and is not under it, so
		// matching goes by path segment and not by string prefix.
		assertNull(SensorTypeFilter.getFilter("/nbSensor/nbNumSensorPort"));
	}

	/** A composite sensor keeps its filter as a class path, so no two filters may share one. */
	@Test
	public void eachFilterIsFoundAgainFromItsClassPath() {
		Set<String> classPaths = new HashSet<String>();
		for (IFilter filter : Filter.values()) {
			classPaths.add(filter.getClassPath());
			assertEquals(filter, SensorTypeFilter.getFilter(filter.getClassPath()));
		}
		classPaths.add(GenericFilter.OTHER_NUMERIC.getClassPath());
		// Adding the generic filter must grow the set by one, so its class path differs from every
		// listed filter's.
		assertEquals(Filter.values().length + 1, classPaths.size());
	}
}
