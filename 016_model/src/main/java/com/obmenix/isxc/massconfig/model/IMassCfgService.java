package com.obmenix.isxc.massconfig.model;

import com.obmenix.isxc.massconfig.MassCfgDisparity;
import com.obmenix.isxc.massconfig.MassCfgObserver;
import com.obmenix.isxc.massconfig.MassCfgProgress;
import com.obmenix.isxc.massconfig.MassCfgResult;
import com.obmenix.isxc.massconfig.MassCfgRetrievalObserver;
import com.obmenix.isxc.massconfig.settings.MassCfgId;
import com.obmenix.isxc.massconfig.settings.MassCfgSetting;
import com.obmenix.isxc.massconfig.settings.MassCfgSettingGroup;
import com.obmenix.varlib.model.devices.Device;
import com.netbotz.util.Pair;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each call blocks until its request finishes and returns false when it could not be started.
 * [Output] parameters are only added to, never cleared, so callers must pass empty collections to
 * get just the new entries. The add and remove observer methods are overloaded on observer type,
 * so a bare null argument does not compile without a cast.
 */
public interface IMassCfgService
{
	/*
	 * Enumeration for the type of mass configurations to be executed/retrieved/deleted
	 */
	public enum MassConfigType
	{
		/**
		 * Constants are compared by ordinal, so adding or reordering values changes ordinal() and
		 * compareTo() for any code that stores or sorts them.
		 */
		CONFIG_INI,
		USER_CONFIG
	}
	
	/********************************************************************************************************************************************************
	***							Configuration Commands
	********************************************************************************************************************************************************/
	/**
	 * Reads the configuration of the devices and stores it as the passed in saved configuration's name.
	 * If the name is null or empty, then the configuration is temporary and should be overwritten at the next call.
	 * The requester is blocking so this will return only when all devices have finished (or aborted)
	 * 
	 * @param savedCfgName	The name of the permanent saved configuration to read into. If this is null or empty, then it is temporary
	 * @param devices		The devices that are being read.
	 * @param cfgDevs4		To test if the devices have configuration that is > 4.* - true will test using help instead of save command on File System devices
	 * @param settings		[Output] The setting groups that were read back. Added to the set.
	 * @return				True if running, false if failed to start.
	 */
	public abstract boolean readConfiguration(String savedCfgName, Collection<Device> devices, boolean cfgDevs4, Set<MassCfgSettingGroup> settings);
	
	/**
	 * This command populates the cfgStruct values of the device widget with the values of the saved database configuration
	 * The requester is blocking so this will return only when all devices have finished (or aborted)
	 * 
	 * @param device		The device to get the values for
	 * @return				True if running, false if failed to start.
	 */
	public abstract boolean loadConfiguration (Device device);
	
	/**
	 * Applies the passed in settings to the devices. Applying a new configuration temporarily saves the current one as ini.
	 * The requester is blocking so this will return only when all devices have finished (or aborted)
	 * 
	 * @param devices		The devices that are being configured.
	 * @param settings		The settings to be set to the devices
	 * @return				True if running, false if failed to start.
	 */
	public abstract boolean applyConfiguration(Collection<Device> devices, Collection<MassCfgSetting> settings);
	
	/**
	 * Applies the passed in cli commands to the devices.
	 * The requester is blocking so this will return only when all devices have finished (or aborted)
	 * 
	 * @param devices		The devices that are changing configuration.
	 * @param userCommands	The commands to apply to the devices.
	 * @return				True if running, false if failed to start.
	 */
	public abstract boolean applyUserConfiguration(Collection<Device> devices, List<String> userCommands);
	
	/**
	 * Save the input settings as config name instead of as temp.
	 * When saving the permanent config use the value settings rather than the permanent database settings.
	 * This is because the value settings may have different settings than the last applied (and saved system settings.)
	 * Note: if the cfgName already exists, this will overwrite it
	 * 
	 * @param cfgName		The name of the saved configuration.
	 * @param settings		The settings to be saved
	 * @return				True if running, false if failed to start.
	 */
	public abstract boolean saveConfiguration(String cfgName, Collection<MassCfgSetting> settings);
	
	/**
	 * Deletes the named config
	 * 
	 * @param cfgName		The name of the saved configuration to delete.
	 * @return				True if running, false if failed to start.
	 */
	public abstract boolean deleteConfiguration(String cfgName);
		
