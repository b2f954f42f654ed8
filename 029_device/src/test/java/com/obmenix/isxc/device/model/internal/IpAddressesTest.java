/*
 * Tests for IpAddresses.compare: it is expected to order dotted addresses numerically and to put
 * names and null after them.
 */
package com.obmenix.isxc.device.model.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class IpAddressesTest {

	@Test
	public void addressesSortByTheirNumbersNotTheirText() {
		// As text "100" sorts before "9"; numerically 9 comes first, which is what the test
		// expects.
		assertTrue(IpAddresses.compare("10.0.0.9", "10.0.0.100") < 0);
		assertTrue(IpAddresses.compare("10.0.1.1", "10.0.0.200") > 0);
		assertEquals(0, IpAddresses.compare("192.168.0.1", "192.168.0.1"));
	}

	@Test
	public void namesAndMissingAddressesComeAfterAddresses() {
		// Expects addresses first, then the names in the order "Rack-A", "rack-b", then null last;
		// Arrays.asList is fixed-size but allows sorting in place.
		List<String> addresses = Arrays.asList(null, "rack-b", "10.0.0.200", "Rack-A", "10.0.0.100");
		addresses.sort(IpAddresses::compare);
		assertEquals(Arrays.asList("10.0.0.100", "10.0.0.200", "Rack-A", "rack-b", null), addresses);
	}
}
