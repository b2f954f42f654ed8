package com.obmenix.isxc.alert.model;

import com.obmenix.isxc.services.IStartupService;
import com.obmenix.varlib.model.devices.Bot;
import com.netbotz.parser.variable.NbAlertAction;
import com.netbotz.parser.variable.NbAlertActionClass;
import com.netbotz.util.Pair;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Interface for the service that provides information on alert actions and also logic for creating, modifying, and deleting them.
 */
public interface IAlertActionsService extends IStartupService {

	// This is the request group that must be used with all requesters when reading/writing alert actions.
	String NBC_CONFIG_PROFILE = "nbc.config.profile";

	// Miscellaneous statics
	String JPEG_IMAGE = "nbClipExportFormat_JPEG";
	/**
	 * These three names are also the variable names looked up in a device's image format reply.
	 * Each one found becomes a supported format, shown as the string form of the returned value.
	 */
	String AVI_IMAGE = "nbClipExportFormat_AVI";
	String SIGNED_AVI_IMAGE = "nbClipExportFormat_SignedAVI";
	/**
	 * This is display text, not a BotzWare name, so it equals none of the three names above.
	 * convertImageToBotzwareName maps display text back to a name and returns null for text not
	 * seen in a device reply.
	 */
	String DEFAULT_IMAGE_TYPE = "JPEG Files";

	// The BOTZWARE IDs for alert actions Cisco Physical Security Management supports.
	String EMAIL_ALERT_ACTION_ID = "nbAlertActCls_nbSendEmail";
	/**
	 * Each ID is compared with an action's class ID, not its own ID. An action whose class ID is
	 * not listed is reported as unsupported. The implementation copies these constants one by one
	 * into its supported list, so a new ID must be added there too.
	 */
	String SMS_ALERT_ACTION_ID = "nbAlertActCls_nbSendSMSEmail";
	String FTP_ALERT_ACTION_ID = "nbAlertActCls_nbSendFTPAlert";
	/**
	 * HTTP actions whose own ID ends in the suffix the implementation filters on are kept out of
	 * both the supported and unsupported results, even though this class ID is supported.
	 */
	String HTTP_ALERT_ACTION_ID = "nbAlertActCls_nbSendHTTP";
	String SET_SWITCH_ALERT_ACTION_ID = "nbAlertActCls_nbSetSwitchOut";
	String SNMP_V1_ALERT_ACTION_ID = "nbAlertActCls_nbSendSNMPV1Trap";
	String SNMP_V3_ALERT_ACTION_ID = "nbAlertActCls_nbSendSNMPV3Inform";
	/**
	 * Despite the BUTTON_ID name, this is an action class ID and is matched like the others.
	 */
	String ACTIVATE_OUTPUT_BUTTON_ID = "nbAlertActCls_nbActButtonOut";
	String WIRELESS_SMS_ACTION_ID = "nbAlertActCls_nbSendWirelessSMS";

	/**
	 * Get the different {@link NbAlertActionClass}s that are available on the server and the known devices.
	 * 
	 * @return - set of defined action classes that can be used to define per device actions.
	 */
	Set<NbAlertActionClass> getActionClasses();

	/**
	 * Get the different {@link NbAlertActionClass}s that are available on the Server.
	 * 
	 * @return - set of defined action classes that can be used to define actions on the server device.
	 */
	Set<NbAlertActionClass> getServerActionClasses();

	/**
	 * Get the actions which are defined for the given device and match the given {@link NbAlertActionClass}
	 * 
	 * @param bot
	 *            - bot to gather actions for
	 * @param alertActionClass
	 *            - the action type to filter for
	 * @return - List of {@link NbAlertAction}s that are defined and match the given type
	 */
	List<NbAlertAction> getActionsForBot(Bot bot, NbAlertActionClass alertActionClass);

	/**
	 * Gather the actions available that do not match the supported IDs
	 * 
	 * @param bot
	 *            - the device to gather the actions for
	 * @return - list of actions which exist on the device that we do not support interfacing with
	 */
	List<NbAlertAction> getUnsupportedActionsForBot(Bot bot);

	/**
	 * Get whether or not the given {@link NbAlertAction} is supported by Cisco Physical Security Management.
	 * 
	 * @param alertAction
	 *            - the action to check
	 * @return - true if it is supported, else false
	 */
	boolean isActionSupported(NbAlertAction alertAction);

	/**
	 * Get the map of devices to available and supported actions. Keys are the Bot ID's and values are the actions
	 * defined on the bot that we support.
	 * 
	 * @return - map of Bot IDs to defined actions
	 */
	Map<String, Set<NbAlertAction>> getActionMap();

	/**
	 * Get the map of devices to available and supported actions. Keys are device id's and values are the actions defined
	 * on the device that we support interfacing with.
	 * 
	 * @return - map of Bot IDs to defined actions that we support
	 */
	Map<String, Set<NbAlertAction>> getServerActionMap();

	/**
	 * Save the given actions to their respective devices.
	 * 
	 * @param botActionPairs
	 *            - list of pairs of device to actions that are to be added to that device
	 */
	void saveAlertActions(List<Pair<Bot, NbAlertAction>> botActionPairs);

	/**
	 * Save the given actions to their respective devices with added parameter that will refresh the server alert map or
	 * general alert map.
	 * 
	 * @param botActionPairs
	 *            - list of pairs of device to actions that are to be added to that device
	 * @param serverOnly
	 *            - whether to refresh only the Server map, else refresh the complete actions map
	 */
	void saveAlertActions(List<Pair<Bot, NbAlertAction>> botActionPairs, boolean serverOnly);

	/**
	 * Delete the specified {@link NbAlertAction} from the device.
	 * 
	 * @param bot
	 *            - the device with the action
	 * @param alertAction
	 *            - the action to be removed
	 */
	void removeAction(Bot bot, NbAlertAction alertAction);

	/**
	 * Issues a test that will run the given action on the device it is defined on.
	 * 
	 * @param actionDevice
	 *            - device the action is defined on and that will be tested
	 * @param actionToTest
	 *            - action to test
	 */
	void testAlertAction(Bot actionDevice, NbAlertAction actionToTest);

	/**
	 * Return list of devices that contain one or more actions of the specified {@link NbAlertActionClass}
	 * 
	 * @param alertActionClass
	 *            - the action type to filter the devices by
	 * @return - the list of {@link Bot}s that define one or more actions of the specified type
	 */
	List<Bot> getBotzForActionClass(NbAlertActionClass alertActionClass);

	/**
	 * Get the image formats supported by the device of the given type.
	 * 
	 * @param actionDevice
	 *            - the {@link Bot} being checked for image support
	 * @param actionClass
	 *            - the {@link NbAlertActionClass}
	 * @return - list of supported image formats
	 */
	List<String> getSupportedImageFormats(Bot actionDevice, NbAlertActionClass actionClass);

	/**
	 * Get the BotzWare image name that corresponds with the given display text.
	 * 
	 * @param imageDisplayName
	 *            - the image name to get a BotzWare image name for
	 * @return - the image name used by BotzWare that corresponds with the given display name
	 */
	String convertImageToBotzwareName(String imageDisplayName);

	/**
	 * Get the display text that corresponds with the given BotzWare image name.
	 * 
	 * @param imageBotzwareName
	 *            - the BotzWare image name to get a display for
	 * @return - the printable image name that corresponds with the BotzWare name
	 */
	String convertBotzwareNameToImage(String imageBotzwareName);

}
