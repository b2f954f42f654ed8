/*
 * Connects the mass-configuration interface to server requests. Each command or retrieval method
 * takes the host from the shared server connection, turns Device objects into id strings, builds a
 * fresh requester, calls its run() directly and then reads isSuccess(), turning any
 * RuntimeException into false (or null for progress). Replies keyed by device id are mapped back
 * to Device objects through the device service, and ids it cannot resolve are dropped. The service
 * also listens on the event channel and forwards result and retrieval events to registered
 * observers, but only for devices the user may configure. loadModel must run first, because it
 * sets the device service.
 */
package com.obmenix.isxc.massconfig.model.internal;

import com.obmenix.isxc.device.model.device.IDeviceHelperService;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.fileTransferClient.FileTransferStatus;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.massconfig.MassCfgDisparity;
import com.obmenix.isxc.massconfig.MassCfgObserver;
import com.obmenix.isxc.massconfig.MassCfgProgress;
import com.obmenix.isxc.massconfig.MassCfgResult;
import com.obmenix.isxc.massconfig.MassCfgResultEvent;
import com.obmenix.isxc.massconfig.MassCfgRetrievalEvent;
import com.obmenix.isxc.massconfig.MassCfgRetrievalObserver;
import com.obmenix.isxc.massconfig.model.IMassCfgService;
import com.obmenix.isxc.massconfig.model.internal.requesters.ApplyCfgRequester;
import com.obmenix.isxc.massconfig.model.internal.requesters.ApplyUserCfgRequester;
import com.obmenix.isxc.massconfig.model.internal.requesters.DeleteCfgRequester;
import com.obmenix.isxc.massconfig.model.internal.requesters.GetCfgDevicesRequester;
import com.obmenix.isxc.massconfig.model.internal.requesters.GetCfgDifferencesRequester;
import com.obmenix.isxc.massconfig.model.internal.requesters.GetSavedCfgNamesRequester;
import com.obmenix.isxc.massconfig.model.internal.requesters.LoadCfgRequester;
import com.obmenix.isxc.massconfig.model.internal.requesters.ReadCfgRequester;
import com.obmenix.isxc.massconfig.model.internal.requesters.ReadProgressRequester;
import com.obmenix.isxc.massconfig.model.internal.requesters.ReadResultsRequester;
import com.obmenix.isxc.massconfig.model.internal.requesters.RenameCfgRequester;
import com.obmenix.isxc.massconfig.model.internal.requesters.SaveCfgRequester;
import com.obmenix.isxc.massconfig.settings.MassCfgId;
import com.obmenix.isxc.massconfig.settings.MassCfgSetting;
import com.obmenix.isxc.massconfig.settings.MassCfgSettingGroup;
import com.obmenix.isxc.services.AbstractStartupService;
import com.obmenix.isxc.services.IStartupService;
import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.security.Permission;
import com.netbotz.event.EventChannel;
import com.netbotz.event.EventChannelListener;
import com.netbotz.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.ui.PlatformUI;

/**
 * Between calls it keeps only the two observer lists and the device service reference; no request
 * or reply is cached.
 */
public class MassCfgService extends AbstractStartupService implements IMassCfgService, EventChannelListener
{
	private static final String EMPTY_STRING = "";
	
	/**
	 * Copy-on-write lists let notifyObservers iterate a snapshot, so an observer may add or remove
	 * itself during a callback without a ConcurrentModificationException; add appends every time,
	 * so registering the same observer twice makes it notified twice.
	 */
	private final List<MassCfgObserver> massCfgObservers = new CopyOnWriteArrayList<MassCfgObserver>();
	private final List<MassCfgRetrievalObserver> retrievalObservers = new CopyOnWriteArrayList<MassCfgRetrievalObserver>();
	
	/**
	 * Null until loadModel sets it from the model dependencies; any earlier call that uses it
	 * throws NullPointerException, which the methods catching RuntimeException turn into false.
	 */
	private IDeviceService deviceService;
	
	/**
	 * Device ids are sent in the iteration order of the given collection; a null collection or a
	 * failure obtaining the host ends in the catch below.
	 */
	@Override
	public boolean applyConfiguration(Collection<Device> devices, Collection<MassCfgSetting> settings)
	{
		try
		{
			Host host = ServerConnectionData.getInstance().getHost(); 
			List<String> deviceIds = new ArrayList<> ();
			for (Device device: devices)
			{
				deviceIds.add(device.getId());
			}
			ApplyCfgRequester req = new ApplyCfgRequester (host, deviceIds, settings);
			req.run();
			return req.isSuccess();
		}
		catch(RuntimeException e)
		{
			// The exception is discarded, so the caller sees a failed start and a thrown error the
			// same way.
			return false;
		}
	}
	
