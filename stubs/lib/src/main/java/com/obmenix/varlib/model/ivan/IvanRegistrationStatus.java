/* Replacement for the outside model library: written from its callers in this project. */
package com.obmenix.varlib.model.ivan;

import java.io.Serializable;

/**
 * Where the server's registration with the remote monitoring service stands: the state, the code by
 * which the device is claimed, the registration message and an error message.
 */
public class IvanRegistrationStatus implements Serializable {

	private static final long	serialVersionUID	= 1L;

	/**
	 * The states of a registration.
	 */
	public enum RegistrationStatus {
		NOT_REGISTERED, UNCLAIMED, REGISTERED, BLOCKED
	}

	private final RegistrationStatus	regStatus;
	private final IvanMessage			regMessage;
	private String						registrationCode;
	private IvanMessage					message;

	public IvanRegistrationStatus(RegistrationStatus regStatus, IvanMessage regMessage) {
		this.regStatus = regStatus;
		this.regMessage = regMessage;
	}

	public RegistrationStatus getRegStatus() {
		return regStatus;
	}

	public IvanMessage getRegMessage() {
		return regMessage;
	}

	/**
	 * @return the code to claim the device with, or null
	 */
	public String getRegistrationCode() {
		return registrationCode;
	}

	public void setRegistrationCode(String registrationCode) {
		this.registrationCode = registrationCode;
	}

	/**
	 * @return the error message, or null
	 */
	public IvanMessage getMessage() {
		return message;
	}
}
