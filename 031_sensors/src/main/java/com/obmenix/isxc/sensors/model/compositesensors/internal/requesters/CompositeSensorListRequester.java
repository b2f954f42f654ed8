/*
 * Server request for every composite sensor configuration on the logged-in host. The answer is a
 * serialized Java list, read in the result handler. A caller runs it, checks success, and then
 * reads getResult.
 */
package com.obmenix.isxc.sensors.model.compositesensors.internal.requesters;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

import com.netbotz.model.customsensor.CompositeSensorConfiguration;
import com.netbotz.request.AbstractXmlServerRequester;
import com.obmenix.isxc.login.ServerConnectionData;

/**
 * Reads the composite sensors of the logged-in server.
 */
public class CompositeSensorListRequester extends AbstractXmlServerRequester {

	private List<CompositeSensorConfiguration>	result;

	public CompositeSensorListRequester() {
		super(ServerConnectionData.getInstance().getHost(), "/nbc/compress/customsensor/list");
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void handleXmlResult(ObjectInputStream inputStream) throws ClassNotFoundException, IOException {
		// The server answers with one serialized object, a list; the cast is unchecked.
		result = (List<CompositeSensorConfiguration>) inputStream.readObject();
	}

	public List<CompositeSensorConfiguration> getResult() {
		// Null until a run has succeeded.
		return result;
	}
}
