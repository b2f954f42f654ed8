/* Replacement for the outside firmware update library: written from its callers in this project. */
package com.obmenix.firmwareUpdate.catalog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One firmware update of a catalogue: the application it updates ("botzware", "aos", "g2ats", ...), the
 * version it brings, its description and the device models it is for. Equal by id.
 */
public class UpdateDefinition implements Serializable {

	private static final long	serialVersionUID	= 1L;

	private final String		id;
	private final String		applicationId;
	private final String		displayVersion;
	private final String		description;
	private final List<String>	models;

	public UpdateDefinition(String id, String applicationId, String displayVersion, String description, List<String> models) {
		this.id = id;
		this.applicationId = applicationId;
		this.displayVersion = displayVersion;
		this.description = description;
		this.models = new ArrayList<String>(models);
	}

	public String getId() {
		return id;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public String getDisplayVersion() {
		return displayVersion;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * @return the models of the devices it updates
	 */
	public List<String> getModels() {
		return models;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof UpdateDefinition && id.equals(((UpdateDefinition) obj).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}
}
