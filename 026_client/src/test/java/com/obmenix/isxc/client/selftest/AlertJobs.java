/*
 * Runs the checks on the alarm and alert services that the workbench registers, reporting each one
 * through SelfTestApp.check and waiting on asynchronous events with SelfTestApp.waitFor. The jobs
 * run in a fixed order against shared server state: alarms resolves alert-1 and then acknowledges
 * alert-2 on dev-102 and fetches its clip. actions, profiles and thresholds each create a labelled
 * item on the dev-100 appliance, find it again by label and remove it. The static helpers turn
 * collections into lists of guids, ids or values, or look an item up by label, so the checks can
 * compare them.
 */
package com.obmenix.isxc.client.selftest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

import com.netbotz.parser.variable.NbAlertAction;
import com.netbotz.parser.variable.NbAlertActionClass;
import com.netbotz.parser.variable.NbAlertProfile;
import com.netbotz.parser.variable.NbPolicyBlock;
import com.netbotz.parser.variable.NbPolicyClass;
import com.netbotz.parser.variable.Variable;
import com.netbotz.parser.variable.sensor.NbSensor;
import com.netbotz.util.Pair;
import com.obmenix.isxc.alarm.model.IAlarmAcknowledgmentListener;
import com.obmenix.isxc.alarm.model.IAlarmClipListener;
import com.obmenix.isxc.alarm.model.IAlarmListener;
import com.obmenix.isxc.alarm.model.IAlarmService;
import com.obmenix.isxc.alert.model.IAlertActionsService;
import com.obmenix.isxc.alert.model.IAlertProfilesService;
import com.obmenix.isxc.alert.model.IAlertThresholdsService;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.varlib.model.alert.AcknowledgmentStatus;
import com.obmenix.varlib.model.alert.AlarmAcknowledgment;
import com.obmenix.varlib.model.alert.AlarmAcknowledgmentComment;
import com.obmenix.varlib.model.alert.Alert;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;

/**
 * The jobs of the alarm and alert models, run through the services as the client registers them: the
 * alerts loaded at the start and raised since, resolving, acknowledging, alerts by date and an alert's
 * clip; the alert actions, profiles and thresholds of an appliance.
 */
final class AlertJobs {

	private final SelfTestApp	app;
	private final IWorkbench	workbench	= PlatformUI.getWorkbench();
	/**
	 * Looked up once in the constructor, so dev-100 must already be in the device model when
	 * AlertJobs is built, and the cast fails if it is not a Bot.
	 */
	private final Bot			rackA;

	AlertJobs(SelfTestApp app) {
		this.app = app;
		rackA = (Bot) workbench.getService(IDeviceService.class).getDevice("dev-100");
	}

	void run() throws Exception {
		alarms();
		actions();
		profiles();
		thresholds();
	}

