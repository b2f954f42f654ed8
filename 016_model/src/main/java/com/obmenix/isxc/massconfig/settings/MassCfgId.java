/*
 * Identifies a setting by its name alone.
 */
package com.obmenix.isxc.massconfig.settings;

import java.io.Serializable;

/**
 * The name of one configuration setting of a device, e.g. "network.dns".
 */
public class MassCfgId implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private final String		name;

	public MassCfgId(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Two ids with the same name are equal and hash alike, so separate instances find the same map
	 * entry, which MassCfgDisparity.between relies on.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof MassCfgId && name.equals(((MassCfgId) obj).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
