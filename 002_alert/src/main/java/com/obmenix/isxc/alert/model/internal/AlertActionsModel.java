/*
 * Caches alert actions, action classes and image formats read from devices through mass config
 * requests that go to the server connection host. Each public loader clears pendingRequests,
 * zeroes the counter and sends requests through runRequester. It then polls loadingModelData in
 * sleep steps until it reaches zero or a step cap is hit, and returns the shared field.
 * feedbackReceived fills the maps from each reply according to the type of its read requester.
 * loadModel must run before any other method, because it creates the maps, the supported ID list
 * and the device service reference. Most getters call getActionMap first, so each of those calls
 * queries every bot again.
 */
package com.obmenix.isxc.alert.model.internal;

import com.obmenix.isxc.alert.model.IAlertActionsService;
import com.obmenix.isxc.alert.model.Messages;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.services.AbstractStartupService;
import com.obmenix.isxc.services.IStartupService;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.netbotz.parser.variable.NbAlertAction;
import com.netbotz.parser.variable.NbAlertActionClass;
import com.netbotz.parser.variable.Variable;
import com.netbotz.request.AlertActionClassListRequester;
import com.netbotz.request.AlertActionListRequester;
import com.netbotz.request.AlertActionListWriteRequester;
import com.netbotz.request.AlertActionWriteRequester;
import com.netbotz.request.DeleteRequester;
import com.netbotz.request.IFeedbackListener;
import com.netbotz.request.MassConfigAlertActionRequester;
import com.netbotz.request.MassConfigRequester;
import com.netbotz.request.MassConfigSetRequester;
import com.netbotz.request.MassConfigWriteRequester;
import com.netbotz.request.NBCRequester;
import com.netbotz.request.Requester;
import com.netbotz.request.TestAlertRequester;
import com.netbotz.util.Pair;
import com.netbotz.xfer.settings.MassConfigDataContainer;
import com.netbotz.xfer.settings.MassConfigPayload;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Provides data from devices with regards to alert actions defined on them.
 */
public class AlertActionsModel extends AbstractStartupService implements IFeedbackListener, IAlertActionsService {

	/**
	 * Counts mass config requests started but not yet answered. runRequester adds one, and the
	 * first feedbackReceived call for a pending request subtracts one whatever the event. Every
	 * public loader resets it to zero first, so replies still pending from an earlier call are no
	 * longer waited for.
	 */
	private int loadingModelData = 0;
	/**
	 * Holds the MassConfigRequesters still awaiting their first reply. Only a reply whose source
	 * is removed from this set lowers loadingModelData. Replies arriving after a reset still
	 * update the maps but are not counted.
	 */
	private final Set<Object> pendingRequests = Collections.synchronizedSet(new HashSet<Object>());
	/**
	 * Maps a bot ID to the supported actions from that bot's latest reply. Each reply replaces
	 * that bot's set, but bots that did not reply keep their older entries.
	 */
	private Map<String, Set<NbAlertAction>> actionMap;
	/**
	 * Maps a bot ID to the actions whose class ID is outside supportedActions, filled from the
	 * same replies as actionMap.
	 */
	private Map<String, Set<NbAlertAction>> unsupportedActionMap;
	/**
	 * Only grows between loadModel calls. A class whose ID is already in alertActionIdList is not
	 * added again.
	 */
	private Set<NbAlertActionClass> alertActionClasses;
	private IDeviceService deviceService;
	/**
	 * Maps a bot ID to the display names of the image formats found in that bot's latest
	 * MassConfigAlertActionRequester reply.
	 */
	private Map<String, List<String>> botSupportedImageFormats;
	/**
	 * Class IDs this model accepts. It is filled only in loadModel, so isActionSupported and reply
	 * sorting depend on loadModel having run.
	 */
	private List<String> supportedActions;
	private final LinkedList<String> alertActionIdList = new LinkedList<String>();
	/**
	 * Maps an action class ID to the IDs of bots holding at least one supported action of that
	 * class. The action-map loaders reset it, replies rebuild it and removeAction prunes it.
	 */
	private Map<String, Set<String>> actionClassToBotMap;
	/**
	 * Maps format display text to its BotzWare constant. It is shared by all bots, so a later
	 * reply with the same text overwrites the earlier entry.
	 */
	private Map<String, String> imageTextMap;

