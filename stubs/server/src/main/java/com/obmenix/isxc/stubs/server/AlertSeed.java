/* Stand-in for the central server: the shape of the alert data file it starts from. */
package com.obmenix.isxc.stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import com.netbotz.parser.datatype.DoubleType;
import com.netbotz.parser.datatype.Int32Type;
import com.netbotz.parser.variable.NbAlertAction;
import com.netbotz.parser.variable.NbAlertActionClass;
import com.netbotz.parser.variable.NbAlertProfile;
import com.netbotz.parser.variable.NbPolicyBlock;
import com.netbotz.parser.variable.NbPolicyClass;
import com.netbotz.parser.variable.Variable;
import com.obmenix.varlib.model.alert.Alert;
import com.obmenix.varlib.model.devices.Severity;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.StaxDriver;

/**
 * The alerts and alert settings the stand-in server starts with, read from a small XStream XML file
 * (alerts.xml beside this class): the alerts, which one carries a clip of how many frames, the policy
 * classes offered for number and state sensors (and those the appliances offer besides), the image
 * formats of clips, and each appliance's variables (action classes with their parameters, actions, profiles, thresholds with their settings).
 */
final class AlertSeed {

	String				clipAlert;
	int					clipFrames;
	List<Alert>			alerts;
	List<NbPolicyClass>	numericClasses;
	List<NbPolicyClass>	stateClasses;
	List<NbPolicyClass>	applianceClasses;
	List<Variable>		imageFormats;
	List<SeedBot>		bots;

	/**
	 * The variables one appliance holds.
	 */
	static final class SeedBot {

		String			id;
		List<Variable>	variables;
	}

	static AlertSeed read(URL url) throws IOException {
		XStream xstream = new XStream(new StaxDriver());
		xstream.allowTypes(new Class[] { AlertSeed.class, SeedBot.class, Alert.class, Severity.class, Variable.class,
				NbPolicyClass.class, NbAlertActionClass.class, NbAlertAction.class, NbAlertProfile.class,
				NbPolicyBlock.class, NbAlertActionClass.Parameter.class, NbPolicyBlock.Parameter.class, DoubleType.class, Int32Type.class });
		xstream.alias("alertSeed", AlertSeed.class);
		xstream.alias("alert", Alert.class);
		xstream.alias("bot", SeedBot.class);
		xstream.alias("variable", Variable.class);
		xstream.alias("policyClass", NbPolicyClass.class);
		xstream.alias("actionClass", NbAlertActionClass.class);
		xstream.alias("parameter", NbAlertActionClass.Parameter.class);
		xstream.alias("action", NbAlertAction.class);
		xstream.alias("profile", NbAlertProfile.class);
		xstream.alias("policyBlock", NbPolicyBlock.class);
		xstream.alias("policyParameter", NbPolicyBlock.Parameter.class);
		xstream.alias("double", DoubleType.class);
		xstream.alias("int32", Int32Type.class);
		xstream.useAttributeFor(String.class);
		xstream.useAttributeFor(boolean.class);
		xstream.useAttributeFor(long.class);
		xstream.useAttributeFor(int.class);
		try (InputStream input = url.openStream()) {
			return (AlertSeed) xstream.fromXML(input);
		}
	}
}
