/* Replacement for the outside firmware update library: written from its callers in this project. */
package com.obmenix.firmwareUpdate;

import java.io.Serializable;
import java.util.Date;

import com.obmenix.varlib.model.devices.Device;

/**
 * Where the firmware update of one device stands: its step, the kind and versions of the firmware it
 * gets, the retries left after a failure and, once it ended, when.
 */
public class UpdateStatus implements Serializable {

	private static final long	serialVersionUID	= 1L;

	/**
	 * The steps of an update: pending, transfer, verify, the check that the device talks again after
	 * loading the firmware, and the failures of each.
	 */
	public enum Status {
		PENDING, CANCELLED, START_TRANSFER, SUCCESS_TRANSFER, START_VERIFY, SUCCESS_VERIFY, TRANSFER_FAILURE_CONNECT,
		TRANSFER_FAILURE_LOGIN, TRANSFER_FAILURE_TIMEOUT, TRANSFER_FAILURE_TRANSFER, TRANSFER_FAILURE_UNKNOWN,
		TRANSFER_FAILURE_BADCERT, VERIFY_FAILURE_CONNECT, VERIFY_FAILURE_LOGIN, VERIFY_FAILURE_TIMEOUT,
		VERIFY_FAILURE_UNKNOWN, VERIFY_FAILURE_VERIFY, COMM_CHECK_START, COMM_CHECK_SUCCESS, COMM_CHECK_FAILURE_UNKNOWN,
		COMM_CHECK_FAILURE_CONNECT, COMM_CHECK_FAILURE_LOGIN, COMM_CHECK_FAILURE_TIMEOUT, COMM_CHECK_FAILURE_BADCERT
	}

	private final Device		device;
	private final Status		status;
	private final String		deviceType;
	private final String		appVersion;
	private final String		aosVersion;
	private final int			retriesRemaining;
	private final Date			endTime;

	/**
	 * @param deviceType the application the firmware is for, e.g. "botzware"
	 * @param appVersion the application version it brings, "" for an operating system update
	 * @param endTime when the update ended, null while it runs
	 */
	public UpdateStatus(Device device, Status status, String deviceType, String appVersion, String aosVersion,
			int retriesRemaining, Date endTime) {
		this.device = device;
		this.status = status;
		this.deviceType = deviceType;
		this.appVersion = appVersion;
		this.aosVersion = aosVersion;
		this.retriesRemaining = retriesRemaining;
		this.endTime = endTime;
	}

	public Device getDevice() {
		return device;
	}

	public Status getStatus() {
		return status;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getAosVersion() {
		return aosVersion;
	}

	public int getRetriesRemaining() {
		return retriesRemaining;
	}

	public Date getEndTime() {
		return endTime;
	}
}