	/**
	 * Unlike the other commands, this one catches every Exception rather than only
	 * RuntimeException.
	 */
	@Override
	public boolean applyUserConfiguration(Collection<Device> devices, List<String> commands)
	{
		try
		{
			Host host = ServerConnectionData.getInstance().getHost(); 
			List<String> deviceIds = new ArrayList<> ();
			for (Device device: devices)
			{
				deviceIds.add(device.getId());
			}
			
			ApplyUserCfgRequester req = new ApplyUserCfgRequester(host, deviceIds, commands);
			req.run();
			return req.isSuccess();
		}
		catch(Exception e)
		{
			return false;
		}
	}

	/**
	 * Names are appended only after a successful request, so on failure the caller's list is left
	 * untouched; entries already in the list are kept.
	 */
	@Override
	public boolean getSavedConfigurations(List<String> results)
	{
		try
		{
			Host host = ServerConnectionData.getInstance().getHost();
			GetSavedCfgNamesRequester req = new GetSavedCfgNamesRequester (host);
			req.run();
			
			if (!req.isSuccess())
			{
				return false;
			}
					
			results.addAll(req.getSavedCfgs());
			return true;
		}
		catch(RuntimeException e)
		{
			return false;
		}
	}
	
	@Override
	public boolean loadConfiguration (Device device)
	{
		try
		{
			Host host = ServerConnectionData.getInstance().getHost();
			LoadCfgRequester req = new LoadCfgRequester(host, device.getId());
			req.run();
			return req.isSuccess();
		}
		catch(RuntimeException e)
		{
			return false;
		}
	}

	/**
	 * cfgName is passed to the requester unchanged, including null or empty, and settings reach
	 * the caller's set only after a successful request.
	 */
	@Override
	public boolean readConfiguration (String cfgName, Collection<Device> devices, boolean cfg4, Set<MassCfgSettingGroup> results)
	{
		try
		{
			Host host = ServerConnectionData.getInstance().getHost(); 
			List<String> deviceIds = new ArrayList<> ();
			for (Device device: devices)
			{
				deviceIds.add(device.getId());
			}
			ReadCfgRequester req = new ReadCfgRequester (host, cfgName, deviceIds, cfg4);
			req.run();
			
			if (!req.isSuccess())
			{
				return false;
			}

			results.addAll(req.getSettings());
			return true;
		}
		catch(RuntimeException e)
		{
			return false;
		}
	}

	@Override
	public boolean saveConfiguration (String cfgName, Collection<MassCfgSetting> settings)
	{
		try
		{
			Host host = ServerConnectionData.getInstance().getHost();
			SaveCfgRequester req = new SaveCfgRequester (host, cfgName, settings);
			req.run();
			return req.isSuccess();
		}
		catch(RuntimeException e)
		{
			return false;
		}
	}

	@Override
	public boolean deleteConfiguration(String cfgName)
	{
		try
		{
			Host host = ServerConnectionData.getInstance().getHost();
			DeleteCfgRequester req = new DeleteCfgRequester (host, cfgName);
			req.run();
			return req.isSuccess();
		}
		catch(RuntimeException e)
		{
			return false;
		}
	}

	@Override
	public boolean renameConfiguration(String oldName, String newName)
	{
		try
		{
			Host host = ServerConnectionData.getInstance().getHost();
			RenameCfgRequester req = new RenameCfgRequester(host, oldName, newName);
			req.run();
			return req.isSuccess();
		}
		catch(RuntimeException e)
		{
			return false;
		}
	}
	
	
	
	/**
	 * Starts from the devices the user holds PERM_BOT_CONFIG for; if there are none it returns
	 * true without any request and leaves the map unchanged. The LinkedHashSet keeps the device
	 * order and sends each id once. Each id in the reply is resolved and kept only if it is also
	 * in the permission set, e.g. permitted A and B with a reply of A and C puts only A.
	 */
	@Override
	public boolean getConfigurableDevices(Map<Device, Pair<Long, Boolean>> devices)
	{
		try
		{
			Host host = ServerConnectionData.getInstance ().getHost();
						
			Collection <Device> allDevices = deviceService.getAllDevicesWithPerm (Permission.PERM_BOT_CONFIG);
			if (allDevices.isEmpty())
			{
				return true;
			}
			
			Set<String> ids = new LinkedHashSet<> (allDevices.size());
			for (Device device: allDevices)
			{
				ids.add (device.getId ());
			}
			
			GetCfgDevicesRequester req = new GetCfgDevicesRequester (host, ids);
			req.run();

			if (!req.isSuccess())
			{
				return false;
			}
			
			// Fetched again after the request, so the filter uses the permissions as they stand
			// when the reply is processed.
			Set<Device> devicesWithPermissions = getDevicesWithPermissions();
			for (Entry<String, Pair<Long, Boolean>> entry: req.getConfigableDevices().entrySet())
			{
				Device device = deviceService.getDevice(entry.getKey());
				
				if (device != null && devicesWithPermissions.contains(device))
				{
					devices.put(device, entry.getValue());
				}
			}
			return true;
		}
		catch(RuntimeException e)
		{
			return false;
		}
	}
	