	private void alarms() throws Exception {
		IAlarmService alarms = workbench.getService(IAlarmService.class);
		IDeviceService devices = workbench.getService(IDeviceService.class);
		// Passes only when the three guids are present and alert-4 is absent; getAllAlerts is
		// called once for each of the two conditions.
		app.check("the unresolved alerts are loaded at the start", () -> guids(alarms.getAllAlerts()).containsAll(
				List.of("alert-1", "alert-2", "alert-3")) && !guids(alarms.getAllAlerts()).contains("alert-4"));
		// Compares identity: the adapter must return the very Device instance that the device
		// service holds.
		app.check("an alert adapts to the device it stands on", () -> Platform.getAdapterManager()
				.getAdapter(alarms.getAlert("dev-101", "alert-1"), Device.class) == devices.getDevice("dev-101"));

		// Concurrent collections, because the listener callbacks may come on a different thread
		// from the one that polls them.
		Map<String, Alert> added = new ConcurrentHashMap<String, Alert>();
		Set<String> removed = ConcurrentHashMap.newKeySet();
		IAlarmListener listener = new IAlarmListener() {
			@Override
			public void alarmAdded(Alert alarm) {
				added.put(alarm.getGuid(), alarm);
			}

			@Override
			public void alarmUpdated(Alert alarm) {
			}

			@Override
			public void alarmRemoved(Alert alarm) {
				removed.add(alarm.getGuid());
			}
		};
		alarms.addAlarmListener(listener);
		// The line printed asks for an alert on dev-100, and the check then waits, with a limit of
		// 20, for an added alert on that device.
		System.out.println("SELFTEST: SERVER raiseAlert dev-100");
		app.check("an alert raised on the server reaches the alarm listeners", () -> SelfTestApp.waitFor(
				() -> added.values().stream().anyMatch(alert -> alert.getDeviceId().equals("dev-100")), 20));

		// The resolve request goes to the host of dev-101's parent Bot, the appliance that holds
		// alert-1.
		alarms.resolveAlarm(alarms.getAlert("dev-101", "alert-1"), devices.getParentBot(devices.getDevice("dev-101")).getHost());
		// Both the removal event and the model must drop alert-1; the listener is removed only
		// afterwards, so a late event still reaches the removed set.
		app.check("a resolved alert leaves the model", () -> SelfTestApp.waitFor(() -> removed.contains("alert-1"), 20)
				&& !guids(alarms.getAllAlerts()).contains("alert-1"));
		alarms.removeAlarmListener(listener);

		Alert camera = alarms.getAlert("dev-102", "alert-2");
		Set<Object> created = ConcurrentHashMap.newKeySet();
		Set<Object> deleted = ConcurrentHashMap.newKeySet();
		IAlarmAcknowledgmentListener acknowledgmentListener = new IAlarmAcknowledgmentListener() {
			@Override
			public void acknowledgmentCreated(AlarmAcknowledgment<?> ack) {
				created.add(ack.getValue());
			}

			@Override
			public void acknowledgmentDeleted(AlarmAcknowledgment<?> ack) {
				deleted.add(ack.getValue());
			}
		};
		alarms.addAcknowledgmentEventListener(acknowledgmentListener);
		// The acknowledgment must succeed, its comment must appear both among the acknowledgments
		// and in the details count, and the created event must arrive; && stops at the first
		// condition that fails.
		app.check("an alert is acknowledged with a comment, and its details count the comment", () -> alarms
				.setAcknowledgmentStatus(List.of(camera), AcknowledgmentStatus.ACKNOWLEDGED, "On my way")
				&& values(alarms.getAcknowledgments(camera)).contains("On my way")
				&& alarms.getAlarmWithDetails(camera).getCommentCount() == 1
				&& SelfTestApp.waitFor(() -> created.contains("On my way"), 20));
		// The same status set again on the same alert must make the service return false.
		app.check("acknowledging it again is refused as a conflict",
				() -> !alarms.setAcknowledgmentStatus(List.of(camera), AcknowledgmentStatus.ACKNOWLEDGED, null));
		// Deletes every comment on the alert, so the zero count checked below holds whatever
		// comments it had before.
		for (AlarmAcknowledgment<?> acknowledgment : alarms.getAcknowledgments(camera)) {
			if (acknowledgment instanceof AlarmAcknowledgmentComment) {
				alarms.deleteComment((AlarmAcknowledgmentComment) acknowledgment, "dev-102");
			}
		}
		app.check("a deleted comment leaves the alert's acknowledgments", () -> SelfTestApp.waitFor(
				() -> deleted.contains("On my way"), 20) && !values(alarms.getAcknowledgments(camera)).contains("On my way")
				&& alarms.getAlarmWithDetails(camera).getCommentCount() == 0);
		alarms.removeAcknowledgmentEventListener(acknowledgmentListener);

		// alert-1, resolved above, must still be found, since the query by date covers resolved
		// alerts too; the period runs from a fixed start to now.
		app.check("alerts by date hold the resolved and unresolved ones of the period", () -> {
			List<String> found = guids(alarms.getAlarmsByDate(List.of("dev-101", "dev-102", "dev-201"), 1765650000000L,
					System.currentTimeMillis()));
			return found.containsAll(List.of("alert-1", "alert-2", "alert-3")) && !found.contains("alert-4");
		});

		// The check below reads these straight after retrieveAlarmClip returns, with no wait, so
		// the frames and clipComplete must already have arrived by then.
		List<byte[]> frames = new ArrayList<byte[]>();
		boolean[] complete = new boolean[1];
		alarms.retrieveAlarmClip("dev-102", "alert-2", "camera-dev-102", camera.getStartTimeInMillis(),
				new IAlarmClipListener() {
					@Override
					public void pictureReceived(long timestamp, byte[] picImage) {
						frames.add(picImage);
					}

					@Override
					public void signatureReceived(byte[] signature) {
					}

					@Override
					public void audioReceived(long timestamp, byte[] audioSample) {
					}

					@Override
					public void clipComplete() {
						complete[0] = true;
					}
				});
		// Exactly three frames, each starting with the JPEG start-of-image bytes FF D8; masking
		// with 0xff turns the signed bytes into 0 to 255 before they are compared.
		app.check("the seeded clip's JPEG frames arrive", () -> complete[0] && frames.size() == 3
				&& frames.stream().allMatch(frame -> (frame[0] & 0xff) == 0xff && (frame[1] & 0xff) == 0xd8));
	}

