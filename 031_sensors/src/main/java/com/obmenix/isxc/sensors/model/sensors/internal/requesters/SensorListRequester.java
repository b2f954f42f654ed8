/*
 * Requests the sensor list from the logged-in server, either for a chosen set of devices or for
 * all of them. The device ids are sent as an XML parameter, and the answer is read back as one
 * serialized list of sensors.
 */
package com.obmenix.isxc.sensors.model.sensors.internal.requesters;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.varlib.model.sensors.Sensor;

/**
 * Reads the sensors of the logged-in server, with their current values: those of some devices, or
 * all of them.
 */
public class SensorListRequester extends AbstractXmlServerRequester {

	/**
	 * A private copy, so later changes to the caller's collection cannot alter the request; null
	 * means every device.
	 */
	private final ArrayList<String>	deviceIds;
	/**
	 * This stays null until a reply has been read.
	 */
	private List<Sensor>			result;

	/**
	 * @param deviceIds the devices whose sensors to read, null for every device
	 */
	public SensorListRequester(Collection<String> deviceIds) {
		super(ServerConnectionData.getInstance().getHost(), "/nbc/compress/sensor/list");
		// The copy is an ArrayList so that it can be turned into XML as one object.
		this.deviceIds = deviceIds == null ? null : new ArrayList<String>(deviceIds);
	}

	@Override
	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
		HttpHints decorated = super.decorateHttpHints(hints);
		if (deviceIds != null) {
			// The parameter is left out entirely for null, which the server takes as all devices.
			decorated.addParameter("deviceIds", objectToXml(deviceIds));
		}
		return decorated;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void handleXmlResult(ObjectInputStream inputStream) throws ClassNotFoundException, IOException {
		// The whole reply is one object, cast to the sensor list without a check of its element
		// type.
		result = (List<Sensor>) inputStream.readObject();
	}

	public List<Sensor> getResult() {
		return result;
	}
}