	@Override
	public String getTaskMessage() {
		return Messages.loadingActions;
	}

	@Override
	public boolean loadModel() {
		// Creates fresh containers, so data cached before a reload is discarded; alertActionIdList
		// is not cleared here.
		actionMap = new HashMap<String, Set<NbAlertAction>>();
		unsupportedActionMap = new HashMap<String, Set<NbAlertAction>>();
		alertActionClasses = new HashSet<NbAlertActionClass>();
		actionClassToBotMap = new HashMap<String, Set<String>>();
		botSupportedImageFormats = new HashMap<String, List<String>>();
		imageTextMap = new HashMap<String, String>();

		Map<Class<IStartupService>, IStartupService> modelDependencies = getModelDependencies();
		// The device service is obtained only here; every loader depends on it.
		deviceService = (IDeviceService) modelDependencies.get(IDeviceService.class);

		supportedActions = new ArrayList<String>();
		supportedActions.add(EMAIL_ALERT_ACTION_ID);
		supportedActions.add(SMS_ALERT_ACTION_ID);
		supportedActions.add(FTP_ALERT_ACTION_ID);
		supportedActions.add(HTTP_ALERT_ACTION_ID);
		supportedActions.add(SET_SWITCH_ALERT_ACTION_ID);
		supportedActions.add(SNMP_V1_ALERT_ACTION_ID);
		supportedActions.add(SNMP_V3_ALERT_ACTION_ID);
		supportedActions.add(ACTIVATE_OUTPUT_BUTTON_ID);
		supportedActions.add(WIRELESS_SMS_ACTION_ID);

		return true;
	}

	@Override
	public List<Class> loadAfter() {
		// Declares IDeviceService as a dependency, which loadModel then reads from
		// getModelDependencies.
		List<Class> classList = new ArrayList<Class>();
		classList.add(IDeviceService.class);
		return classList;
	}