	private void actions() {
		IAlertActionsService actions = workbench.getService(IAlertActionsService.class);
		Set<NbAlertActionClass> classes = actions.getActionClasses();
		app.check("the action classes of the server and the appliances are listed", () -> ids(classes).containsAll(List.of(
				IAlertActionsService.EMAIL_ALERT_ACTION_ID, IAlertActionsService.SNMP_V1_ALERT_ACTION_ID,
				IAlertActionsService.SET_SWITCH_ALERT_ACTION_ID)));
		// get() throws when there is no e-mail class, which ends run outside any check.
		NbAlertActionClass email = classes.stream()
				.filter(each -> each.getId().equals(IAlertActionsService.EMAIL_ALERT_ACTION_ID)).findFirst().get();
		// Checks the naming both ways: the appliance's format list uses the display name, and
		// converting that name gives JPEG_IMAGE.
		app.check("the appliance's clip image formats are named as it shows them", () -> actions
				.getSupportedImageFormats(rackA, email).contains("JPEG Files")
				&& IAlertActionsService.JPEG_IMAGE.equals(actions.convertImageToBotzwareName("JPEG Files")));
		NbAlertAction action = new NbAlertAction(email);
		// The check after saving expects the stored id no longer to end in *, so the saved action
		// is found by label rather than by this id.
		action.setId("nbAlertAct_*");
		action.setLabel("Mail the night shift");
		actions.saveAlertActions(List.of(new Pair<Bot, NbAlertAction>(rackA, action)));
		NbAlertAction saved = find(actions.getActionsForBot(rackA, email), "Mail the night shift");
		app.check("a new e-mail action is saved on the appliance", () -> saved != null && !saved.getId().endsWith("*"));
		actions.removeAction(rackA, saved);
		app.check("the removed action is gone from the appliance",
				() -> find(actions.getActionsForBot(rackA, email), "Mail the night shift") == null);
	}

	private void profiles() {
		IAlertProfilesService profiles = workbench.getService(IAlertProfilesService.class);
		// Called only to load the profiles; its result is not used here.
		profiles.loadAndGetProfileMap();
		NbAlertProfile profile = new NbAlertProfile();
		profile.setId("nbAlertProfile_*");
		profile.setLabel("Night");
		profiles.saveProfile(rackA, profile);
		app.check("a new profile is saved on the appliance", () -> profiles.isSavedProfile(profile)
				&& find(profiles.loadAndGetProfileMap().get("dev-100"), "Night") != null);
		// Removes the cached copy found by label, not the object saved above.
		profiles.removeProfile(rackA, find(profiles.getCachedProfiles("dev-100"), "Night"));
		app.check("the removed profile is gone from the appliance",
				() -> find(profiles.loadAndGetProfileMap().get("dev-100"), "Night") == null);
	}

	private void thresholds() {
		IAlertThresholdsService thresholds = workbench.getService(IAlertThresholdsService.class);
		// No load call comes first, so these getters must already hold the classes loaded at
		// startup.
		app.check("the policy classes are loaded at the start", () -> ids(thresholds.getNumericPolicyClasses())
				.contains("nbPlcyCls_nbMaxValThresh") && ids(thresholds.getStatePolicyClasses()).contains("nbPlcyCls_nbStateMatchThresh"));
		// get() throws when rackA reports no dev-101-TEMP sensor, which ends run outside any
		// check.
		NbSensor sensor = thresholds.getSensors(rackA).stream().filter(each -> each.getGuid().equals("dev-101-TEMP"))
				.findFirst().get();
		NbPolicyClass max = thresholds.getNumericPolicyClasses().stream()
				.filter(each -> each.getId().equals("nbPlcyCls_nbMaxThresh")).findFirst().get();
		// The block returned is the one whose id the following checks and the delete use; null
		// fails the check.
		NbPolicyBlock block = thresholds.savePolicyBlock(new NbPolicyBlock(sensor, max, "Too hot"), rackA);
		// The new block must sit beside the existing nbPlcyBlk_101 on the same sensor, and the
		// delete check requires nbPlcyBlk_101 to still be there afterwards.
		app.check("a threshold saved on a sensor is held by the appliance", () -> block != null
				&& blocks(thresholds.getMonitoredSensors(rackA, "dev-101-TEMP", max)).containsAll(List.of(block.getId(), "nbPlcyBlk_101")));
		thresholds.deletePolicyBlock(block, rackA);
		app.check("the deleted threshold is gone from the appliance", () -> {
			List<String> left = blocks(thresholds.getMonitoredSensors(rackA, "dev-101-TEMP", max));
			return !left.contains(block.getId()) && left.contains("nbPlcyBlk_101");
		});
	}

	private static List<String> guids(Collection<Alert> alerts) {
		List<String> guids = new ArrayList<String>();
		alerts.forEach(alert -> guids.add(alert.getGuid()));
		return guids;
	}

	private static List<Object> values(Collection<AlarmAcknowledgment<?>> acknowledgments) {
		List<Object> values = new ArrayList<Object>();
		acknowledgments.forEach(acknowledgment -> values.add(acknowledgment.getValue()));
		return values;
	}

	private static List<String> ids(Collection<? extends Variable> variables) {
		List<String> ids = new ArrayList<String>();
		variables.forEach(variable -> ids.add(variable.getId()));
		return ids;
	}

	/**
	 * Flattens the block lists of every sensor into one list of block ids.
	 */
	private static List<String> blocks(Map<NbSensor, List<NbPolicyBlock>> monitored) {
		List<String> ids = new ArrayList<String>();
		monitored.values().forEach(blocks -> ids.addAll(ids(blocks)));
		return ids;
	}

	/**
	 * A null collection counts as empty; the result is the first variable whose label matches
	 * exactly, else null.
	 */
	private static <T extends Variable> T find(Collection<T> variables, String label) {
		for (T variable : variables == null ? List.<T> of() : variables) {
			if (label.equals(variable.getLabel())) {
				return variable;
			}
		}
		return null;
	}
}
