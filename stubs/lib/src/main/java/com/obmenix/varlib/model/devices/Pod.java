/* Replacement for the outside variable library (varlib): written from its callers in this project. */
package com.obmenix.varlib.model.devices;

/**
 * A sensor pod hanging on an appliance; it may carry a camera. The base pod is the one built into the
 * appliance itself.
 */
public class Pod extends Device {

	private static final long	serialVersionUID	= 1L;

	private String				varId;
	private boolean				base;
	private String				cameraLabel;

	public Pod(String id, String label, String type, String parentId) {
		super(id, label, type, parentId);
	}

	/**
	 * @return the id of the pod's enclosure on its appliance
	 */
	public String getVarId() {
		return varId;
	}

	/**
	 * @return the address the pod is reached at: that of its appliance
	 */
	public String getIpAddress() {
		return getParentIp();
	}

	public boolean isBase() {
		return base;
	}

	public boolean hasCamera() {
		return cameraLabel != null;
	}

	/**
	 * @return the label of the pod's camera, null when it has none
	 */
	public String getCameraLabel() {
		return cameraLabel;
	}
}
