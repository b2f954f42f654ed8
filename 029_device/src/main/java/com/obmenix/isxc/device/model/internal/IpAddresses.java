package com.obmenix.isxc.device.model.internal;

import java.util.Comparator;
import java.util.regex.Pattern;

/**
 * The order of IP addresses shown in lists: IPv4 addresses by their four numbers; any other text
 * (a name, an empty or a missing address) after them, alphabetically.
 */
final class IpAddresses {

	/**
	 * Checks the shape only: a part may go up to 999, and toNumber still fits the result in a
	 * long.
	 */
	private static final Pattern	IPV4	= Pattern.compile("\\d{1,3}(\\.\\d{1,3}){3}");	//$NON-NLS-1$

	private IpAddresses() {
	}

	static int compare(String address1, String address2) {
		boolean ip1 = address1 != null && IPV4.matcher(address1).matches();
		boolean ip2 = address2 != null && IPV4.matcher(address2).matches();
		if (ip1 && ip2) {
			return Long.compare(toNumber(address1), toNumber(address2));
		}
		if (ip1 != ip2) {
			return ip1 ? -1 : 1;
		}
		return Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER).compare(address1, address2);
	}

	private static long toNumber(String address) {
		long number = 0;
		for (String part : address.split("\\.")) { //$NON-NLS-1$
			number = number * 256 + Integer.parseInt(part);
		}
		return number;
	}
}
