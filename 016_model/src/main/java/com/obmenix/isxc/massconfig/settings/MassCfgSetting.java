/*
 * Pairs one value with the list of setting ids it applies to. The ids are copied at construction,
 * so later changes to the caller's collection do not show here.
 */
package com.obmenix.isxc.massconfig.settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

/**
 * One value and the settings it is given to.
 */
public class MassCfgSetting implements Serializable {

	private static final long		serialVersionUID	= 1L;

	private final List<MassCfgId>	ids;
	private final String			value;

	public MassCfgSetting(Collection<MassCfgId> ids, String value) {
		this.ids = new ArrayList<MassCfgId>(ids);
		this.value = value;
	}

	public Collection<MassCfgId> getIds() {
		return ids;
	}

	/**
	 * A null value comes back as an empty Optional.
	 */
	public Optional<String> getValue() {
		return Optional.ofNullable(value);
	}
}
