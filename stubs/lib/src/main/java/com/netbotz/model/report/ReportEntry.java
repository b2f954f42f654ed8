/* Replacement for the outside model library: written from its callers in this project. */
package com.netbotz.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A report the server produces on schedule: its label, the sensors it shows and the export its
 * files go to (an export's id, or null). The server numbers each report it creates.
 */
public class ReportEntry implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private String				id;
	private final String		label;
	private final String		export;
	private List<String>		sensorIds;

	public ReportEntry(String id, String label, String export, Collection<String> sensorIds) {
		this.id = id;
		this.label = label;
		this.export = export;
		this.sensorIds = new ArrayList<String>(sensorIds);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public String getExport() {
		return export;
	}

	/**
	 * @return the ids of the sensors it shows, the list it holds
	 */
	public Collection<String> getSensorIds() {
		return sensorIds;
	}

	public void setSensorIds(Collection<String> sensorIds) {
		this.sensorIds = new ArrayList<String>(sensorIds);
	}
}