	@Override
	public void unloadModel() {
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public Map<String, Set<NbAlertAction>> getServerActionMap() {
		// Clearing the pending set and zeroing the counter means that requests still outstanding
		// from earlier calls no longer hold up this wait.
		pendingRequests.clear();
		loadingModelData = 0;
		// After this reset, only classes reported by the server's reply are mapped to bots.
		actionClassToBotMap = new HashMap<String, Set<String>>();
		Bot server = (Bot) deviceService.getServer();

		// Get actions
		AlertActionListRequester requester = new AlertActionListRequester(server.getHost());
		requester.setRequestGroup(NBC_CONFIG_PROFILE);
		runRequester(server, requester);

		// Waits at most 20 one-second steps. The returned map is the live field and may still be
		// filling if the server has not replied.
		int count = 0;
		while (loadingModelData != 0 && count < 20) {
			try {
				count++;
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// Do nothing
			}
		}
		return actionMap;
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public Map<String, Set<NbAlertAction>> getActionMap() {
		pendingRequests.clear();
		loadingModelData = 0;
		actionClassToBotMap = new HashMap<String, Set<String>>();

		// Query for actions
		Set<Bot> botz = new HashSet<Bot>();
		Device server = deviceService.getServer();
		if (server instanceof Bot) {
			botz.add((Bot) server);
		}
		for (Device device : deviceService.getDeviceMap().values()) {
			if (device instanceof Bot) {
				botz.add((Bot) device);
			}
		}

		int requestCount = 0;
		for (Bot bot : botz) {
			AlertActionListRequester requester = new AlertActionListRequester(bot.getHost());
			requester.setRequestGroup(NBC_CONFIG_PROFILE);
			requestCount++;
			runRequester(bot, requester);
		}

		// Allows one second per request sent, so 3 bots wait at most about 3 s. With no bots, or
		// once every reply has arrived, it returns at once.
		int count = 0;
		while (loadingModelData != 0 && count < requestCount) {
			try {
				count++;
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// Do nothing
			}
		}
		return actionMap;
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public Set<NbAlertActionClass> getServerActionClasses() {
		// Same reset-and-wait pattern as getServerActionMap. The returned set also keeps classes
		// gathered by earlier getActionClasses calls, not only the server's.
		pendingRequests.clear();
		loadingModelData = 0;
		Bot server = (Bot) deviceService.getServer();

		// Get action classes
		AlertActionClassListRequester classListRequester = new AlertActionClassListRequester(server.getHost());
		classListRequester.setRequestGroup(NBC_CONFIG_PROFILE);
		runRequester(server, classListRequester);

		int count = 0;
		while (loadingModelData != 0 && count < 20) {
			try {
				count++;
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// Do nothing
			}
		}
		return alertActionClasses;
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public Set<NbAlertActionClass> getActionClasses() {
		pendingRequests.clear();
		loadingModelData = 0;

		// Query for action classes
		Set<Bot> botz = new HashSet<Bot>();
		Device server = deviceService.getServer();
		if (server instanceof Bot) {
			botz.add((Bot) server);
		}
		for (Device device : deviceService.getDeviceMap().values()) {
			if (device instanceof Bot) {
				botz.add((Bot) device);
			}
		}

		int requestCount = 0;
		for (Bot bot : botz) {

			// Get action classes
			AlertActionClassListRequester classListRequester = new AlertActionClassListRequester(bot.getHost());
			classListRequester.setRequestGroup(NBC_CONFIG_PROFILE);

			requestCount++;
			runRequester(bot, classListRequester);
		}

		int count = 0;
		// The cap equals the number of bots queried, in one-second steps.
		while (loadingModelData != 0 && count < requestCount) {
			try {
				count++;
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// Do nothing
			}
		}
		return alertActionClasses;
	}

	/**
	 * Run the requester as a Mass Config Requester with the corresponding payload for the given device.
	 * 
	 * @param bot
	 *            - device to read actions from or save them to
	 * @param requester
	 *            - requester being setup
	 */
	private void runRequester(Bot bot, Requester requester) {
		// Mass Config
		MassConfigDataContainer dataContainer = null;
		// Selects the server operation: a read requester uses the settings query and a write
		// requester uses the mass config write. A requester of neither kind leaves dataContainer
		// null, so nothing is sent or counted.
		String massConfigString = "";
		if ((Object) requester instanceof MassConfigSetRequester) {
			dataContainer = new MassConfigDataContainer(bot.getHost(), (MassConfigSetRequester) (Object) requester,
					null, NBC_CONFIG_PROFILE);
			massConfigString = "getMassConfigSettings";
		} else if ((Object) requester instanceof MassConfigWriteRequester) {
			dataContainer = new MassConfigDataContainer(bot.getHost(), (MassConfigWriteRequester) (Object) requester,
					null, NBC_CONFIG_PROFILE);
			massConfigString = "doMassConfig";
		}

		if (dataContainer != null) {
			dataContainer.setRequestStatus((short) 1);
			dataContainer.setBotId(bot.getId());
			// The bot ID is set as both the bot ID and the pod ID.
			dataContainer.setPodId(bot.getId());
			MassConfigPayload configPayload = new MassConfigPayload(dataContainer);

			// The request goes to the host of the current server connection, while the payload
			// carries the target bot's host; this object receives the feedback.
			MassConfigRequester mcr = new MassConfigRequester(ServerConnectionData.getInstance().getHost(),
					configPayload, massConfigString, this);

			// Registering and counting before run() lets a reply delivered during run() find its
			// source in pendingRequests and be counted down.
			pendingRequests.add(mcr);
			loadingModelData++;
			mcr.run();
		}
	}

	/**
	 * The result set from the Requester.
	 * 
	 * @param source
	 *            - the requester that produced the result
	 * @param event
	 *            - the result data
	 */
	@Override
	public void feedbackReceived(NBCRequester source, Object event) {
		// Only MassConfigDataContainer events change the maps. The branch is chosen by the type of
		// the read requester inside the event.
		if (event instanceof MassConfigDataContainer) {
			MassConfigSetRequester setRequester = ((MassConfigDataContainer) event).getReadRequester();
			if ((Object) setRequester instanceof AlertActionListRequester) {
				AlertActionListRequester actionListRequester = (AlertActionListRequester) (Object) setRequester;
				Set<NbAlertAction> actions = actionMap.get(actionListRequester.getHost().getBotId());
				Set<NbAlertAction> unsupportedActions = unsupportedActionMap.get(actionListRequester.getHost()
						.getBotId());
				// Reuses the bot's existing sets or creates new ones, then clears them, so this
				// reply fully replaces that bot's previous actions.
				if (actions == null) {
					actions = new HashSet<NbAlertAction>();
				}
				if (unsupportedActions == null) {
					unsupportedActions = new HashSet<NbAlertAction>();
				}
				actions.clear();
				unsupportedActions.clear();

				// Add actions
				for (Variable var : actionListRequester.getVariableSet()) {
					if (var instanceof NbAlertAction) {
						NbAlertAction action = (NbAlertAction) var;
						// Actions whose ID ends with this suffix are skipped completely and appear
						// in neither map.
						if (!action.getId().endsWith("nbAlertAct_nbSendHTTPnbc")) {
							// Sorts each action by its class ID: a supported ID adds it to actions
							// and records the bot under that class, and any other ID sends it to
							// unsupportedActions.
							if (supportedActions.contains(action.getActionClassId())) {
								actions.add(action);

								// Add action class to bot mapping
								Set<String> botz = actionClassToBotMap.get(action.getActionClassId());
								if (botz == null) {
									botz = new HashSet<String>();
								}
								botz.add(actionListRequester.getHost().getBotId());
								actionClassToBotMap.put(action.getActionClassId(), botz);
							} else {
								unsupportedActions.add(action);
							}
						}
					}
				}

				actionMap.put(actionListRequester.getHost().getBotId(), actions);
				unsupportedActionMap.put(actionListRequester.getHost().getBotId(), unsupportedActions);
			} else if ((Object) setRequester instanceof AlertActionClassListRequester) {
				AlertActionClassListRequester aaclr = (AlertActionClassListRequester) (Object) setRequester;
				for (Variable var : aaclr.getVariableSet()) {
					// Uses alertActionIdList to keep a single class per ID, even when several bots
					// report the same class.
					if ((Object) var instanceof NbAlertActionClass
							&& !alertActionIdList.contains(((NbAlertActionClass) (Object) var).getId())) {
						alertActionClasses.add((NbAlertActionClass) (Object) var);
						alertActionIdList.add(((NbAlertActionClass) (Object) var).getId());
					}
				}
			} else if ((Object) setRequester instanceof MassConfigAlertActionRequester) {
				List<String> supportedFormats = new ArrayList<String>();
				// Checks each of the three format constants in turn; a variable that is present
				// contributes its toString text as the display name. For example, if only the JPEG
				// and AVI variables exist, the list holds two names in that order.
				Object imageFormat = setRequester.getVariableSet().getVariable(JPEG_IMAGE);
				if (imageFormat != null) {
					supportedFormats.add(imageFormat.toString());
					imageTextMap.put(imageFormat.toString(), JPEG_IMAGE);
				}
				imageFormat = setRequester.getVariableSet().getVariable(AVI_IMAGE);
				if (imageFormat != null) {
					supportedFormats.add(imageFormat.toString());
					imageTextMap.put(imageFormat.toString(), AVI_IMAGE);
				}
				imageFormat = setRequester.getVariableSet().getVariable(SIGNED_AVI_IMAGE);
				if (imageFormat != null) {
					supportedFormats.add(imageFormat.toString());
					imageTextMap.put(imageFormat.toString(), SIGNED_AVI_IMAGE);
				}
				// Replaces any list stored earlier for this bot.
				botSupportedImageFormats.put(setRequester.getHost().getBotId(), supportedFormats);
			}
		}
		// Decremented once per pending request on its first feedback event, including non-container
		// ones; replies to requests dropped by a reset are not counted.
		if (pendingRequests.remove(source)) {
			loadingModelData--;
		}
	}

	/**
	 * Save the given actions to their respective devices.
	 * 
	 * @param botActionPairs
	 *            - list of pairs of device to actions that are to be added to that device
	 */
	@Override
	public void saveAlertActions(List<Pair<Bot, NbAlertAction>> botActionPairs) {
		saveAlertActions(botActionPairs, false);
	}

	/**
	 * Save the given actions to their respective devices.
	 * 
	 * @param botActionPairs
	 *            - list of pairs of device to actions that are to be added to that device
	 * @param serverOnly
	 *            - whether to refresh only the Server map, else refresh the complete actions map
	 */
	@Override
	public void saveAlertActions(List<Pair<Bot, NbAlertAction>> botActionPairs, boolean serverOnly) {
		// The counter is not reset first, so requests still pending from an earlier call also hold
		// this wait.
		int requestCount = 0;
		for (Pair<Bot, NbAlertAction> botActionPair : botActionPairs) {
			// Each pair becomes its own list write requester, which wraps one action write
			// requester and is sent for that pair's bot.
			AlertActionWriteRequester writeRequester = new AlertActionWriteRequester(botActionPair.first.getHost(),
					botActionPair.second);
			AlertActionListWriteRequester listWriteRequester = new AlertActionListWriteRequester(
					botActionPair.first.getHost());
			listWriteRequester.addAlertWriteRequester(writeRequester);

			requestCount++;
			runRequester(botActionPair.first, listWriteRequester);
		}

		int count = 0;
		while (loadingModelData != 0 && count < requestCount) {
			try {
				count++;
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// Do nothing
			}
		}
		// Reloads afterwards, which also resets the counter and rebuilds the requested map from
		// fresh replies.
		if (serverOnly) {
			getServerActionMap();
		} else {
			getActionMap();
		}
	}

	/**
	 * Save the given action to the device.
	 * 
	 * @param bot
	 *            - device to save action to
	 * @param action
	 *            - action to save
	 */
	public void saveAlertAction(Bot bot, NbAlertAction action) {
		// Wraps the single pair in a one-element list; the full action map is reloaded afterwards.
		List<Pair<Bot, NbAlertAction>> botActionPairs = new ArrayList<Pair<Bot, NbAlertAction>>();
		botActionPairs.add(new Pair<Bot, NbAlertAction>(bot, action));
		saveAlertActions(botActionPairs);
	}

	/**
	 * Delete the specified {@link NbAlertAction} from the device.
	 * 
	 * @param bot
	 *            - the device with the action
	 * @param alertAction
	 *            - the action to be removed
	 */
	@Override
	public void removeAction(Bot bot, NbAlertAction alertAction) {
		// Run delete requester for the action
		DeleteRequester requester = new DeleteRequester(bot.getHost(), alertAction);
		// Sent without waiting for a reply; the local maps below are updated at once, whatever the
		// device answers.
		runRequester(bot, requester);

		// Remove action from maps
		Set<NbAlertAction> actionSet = actionMap.get(bot.getId());
		actionSet.remove(alertAction);

		// Update map which maps action classes to bots
		boolean foundAnotherAction = false;
		for (NbAlertAction nbAlertAction : actionSet) {
			if (nbAlertAction.getActionClassId().equals(alertAction.getActionClassId())) {
				foundAnotherAction = true;
			}
		}
		if (!foundAnotherAction) {
			Set<String> botzList = actionClassToBotMap.get(alertAction.getActionClassId());
			if (botzList != null) {
				botzList.remove(bot.getId());
			}
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public List<Bot> getBotzForActionClass(NbAlertActionClass actionClass) {
		List<Bot> botList = new ArrayList<Bot>();
		// Refreshes the full action map first, so the class-to-bot map reflects the latest
		// replies.
		getActionMap();
		Set<String> botIds = actionClassToBotMap.get(actionClass.getId());
		if (botIds != null) {
			for (String botId : botIds) {
				// IDs are resolved through the device map first and then against the server's ID.
				// An ID that matches neither is left out of the result.
				Bot bot = (Bot) deviceService.getDeviceMap().get(botId);
				if (bot != null) {
					botList.add(bot);
				} else {
					// Search the server
					if (botId.equals(deviceService.getServer().getId())) {
						botList.add((Bot) deviceService.getServer());
					}
				}
			}
		}
		return botList;
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public List<NbAlertAction> getActionsForBot(Bot bot, NbAlertActionClass alertActionClass) {
		List<NbAlertAction> typeSpecificActions = new ArrayList<NbAlertAction>();
		// A null class returns every supported action of the bot. A bot with no entry yields an
		// empty list.
		getActionMap();
		Set<NbAlertAction> actions = actionMap.get(bot.getId());
		if (actions != null) {
			for (NbAlertAction nbAlertAction : actions) {
				if (alertActionClass == null || nbAlertAction.getActionClassId().equals(alertActionClass.getId())) {
					typeSpecificActions.add(nbAlertAction);
				}
			}
		}
		return typeSpecificActions;
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public List<NbAlertAction> getUnsupportedActionsForBot(Bot bot) {
		List<NbAlertAction> unsupportedActions = new ArrayList<NbAlertAction>();
		// Refreshes every bot first; a bot with no entry yields an empty list.
		getActionMap();
		Set<NbAlertAction> actions = unsupportedActionMap.get(bot.getId());
		if (actions != null) {
			unsupportedActions.addAll(actions);
		}
		return unsupportedActions;
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public boolean isActionSupported(NbAlertAction alertAction) {
		// Decides by class ID alone, against the list built in loadModel.
		return supportedActions.contains(alertAction.getActionClassId());
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public List<String> getSupportedImageFormats(Bot bot, NbAlertActionClass actionClass) {
		// Does not reset the counter and waits in 200 ms steps, up to 20 steps, so at most about 4
		// s.
		MassConfigAlertActionRequester mcaar = new MassConfigAlertActionRequester(bot.getHost(), actionClass, 0);
		runRequester(bot, mcaar);
		int count = 0;
		while (loadingModelData != 0 && count < 20) {
			try {
				count++;
				Thread.sleep(200);
			} catch (InterruptedException e) {
				// Do nothing
			}
		}
		// Returns the stored list itself, or null if this bot has never replied to a format
		// request.
		List<String> supportedImageFormats = botSupportedImageFormats.get(bot.getId());
		return supportedImageFormats;
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public String convertImageToBotzwareName(String imageDisplayName) {
		// Returns null for display text that no reply has supplied.
		return imageTextMap.get(imageDisplayName);
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public String convertBotzwareNameToImage(String imageBotzwareName) {
		// Reverse lookup by a linear scan that returns the first key whose value matches, or "" if
		// none does. When several display texts share one constant, which one is returned depends
		// on the HashMap's iteration order.
		String imageName = "";
		for (String imageKey : imageTextMap.keySet()) {
			if (imageTextMap.get(imageKey).equals(imageBotzwareName)) {
				imageName = imageKey;
				break;
			}
		}
		return imageName;
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public void testAlertAction(Bot actionDevice, NbAlertAction action) {
		// The test is sent by action ID through runRequester. This method does not wait for the
		// reply or read its result.
		TestAlertRequester requester = new TestAlertRequester(actionDevice.getHost(), action.getId());
		runRequester(actionDevice, requester);
	}
}
