/*
 * The contract for a host the client reaches: its address and name, the string that identifies it,
 * and building URLs that carry the protocol and port.
 */
package com.obmenix.isxc.util;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A server or device the client talks to over HTTP(S).
 */
public interface Host {

	/**
	 * @return the IP address, or null when the name could not be resolved
	 */
	String getIpAddress();

	/**
	 * The name as given, which may be null when only an address is known.
	 */
	String getHostName();

	/**
	 * @return the address, or the name when unresolved: how the host is named in the client's files
	 */
	String getHostString();

	/**
	 * Builds the URL of a path on this host, with its protocol and port.
	 */
	URL createURL(String path) throws MalformedURLException;

	/**
	 * @return the id of the appliance this host is, null when it is not one
	 */
	String getBotId();
}
