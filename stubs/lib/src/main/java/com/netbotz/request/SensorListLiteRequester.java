/* Replacement for the outside request library: written from its callers in this project. */
package com.netbotz.request;

import java.util.ArrayList;
import java.util.List;

import com.obmenix.isxc.util.Host;

/**
 * Reads the sensors of an appliance: its own and those of the enclosures (pods) added.
 */
public class SensorListLiteRequester extends MassConfigSetRequester {

	private static final long		serialVersionUID	= 1L;

	private final ArrayList<String>	enclosures			= new ArrayList<String>();

	public SensorListLiteRequester(Host host) {
		super(host);
	}

	/**
	 * @param enclosureId the id of a pod's enclosure on the appliance
	 */
	public void addEnclosure(String enclosureId) {
		enclosures.add(enclosureId);
	}

	public List<String> getEnclosures() {
		return enclosures;
	}
}
