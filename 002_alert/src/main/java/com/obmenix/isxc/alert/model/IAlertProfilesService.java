package com.obmenix.isxc.alert.model;

import com.obmenix.isxc.services.IStartupService;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.netbotz.parser.variable.NbAlertProfile;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Interface for services that provide data and creations/modification methods regarding the alert profiles on devices.
 */
public interface IAlertProfilesService extends IStartupService {

	/**
	 * Checks to see if the profile name is unique.
	 * 
	 * @param bot
	 *            - the bot that the profile is defined on
	 * @param profileName
	 *            - name to check
	 * @return - true if name is unique, else false
	 */
	boolean isProfileNameUnique(Bot bot, String profileName);

	/**
	 * Gets a map of devices to the defined profiles. Map keys are the bot IDs and values are a set of profiles.
	 * 
	 * @return Map<String, Set<NbAlertProfile>>
	 */
	Map<String, Set<NbAlertProfile>> loadAndGetProfileMap();

	/**
	 * Returns a Set of all alert profiles defined on the Server.
	 * 
	 * @return - Set<NbAlertProfile> of profiles defined on the server/Lobby.
	 */
	Set<NbAlertProfile> getServerProfiles();

	/**
	 * Returns a Set of all alert profiles defined on the bot with the given ID.
	 * 
	 * @param botId
	 *            - id of the bot to get profiles for
	 * @return - the set of profiles for this bot.
	 */
	Set<NbAlertProfile> getCachedProfiles(String botId);

	/**
	 * When was the list of alert profiles for the given bot last loaded?
	 * 
	 * @param botId
	 *            - Bot ID to check last load time for
	 * @return - the last load time of the bot's profiles
	 */
	Long getLastLoadTime(String botId);

	/**
	 * Get the set of Bot IDs who have had profiles loaded.
	 * 
	 * @return - Set of IDs of devices whose profiles have been loaded
	 */
	Set<String> getBotIdsWithLoadedProfiles();

	/**
	 * Get a map of devices to alert profiles. Only get profiles for the devices specified in the collection parameter.
	 * 
	 * @param botList
	 *            - Device list [Bots] to gather profiles for
	 * @return Map<String, Set<NbAlertProfile>> of devices to profiles defined by the devices.
	 */
	Map<String, Set<NbAlertProfile>> loadAndGetProfileMap(Collection<Device> botList);

	/**
	 * Whether or not the profile has been saved in this session.
	 * 
	 * @param profile
	 *            - {@link NbAlertProfile} to check has been saved.
	 * @return - true if the profile was saved during this session, else false
	 */
	boolean isSavedProfile(NbAlertProfile profile);

	/**
	 * Saves the given {@link NbAlertProfile} to the bot. If the profile is saved successfully, the appropriate listeners
	 * are called if necessary and appropriate data updates occur.
	 * 
	 * @param bot
	 *            - the bot the profile is saving to
	 * @param profile
	 *            - the {@link NbAlertProfile} to be saved
	 */
	void saveProfile(Bot bot, NbAlertProfile profile);

	/**
	 * Saves the given {@link NbAlertProfile} to the bot. If the profile is saved successfully, the provided callback's
	 * profileSaved method is called. Otherwise the appropriate listeners are called if necessary and appropriate data
	 * updates occur.
	 * 
	 * @param profileBot
	 *            - the bot to save the alert profile to.
	 * @param profile
	 *            - the {@link NbAlertProfile} to save.
	 * @param callback
	 *            - the callback to communicate through.
	 */
	void saveProfile(Bot profileBot, NbAlertProfile profile, ISavedProfileCallback callback);

	/**
	 * Removes the given profile from the bot and updates the scheduler map accordingly.
	 * 
	 * @param actionDevice
	 *            - the bot having the profile removed.
	 * @param policyToDelete
	 *            - the profile to remove
	 */
	void removeProfile(Bot actionDevice, NbAlertProfile policyToDelete);
}
