/*
 * Checks WidgetUtils.checkEmail on one well-formed address and on a set of empty or malformed
 * ones.
 */
package com.obmenix.isxc.widgetutils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WidgetUtilsTest {

	/**
	 * The alert action and threshold pages add an e-mail address only when it passes this check.
	 */
	@Test
	public void emptyOrMalformedEmailAddressesAreRefused() {
		assertTrue(WidgetUtils.checkEmail("night.shift@example.com"));
		for (String address : new String[] { "", "night", "night@", "@example.com", "night@example", "night shift@example.com",
				"night@@example.com" }) {
			// Passing the address as the message names the input that was wrongly accepted.
			assertFalse(address, WidgetUtils.checkEmail(address));
		}
	}
}
