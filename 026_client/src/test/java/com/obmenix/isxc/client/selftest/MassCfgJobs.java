/*
 * Drives the mass configuration service through one fixed sequence where each step feeds the next.
 * It finds the configurable devices and reads the setting groups of the first appliance. It then
 * copies those settings with the DNS entry replaced, saves and renames that copy, applies it to
 * the second appliance, reads that appliance's differences and deletes the saved copy. Two
 * observers are registered only around the read and the apply, and they record into concurrent
 * maps what the service reports, which the checks poll through SelfTestApp.waitFor. Every step
 * goes through app.check, so a failing step is counted while the later ones still run.
 */
package com.obmenix.isxc.client.selftest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.ui.PlatformUI;

import com.netbotz.util.Pair;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.fileTransferClient.FileTransferStatus;
import com.obmenix.isxc.massconfig.MassCfgDisparity;
import com.obmenix.isxc.massconfig.MassCfgObserver;
import com.obmenix.isxc.massconfig.MassCfgProgress;
import com.obmenix.isxc.massconfig.MassCfgResult;
import com.obmenix.isxc.massconfig.MassCfgRetrievalObserver;
import com.obmenix.isxc.massconfig.model.IMassCfgService;
import com.obmenix.isxc.massconfig.settings.MassCfgId;
import com.obmenix.isxc.massconfig.settings.MassCfgSetting;
import com.obmenix.isxc.massconfig.settings.MassCfgSettingGroup;
import com.obmenix.varlib.model.devices.Device;

/**
 * The mass configuration jobs, through the service the program loads: read an appliance's
 * configuration, save it with a changed setting under a name, rename it, apply it to the other
 * appliance and follow it to its result, see that appliance's differences, remove it.
 */
final class MassCfgJobs {

	/**
	 * Written into the network.dns setting before saving; the differences check later expects this
	 * same string as the second appliance's real-time value, which ties the apply step to the
	 * difference step.
	 */
	static final String	DNS	= "10.0.0.53";

	private MassCfgJobs() {
	}

	/**
	 * Called from SelfTestApp's scenario switch on the UI thread, which waitFor needs; an
	 * exception escaping here is caught there and recorded as a failed scenario.
	 */
	static void run(SelfTestApp app) throws Exception {
		IMassCfgService service = PlatformUI.getWorkbench().getService(IMassCfgService.class);
		IDeviceService deviceService = PlatformUI.getWorkbench().getService(IDeviceService.class);
		Device rackA = deviceService.getDevice("dev-100");
		Device rackB = deviceService.getDevice("dev-200");
		// Filled by getConfigurableDevices as an output argument; the check needs both a true
		// return and exactly the two appliances as keys, so an extra or a missing device fails it.
		Map<Device, Pair<Long, Boolean>> configurable = new HashMap<Device, Pair<Long, Boolean>>();
		app.check("the appliances are the configurable devices", () -> service.getConfigurableDevices(configurable)
				&& configurable.keySet().equals(Set.of(rackA, rackB)));

		// Concurrent so observer callbacks can write while waitFor reads on the UI thread; only
		// the latest status per device is kept.
		Map<Device, FileTransferStatus> retrieved = new ConcurrentHashMap<Device, FileTransferStatus>();
		MassCfgRetrievalObserver retrieval = (device, status, progress) -> retrieved.put(device, status);
		service.addMassCfgObserver(retrieval);
		Set<MassCfgSettingGroup> groups = new LinkedHashSet<MassCfgSettingGroup>();
		// The read must return true and yield exactly two groups, and then the observer has up to
		// ten seconds to report COMPLETE for the first appliance; the observer is removed right
		// after, so later retrievals are not recorded.
		app.check("reading an appliance's configuration gives its settings, its retrieval followed", () -> service
				.readConfiguration(null, List.of(rackA), true, groups) && groups.size() == 2
				&& SelfTestApp.waitFor(() -> retrieved.get(rackA) == FileTransferStatus.COMPLETE, 10));
		service.removeMassCfgObserver(retrieval);

		// Copies every setting of every group in iteration order, replacing only one whose ids
		// contain network.dns with a new setting holding DNS, so the saved configuration differs
		// from the first appliance in that single value.
		List<MassCfgSetting> settings = new ArrayList<MassCfgSetting>();
		for (MassCfgSettingGroup group : groups) {
			for (MassCfgSetting setting : group.getSettings()) {
				boolean dns = setting.getIds().contains(new MassCfgId("network.dns"));
				settings.add(dns ? new MassCfgSetting(setting.getIds(), DNS) : setting);
			}
		}
		// Runs before the named save, so the later list of names can hold exactly one entry.
		app.check("a configuration without a name is refused", () -> !service.saveConfiguration("", settings));
		// Save, rename and list share one check: the list must equal exactly the new name, so a
		// leftover old name or a refused rename fails it.
		app.check("a configuration saved under a name and renamed is held under its new name", () -> {
			List<String> names = new ArrayList<String>();
			return service.saveConfiguration("Rack baseline", settings)
					&& service.renameConfiguration("Rack baseline", "Rack standard")
					&& service.getSavedConfigurations(names) && names.equals(List.of("Rack standard"));
		});

		Map<Device, MassCfgResult> told = new ConcurrentHashMap<Device, MassCfgResult>();
		// One-element array so the lambda can keep the latest progress, since a captured local
		// must be effectively final.
		MassCfgProgress[] last = new MassCfgProgress[1];
		MassCfgObserver observer = (device, result, progress) -> {
			told.put(device, result);
			last[0] = progress;
		};
		service.addMassCfgObserver(observer);
		// With one target device the progress must read one done of one total, both in the last
		// callback and from getProgress, and getResults must hold only the second appliance as
		// SUCCEEDED.
		app.check("a configuration applied to the other appliance is followed to its result", () -> {
			Map<Device, MassCfgResult> results = new HashMap<Device, MassCfgResult>();
			return service.applyConfiguration(List.of(rackB), settings)
					&& SelfTestApp.waitFor(() -> told.get(rackB) == MassCfgResult.SUCCEEDED, 10)
					&& last[0].getDone() == 1 && last[0].getTotal() == 1 && service.getProgress().getDone() == 1
					&& service.getResults(results) && results.equals(Map.of(rackB, MassCfgResult.SUCCEEDED));
		});
		service.removeMassCfgObserver(observer);

		Map<MassCfgId, MassCfgDisparity> differences = new HashMap<MassCfgId, MassCfgDisparity>();
		// Read once outside the check and kept in read; the check then needs exactly one
		// difference, keyed network.dns, whose real-time value equals DNS.
		boolean read = service.getDifferences(rackB.getId(), differences);
		app.check("the appliance's differences show the changed setting", () -> read && differences.size() == 1
				&& DNS.equals(differences.get(new MassCfgId("network.dns")).getRealTimeValue()));
		// The list must be empty after deleting the renamed configuration, so the check also fails
		// if any other configuration is still saved.
		app.check("a removed configuration is no longer saved", () -> {
			List<String> names = new ArrayList<String>();
			return service.deleteConfiguration("Rack standard") && service.getSavedConfigurations(names)
					&& names.isEmpty();
		});
	}
}