	/**
	 * Same permission-filtered flow as getConfigurableDevices, with a further check that each
	 * device supports CLI user mass configuration.
	 */
	@Override
	public boolean getConfigurable6XDevices(Map<Device, Pair<Long, Boolean>> devices)
	{
		try
		{
			Host host = ServerConnectionData.getInstance().getHost();
			Collection <Device> allDevices = deviceService.getAllDevicesWithPerm(Permission.PERM_BOT_CONFIG);
			if (allDevices.isEmpty())
			{
				return true;
			}
			Set<String> ids = new LinkedHashSet<> (allDevices.size());
			for (Device device: allDevices)
			{
				ids.add(device.getId());
			}
			
			GetCfgDevicesRequester req = new GetCfgDevicesRequester (host, ids);
			req.run();

			if (!req.isSuccess())
			{
				return false;
			}
			
			final Set<Device> devicesWithPermissions = this.getDevicesWithPermissions();
			for (Entry<String, Pair<Long, Boolean>> entry: req.getConfigableDevices().entrySet())
			{
				final Device device = deviceService.getDevice(entry.getKey());
				
				if (device != null && devicesWithPermissions.contains(device))
				{
					// Looked up from the workbench for each matching device; if this throws, the
					// catch returns false but entries already put stay in the caller's map.
					final IDeviceHelperService devHelperService = (IDeviceHelperService)PlatformUI.getWorkbench().getService(IDeviceHelperService.class);

					if (devHelperService.isCliUserMassCfgSupported(device))
					{
						devices.put(device, entry.getValue());
					}
				}
			}
			return true;
		}
		catch (RuntimeException e)
		{
			return false;
		}
	}
	
	
	/**
	 * Copies into a HashSet so the contains checks in the loops above are hash lookups, whatever
	 * collection the device service returns.
	 */
	private Set<Device> getDevicesWithPermissions()
	{
		Set<Device> deviceSet = new HashSet<> ();
		deviceSet.addAll(deviceService.getAllDevicesWithPerm(Permission.PERM_BOT_CONFIG));
		return deviceSet;
	}
	
	/**
	 * Unlike the one-argument form, this applies no permission filter and has no early return, so
	 * an empty set still sends a request with no ids.
	 */
	@Override
	public boolean getConfigurableDevices(Set<Device> allDevices, Map<Device, Pair<Long, Boolean>> configDevices)
	{
		try
		{
			Host host = ServerConnectionData.getInstance().getHost();
			List<String> ids = new ArrayList<> ();
			for (Device device: allDevices)
			{
				ids.add(device.getId());
			}
			
			GetCfgDevicesRequester req = new GetCfgDevicesRequester (host, ids);
			req.run();
			
			if (!req.isSuccess())
			{
				return false;
			}
			
			
			for (Entry<String, Pair<Long, Boolean>> entry: req.getConfigableDevices().entrySet())
			{				
				Device deviceByID = deviceService.getDevice(entry.getKey());								
				if (deviceByID != null)
				{
					configDevices.put(deviceByID, entry.getValue());
				}
			}
			return true;
		}
		catch(RuntimeException e)
		{
			return false;
		}
	}
	
	/**
	 * Differences are copied whenever the reply holds any, even if the request did not succeed,
	 * and the return value reflects only isSuccess(). Entries already in the caller's map with the
	 * same id are overwritten.
	 */
	@Override
	public boolean getDifferences(String deviceId, Map<MassCfgId, MassCfgDisparity> differences)
	{
		try
		{
			Host host = ServerConnectionData.getInstance().getHost();
			GetCfgDifferencesRequester diffReq = new GetCfgDifferencesRequester (host, deviceId);
			diffReq.run();

			if (diffReq.getDiffs() != null && !diffReq.getDiffs().isEmpty())
			{
				for (Entry<MassCfgId, MassCfgDisparity> entry: diffReq.getDiffs ().entrySet ())
				{
					MassCfgId id = entry.getKey();
					differences.put(id, entry.getValue());					
				}

			}
			return diffReq.isSuccess();
		}
		catch (RuntimeException e)
		{
			return false;
		}
	}
	
