/*
 * Asks the logged-in server whether its licence is valid and keeps the yes or no answer.
 */
package com.obmenix.isxc.settings.model.internal.requesters;

import java.io.IOException;
import java.io.ObjectInputStream;

import com.netbotz.request.AbstractXmlServerRequester;
import com.obmenix.isxc.login.ServerConnectionData;

/**
 * Asks the logged-in server whether its licence is valid.
 */
public class LicenseValidRequester extends AbstractXmlServerRequester {

	/**
	 * This stays false until a reply has been read, so a failed request also reads as not valid.
	 */
	private boolean	valid;

	public LicenseValidRequester() {
		super(ServerConnectionData.getInstance().getHost(), "/nbc/compress/license/isValid");
	}

	@Override
	protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
		// The reply is one Boolean, unboxed here; it is read as a whole object, not as a
		// primitive.
		valid = (Boolean) input.readObject();
	}

	public boolean isValid() {
		return valid;
	}
}
