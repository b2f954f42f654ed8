/*
 * Names a group of MassCfgSetting objects. The constructor copies the given collection into a list
 * of its own in the caller's order, and getSettings returns that list itself.
 */
package com.obmenix.isxc.massconfig.settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The settings of one part of a device's configuration, e.g. its network settings.
 */
public class MassCfgSettingGroup implements Serializable {

	private static final long			serialVersionUID	= 1L;

	private final String				name;
	private final List<MassCfgSetting>	settings;

	public MassCfgSettingGroup(String name, Collection<MassCfgSetting> settings) {
		this.name = name;
		this.settings = new ArrayList<MassCfgSetting>(settings);
	}

	public String getName() {
		return name;
	}

	public List<MassCfgSetting> getSettings() {
		return settings;
	}
}