	/**
	 * The requester fills the local response map passed to it; results for ids the device service
	 * cannot resolve are dropped.
	 */
	@Override
	public boolean getResults(Map<Device, MassCfgResult> results)
	{
		Map<String, MassCfgResult> response = new HashMap<> ();
		
		try
		{
			Host host = ServerConnectionData.getInstance().getHost();
			ReadResultsRequester req = new ReadResultsRequester (host, response);
			req.run();
			
			if (!req.isSuccess())
			{
				return false;
			}
			for (Entry<String, MassCfgResult> entry: response.entrySet())
			{
				Device device = deviceService.getDevice(entry.getKey());
				
				if (device != null)
				{
					results.put(device, entry.getValue());
				}
			}
			return true;
		}
		catch(RuntimeException e)
		{
			return false;
		}
	}
	
	/**
	 * Returns null both when the request fails and when an exception is thrown, so the caller
	 * cannot tell the two apart.
	 */
	@Override
	public MassCfgProgress getProgress()
	{
		try
		{
			Host host = ServerConnectionData.getInstance().getHost();

			ReadProgressRequester req = new ReadProgressRequester (host);
			req.run();
			
			if (!req.isSuccess())
			{
				return null;
			}
			
			return req.getProgress();
		}
		catch(RuntimeException e)
		{
			return null;
		}
	}
	
	@Override
	public boolean addMassCfgObserver (MassCfgObserver observer)
	{
		// Always true for a list add, even when the observer is already registered.
		return massCfgObservers.add(observer);
	}
	
	@Override
	public boolean removeMassCfgObserver (MassCfgObserver observer)
	{
		// Removes only the first matching entry and returns false if the observer was never added.
		return massCfgObservers.remove(observer);
	}
	
	@Override
	public boolean addMassCfgObserver(MassCfgRetrievalObserver observer)
	{
		return retrievalObservers.add(observer);
	}
	
	@Override
	public boolean removeMassCfgObserver(MassCfgRetrievalObserver observer)
	{
		return retrievalObservers.remove(observer);
	}
	
	/**
	 * Calls observers in registration order; a RuntimeException from one is swallowed so the
	 * remaining observers are still called. Being public, it can be called directly without the
	 * permission check applied in handleEventChannel.
	 */
	public void notifyObservers(Device device, MassCfgResult result, MassCfgProgress progress)
	{
		for (MassCfgObserver observer: massCfgObservers)
		{
			try
			{
				observer.massCfgUpdate(device, result, progress);
			}
			catch (RuntimeException e)
			{
				//do nothing
			}
		}
	}
	
	/**
	 * Same swallowing rule as the result notifier, applied to the retrieval observers.
	 */
	public void notifyObservers(Device device, FileTransferStatus status, float progress)
	{
		for (MassCfgRetrievalObserver observer: retrievalObservers)
		{
			try
			{
				observer.massCfgRetrievalUpdate(device, status, progress);
			}
			catch (RuntimeException e)
			{
				//do nothing
			}
		}
	}

	/**
	 * Fetches the permitted devices for each event and forwards the event only if its device is
	 * among them; other events are silently ignored.
	 */
	private void handleEventChannel(MassCfgResultEvent event)
	{
		if (deviceService.getAllDevicesWithPerm (Permission.PERM_BOT_CONFIG).contains(event.getDevice()))
		{
			notifyObservers(event.getDevice(), event.getResult(), event.getProgress());
		}
	}

	private void handleEventChannel(MassCfgRetrievalEvent event)
	{
		if (deviceService.getAllDevicesWithPerm(Permission.PERM_BOT_CONFIG).contains(event.getDevice()))
		{
			notifyObservers(event.getDevice(), event.getTransferStatus(), event.getProgress());
		}
	}
	
	/**
	 * deviceService is assigned before subscribing, so an event that arrives as soon as the
	 * subscription exists already has the service the handlers need. Always reports success.
	 */
	@Override
	public boolean loadModel()
	{
		Map<Class<IStartupService>, IStartupService> services = getModelDependencies();
		deviceService = (IDeviceService)services.get(IDeviceService.class);
		
		EventChannel.getInstance().subscribe (this, true);
		
		return true;
	}

	/**
	 * Names IDeviceService as the only dependency; loadModel reads that service from
	 * getModelDependencies.
	 */
	@Override
	public List<Class> loadAfter()
	{
		List<Class> list = new ArrayList<Class> ();
		list.add(IDeviceService.class);
		return list;
	}
	
	/**
	 * Stops event delivery only; registered observers and the device service reference are kept.
	 */
	@Override
	public void unloadModel()
	{
		EventChannel.getInstance().unsubscribe (this);
	}

	@Override
	public String getTaskMessage()
	{
		return EMPTY_STRING;
	}
}
