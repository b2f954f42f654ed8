/* Stand-in for the central server: the shape of the data file it starts from. */
package com.obmenix.isxc.stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.extended.NamedCollectionConverter;
import com.thoughtworks.xstream.io.xml.StaxDriver;

/**
 * The data the stand-in server starts with, read from a small XStream XML file (seed.xml beside this
 * class is the default): the server's version and MAC address, the permissions it knows, its users with
 * their passwords and grants, its device groups and its devices.
 */
final class Seed {

	String				version;
	String				macAddress;
	List<String>		permissions;
	List<SeedUser>		users;
	List<DeviceGroup>	groups;
	List<Device>		devices;

	/**
	 * A user of the seed file: the password it logs in with and the permissions it holds per group.
	 */
	static final class SeedUser {

		String		userId;
		String		username;
		String		password;
		boolean		admin;
		List<Grant>	grants;
	}

	/**
	 * One permission held on one device group.
	 */
	static final class Grant {

		String	group;
		String	permission;
	}

	static Seed read(URL url) throws IOException {
		XStream xstream = new XStream(new StaxDriver());
		xstream.allowTypes(new Class[] { Seed.class, SeedUser.class, Grant.class, DeviceGroup.class, Device.class });
		xstream.alias("seed", Seed.class);
		xstream.alias("user", SeedUser.class);
		xstream.alias("grant", Grant.class);
		xstream.alias("group", DeviceGroup.class);
		xstream.alias("device", Device.class);
		xstream.useAttributeFor(String.class);
		xstream.useAttributeFor(boolean.class);
		xstream.registerLocalConverter(Seed.class, "permissions",
				new NamedCollectionConverter(xstream.getMapper(), "permission", String.class));
		xstream.registerLocalConverter(DeviceGroup.class, "deviceIds",
				new NamedCollectionConverter(xstream.getMapper(), "deviceId", String.class));
		try (InputStream input = url.openStream()) {
			return (Seed) xstream.fromXML(input);
		}
	}
}