	/**
	 * Renames the named config
	 * The requester is blocking so this will return only when all devices have finished (or aborted)
	 * @param oldName		The name currently belonging to the configuration
	 * @param newName		The name that the configuration will be renamed to
	 * @return				True if running, false if failed to start.
	 */
	public abstract boolean renameConfiguration(String oldName, String newName);

	
	
	/********************************************************************************************************************************************************
	***							Retrieval Commands
	********************************************************************************************************************************************************/
	/**
	 * For each named config, it is added to the passed in list
	 * The requester is blocking so this will return only when all the configuration list has been retrieved.
	 * @param configs		[Output] The list of saved configurations the db has. Added to the list.
	 * @return				True if running, false if failed to start.
	 */
	public abstract boolean getSavedConfigurations(List<String> configs);
		
	/**
	 * For each device that is configurable, add to the list of configurable devices.
	 * The requester is blocking so this will return only when all the devices have been retrieved.
	 * @param devices		[Output] The list of configurable devices. Added.
	 * @return				True if running, false if failed to start.
	 */
	public abstract boolean getConfigurableDevices(Map<Device, Pair<Long, Boolean>> devices);
		
	/**
	 * For each device that is configurable and supports CLI user mass configuration, add to the list of configurable devices.
	 * The requester is blocking so this will return only when all the devices have been retrieved.
	 * @param devices		[Output] The list of configurable devices. Added.
	 * @return				True if running, false if failed to start.
	 */
	public abstract boolean getConfigurable6XDevices(Map<Device, Pair<Long, Boolean>> devices);
			
	/**
	 * For each device passed in, check to see if it can be configured.
	 * Then, it is a configurable device, and added to the list.
	 * The requester is blocking so this will return only when all the devices have been retrieved.
	 * 
	 * @param allDevices		The list of devices all devices to test
	 * @param configDevices	[Output] The list of configurable devices (we are adding to this).
	 * @return				True if running, false if failed to start
	 */
	public abstract boolean getConfigurableDevices(Set<Device> allDevices, Map<Device, Pair<Long, Boolean>> configDevices);
	
	/**
	 * The list of results of the last configuration that happened for all devices that were included in it.
	 * The requester is blocking.
	 * 
	 * @param results		[Output] The list of devices and their results.
	 * @return				True if running, false if failed to start.
	 */
	public abstract boolean getResults(Map<Device, MassCfgResult> results);
	
	/**
	 * The list of differences between the real-time (last Temp or Perm config applied) and permanent configurations
	 * @param deviceId		[Input] The id of the device to get the differences of.
	 * @param differences	[Output] The list of changes between the current real-time configuration and the one being compared.
	 * @return				True if running, false if failed to start.
	 */
	public abstract boolean getDifferences(String deviceId, Map<MassCfgId, MassCfgDisparity> differences);
	
	/**
	 * Return the progress of the most recent configuration or null if server was unable to determine progress
	 * The requester is blocking so this will return only when all the devices have been retrieved.
	 * @return	[Output] The progress of the most recent configuration operation.
	 */
	public abstract MassCfgProgress getProgress();
	
	
	/********************************************************************************************************************************************************
	***							Add and Remove Observers
	********************************************************************************************************************************************************/
	/**
	 * Adds the given observer to the list of observers.  Observers can receive updates about device list adds, removes, or updates.
	 * @param observer		the new observer to add
	 * @return				true if the observer was successfully added
	 */
	public boolean addMassCfgObserver(MassCfgObserver observer);
	
	/**
	 * Removes the given observer from the list of observers.  Observers can receive updates about device list adds, removes, or updates.
	 * @param observer		the observer to remove
	 * @return				true if the observer was successfully removed
	 */
	public boolean removeMassCfgObserver(MassCfgObserver observer);
	
	/**
	 * Adds the given retrieval observer to the list of observers.  Observers can receive updates about the progress of retrieving files from the devices
	 * @param observer		the new observer to add
	 * @return				true if the observer was successfully added
	 */
	public boolean addMassCfgObserver(MassCfgRetrievalObserver observer);
	
	/**
	 * Removes the given retrieval observer from the list of observers.  Observers can receive updates about the progress of retrieving files from the devices
	 * @param observer		the observer to remove
	 * @return				true if the observer was successfully removed
	 */
	public boolean removeMassCfgObserver(MassCfgRetrievalObserver observer);
}
