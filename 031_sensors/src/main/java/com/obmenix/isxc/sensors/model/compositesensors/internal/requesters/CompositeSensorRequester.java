/*
 * Request that sends one composite sensor configuration, serialized as XML, to the create, update
 * or delete path of the logged-in host. A group id goes with it only when one is given. The caller
 * learns only whether it succeeded; the resulting change reaches the client through the event
 * channel.
 */
package com.obmenix.isxc.sensors.model.compositesensors.internal.requesters;

import java.io.IOException;

import com.netbotz.model.customsensor.CompositeSensorConfiguration;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;
import com.obmenix.isxc.login.ServerConnectionData;

/**
 * Asks the logged-in server to create, change or delete a composite sensor; the server answers with
 * nothing and announces the change as an event.
 */
public class CompositeSensorRequester extends AbstractXmlServerRequester {

	/**
	 * The three paths differ only in their last segment; the caller chooses one per request.
	 */
	public static final String					CREATE	= "/nbc/compress/customsensor/create";
	public static final String					UPDATE	= "/nbc/compress/customsensor/update";
	public static final String					DELETE	= "/nbc/compress/customsensor/delete";

	private final CompositeSensorConfiguration	configuration;
	private final String						groupId;

	/**
	 * @param path CREATE, UPDATE or DELETE
	 * @param groupId the device group to create the composite sensor in, null for the other paths
	 */
	public CompositeSensorRequester(String path, CompositeSensorConfiguration configuration, String groupId) {
		// The host is read when the requester is built, so a requester belongs to the login that
		// was current then.
		super(ServerConnectionData.getInstance().getHost(), path, false);
		this.configuration = configuration;
		this.groupId = groupId;
	}

	@Override
	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
		HttpHints decorated = super.decorateHttpHints(hints);
		// The whole configuration goes as one XML parameter, for deletion as much as for the other
		// paths.
		decorated.addParameter("configuration", objectToXml(configuration));
		// Only creation passes a group, so update and delete requests carry no groupId parameter
		// at all.
		if (groupId != null) {
			decorated.addParameter("groupId", groupId);
		}
		return decorated;
	}
}
