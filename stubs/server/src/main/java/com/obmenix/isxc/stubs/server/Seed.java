/* Stand-in for the central server: the shape of the data file it starts from. */
package com.obmenix.isxc.stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import com.netbotz.model.customprops.CustomProperty;
import com.netbotz.model.customprops.CustomPropertyKey;
import com.netbotz.model.customsensor.CompositeSensorConfiguration;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.devices.DeviceImageSet;
import com.obmenix.varlib.model.devices.Pod;
import com.obmenix.varlib.model.devices.ProductData;
import com.obmenix.varlib.model.devices.Severity;
import com.obmenix.varlib.model.devices.impl.CustomSensorPodImpl;
import com.obmenix.varlib.model.sensors.Units;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.extended.NamedCollectionConverter;
import com.thoughtworks.xstream.io.xml.StaxDriver;

/**
 * The data the stand-in server starts with, read from a small XStream XML file (seed.xml beside this
 * class is the default): the server's version and MAC address, the permissions it knows, its users with
 * their passwords and grants, its device groups, its devices (appliances as bots, pods), its own
 * appliance, its units, its sensors and its composite sensors.
 */
final class Seed {

	String				version;
	String				macAddress;
	List<String>		permissions;
	List<SeedUser>		users;
	List<DeviceGroup>	groups;
	List<Device>		devices;
	Bot					server;
	List<DeviceImageSet>	imageSets;
	List<Units>			units;
	List<SeedSensor>	sensors;
	List<CompositeSensorConfiguration>	composites;
	List<CustomPropertyKey>	propertyKeys;
	List<CustomProperty>	properties;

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
		xstream.allowTypes(new Class[] { Bot.class, Pod.class, CustomSensorPodImpl.class, ProductData.class, Severity.class });
		xstream.alias("seed", Seed.class);
		xstream.alias("user", SeedUser.class);
		xstream.alias("grant", Grant.class);
		xstream.alias("group", DeviceGroup.class);
		xstream.alias("device", Device.class);
		xstream.alias("bot", Bot.class);
		xstream.alias("pod", Pod.class);
		xstream.alias("virtualPod", CustomSensorPodImpl.class);
		xstream.allowTypes(new Class[] { DeviceImageSet.class });
		xstream.alias("imageSet", DeviceImageSet.class);
		xstream.allowTypes(new Class[] { Units.class, SeedSensor.class, CompositeSensorConfiguration.class });
		xstream.alias("unit", Units.class);
		xstream.alias("sensor", SeedSensor.class);
		xstream.alias("composite", CompositeSensorConfiguration.class);
		xstream.allowTypes(new Class[] { CustomPropertyKey.class, CustomProperty.class });
		xstream.alias("propertyKey", CustomPropertyKey.class);
		xstream.alias("property", CustomProperty.class);
		xstream.useAttributeFor(String.class);
		xstream.useAttributeFor(boolean.class);
		xstream.useAttributeFor(double.class);
		xstream.useAttributeFor(int.class);
		xstream.registerLocalConverter(Seed.class, "permissions",
				new NamedCollectionConverter(xstream.getMapper(), "permission", String.class));
		xstream.registerLocalConverter(DeviceGroup.class, "deviceIds",
				new NamedCollectionConverter(xstream.getMapper(), "deviceId", String.class));
		xstream.registerLocalConverter(CompositeSensorConfiguration.class, "sensorIds",
				new NamedCollectionConverter(xstream.getMapper(), "sensorId", String.class));
		try (InputStream input = url.openStream()) {
			return (Seed) xstream.fromXML(input);
		}
	}
}
