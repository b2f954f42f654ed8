/* Replacement for the outside variable library (varlib): written from its callers in this project. */
package com.obmenix.varlib.model.devices;

import com.obmenix.varlib.impl.PersistentImpl;

/**
 * A monitored device; a pod has the device it hangs on as its parent. The server fills in what it
 * knows of the device: where it is, its model and product data, its state, and for a pod the address
 * of its parent.
 */
public class Device extends PersistentImpl {

	private static final long	serialVersionUID	= 1L;

	private final String		label;
	private final String		type;
	private final String		parentId;
	private boolean				maintenanceMode;
	private String				location;
	private String				model;
	private String				parentHostname;
	private String				parentIp;
	private Severity			severity			= Severity.NONE;
	private ProductData			productData			= new ProductData();
	private String				imageSetId;

	/**
	 * @param type the kind of device as shown to the user, e.g. "Appliance"
	 * @param parentId the id of the device a pod is attached to, null for a top-level device
	 */
	public Device(String id, String label, String type, String parentId) {
		super(id);
		this.label = label;
		this.type = type;
		this.parentId = parentId;
	}

	public String getLabel() {
		return label;
	}

	public String getType() {
		return type;
	}

	/**
	 * @return the kind of device as shown to the user
	 */
	public String getTypeLabel() {
		return type;
	}

	public String getParentId() {
		return parentId;
	}

	/**
	 * @return the id of the appliance that manages this device: its parent, or the device itself
	 *         when it has none
	 */
	public String getBotId() {
		return parentId != null ? parentId : getId();
	}

	public boolean getMaintenanceMode() {
		return maintenanceMode;
	}

	public void setMaintenanceMode(boolean maintenanceMode) {
		this.maintenanceMode = maintenanceMode;
	}

	public Location getLocation() {
		return new Location(location);
	}

	public String getModel() {
		return model;
	}

	/**
	 * @return the host name of the device this one hangs on, null for a top-level device
	 */
	public String getParentHostname() {
		return parentHostname;
	}

	/**
	 * @return the IP address of the device this one hangs on, null for a top-level device
	 */
	public String getParentIp() {
		return parentIp;
	}

	/**
	 * @return the worst state of the device's sensors
	 */
	public Severity getSeverity() {
		return severity;
	}

	public ProductData getProductData() {
		return productData;
	}

	/**
	 * @return the id of the image set the device is shown with, null for that of its kind
	 */
	public String getImageSetId() {
		return imageSetId;
	}

	public void setImageSetId(String imageSetId) {
		this.imageSetId = imageSetId;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Device && getId().equals(((Device) obj).getId());
	}

	@Override
	public int hashCode() {
		return getId().hashCode();
	}

	@Override
	public String toString() {
		return label;
	}
}
