/*
 * An immutable host value that prefers the address over the name both as its identity and as the
 * URL target. The resolved flag only changes which of the two createURL picks, and botId is
 * carried along without taking part in comparison.
 */
package com.obmenix.isxc.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;

/**
 * A host known by its IP address and/or name. Two hosts are equal when they have the same address
 * (or, unresolved, the same name), port and protocol.
 */
public class HostImpl implements Host {

	private final String	ipAddress;
	private final String	hostName;
	private final int		port;
	private final boolean	ssl;
	private final boolean	resolved;
	private final String	botId;

	/**
	 * @param ipAddress the address, null when unresolved
	 * @param hostName the name, may be null
	 * @param port the port
	 * @param ssl whether to talk https
	 * @param resolved whether the address is known to be valid
	 */
	public HostImpl(String ipAddress, String hostName, int port, boolean ssl, boolean resolved) {
		this(ipAddress, hostName, port, ssl, resolved, null);
	}

	/**
	 * @param botId the id of the appliance the host is
	 */
	public HostImpl(String ipAddress, String hostName, int port, boolean ssl, boolean resolved, String botId) {
		this.ipAddress = ipAddress;
		this.hostName = hostName;
		this.port = port;
		this.ssl = ssl;
		this.resolved = resolved;
		this.botId = botId;
	}

	@Override
	public String getIpAddress() {
		return ipAddress;
	}

	@Override
	public String getHostName() {
		return hostName;
	}

	@Override
	public String getHostString() {
		return key();
	}

	@Override
	public URL createURL(String path) throws MalformedURLException {
		String address = resolved && ipAddress != null ? ipAddress : (hostName != null ? hostName : ipAddress);
		return new URL(ssl ? "https" : "http", address, port, path);
	}

	@Override
	public String getBotId() {
		return botId;
	}

	/**
	 * The identity string shared by getHostString, equals, hashCode and toString; the name is
	 * ignored whenever an address is set.
	 */
	private String key() {
		return ipAddress != null ? ipAddress : hostName;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof HostImpl)) {
			return false;
		}
		HostImpl other = (HostImpl) obj;
		return Objects.equals(key(), other.key()) && port == other.port && ssl == other.ssl;
	}

	@Override
	public int hashCode() {
		return Objects.hash(key(), port, ssl);
	}

	@Override
	public String toString() {
		return (ssl ? "https://" : "http://") + key() + ":" + port;
	}
}
