/*
 * Keeps a per-bot cache of alert profiles and reads, writes and deletes them through mass-config
 * requests sent to the server connection. Every request goes through runRequester, which wraps it,
 * records it as pending and raises a counter. feedbackReceived updates the cache from each reply
 * and lowers the counter when the reply's source was pending. The load methods poll that counter
 * with bounded sleeps, so they return once tracked replies are in or the wait runs out. loadModel
 * must run first, because it creates the maps and resolves the device service that every other
 * method relies on.
 */
package com.obmenix.isxc.alert.model.internal;

import com.obmenix.isxc.alert.model.IAlertProfilesService;
import com.obmenix.isxc.alert.model.ISavedProfileCallback;
import com.obmenix.isxc.alert.model.Messages;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.services.AbstractStartupService;
import com.obmenix.isxc.services.IStartupService;
import com.obmenix.isxc.services.RequesterFailureException;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.netbotz.parser.variable.NbAlertProfile;
import com.netbotz.parser.variable.Variable;
import com.netbotz.request.AlertProfileRequester;
import com.netbotz.request.AlertProfileWriteRequester;
import com.netbotz.request.DeleteRequester;
import com.netbotz.request.IFeedbackListener;
import com.netbotz.request.MassConfigRequester;
import com.netbotz.request.MassConfigSetRequester;
import com.netbotz.request.MassConfigWriteRequester;
import com.netbotz.request.NBCRequester;
import com.netbotz.request.Requester;
import com.netbotz.xfer.settings.MassConfigDataContainer;
import com.netbotz.xfer.settings.MassConfigPayload;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class AlertProfilesModel extends AbstractStartupService implements IFeedbackListener, IAlertProfilesService {
	/**
	 * Request group set on every profile read and passed into each mass-config container.
	 */
	public static final String NBC_CONFIG_PROFILE = "nbc.config.profile";
	/**
	 * Bot id to that bot's profiles. A bot whose last read returned no profiles has no entry, so
	 * lookups for it give null.
	 */
	private Map<String, Set<NbAlertProfile>> profileMap;
	/**
	 * Bot id to the System.currentTimeMillis value at the end of its last bulk load.
	 */
	private Map<String, Long> botProfilesLastLoaded;
	/**
	 * Number of tracked requests still waiting for feedback; the wait loops stop polling once it
	 * reaches zero.
	 */
	private final AtomicInteger loadingModelData = new AtomicInteger(0);
	/**
	 * Requesters that count toward loadingModelData, so feedback from any other source leaves the
	 * counter alone.
	 */
	private final Set<Object> pendingRequests = Collections.synchronizedSet(new HashSet<Object>());
	private IDeviceService deviceMap;
	/**
	 * Last non-empty profile set read for the server; it is the same set instance stored in
	 * profileMap.
	 */
	private final AtomicReference<Set<NbAlertProfile>> serverProfilesRef = new AtomicReference<Set<NbAlertProfile>>(new HashSet<NbAlertProfile>());
	private final AtomicReference<ISavedProfileCallback> callbackRef = new AtomicReference<ISavedProfileCallback>();
	/**
	 * True only between a callback-style save and its first write feedback, so each such save
	 * fires the callback at most once.
	 */
	private final AtomicBoolean returningLastProfile = new AtomicBoolean(false);

	@Override
	public String getTaskMessage() {
		return Messages.loadingProfiles;
	}

	@Override
	public boolean loadModel() {
		boolean result = true;
		// The maps must exist before the server read below, since feedbackReceived writes into
		// profileMap.
		profileMap = new ConcurrentHashMap<String, Set<NbAlertProfile>>();
		botProfilesLastLoaded = new ConcurrentHashMap<String, Long>();
		Map<Class<IStartupService>, IStartupService> modelDependencies = getModelDependencies();
		// Available here because loadAfter makes the device service start first.
		deviceMap = (IDeviceService) modelDependencies.get(IDeviceService.class);
		try {
			getServerProfilesWithResult(); // sets the serverProfilesRef via feedbackReceived
		} catch (RequesterFailureException rfe) {
			result = false;
		}
		return result;
	}

	@Override
	public List<Class> loadAfter() {
		List<Class> classList = new ArrayList<Class>();
		classList.add(IDeviceService.class);
		return classList;
	}

	@Override
	public void unloadModel() {
	}

	@Override
	public Set<NbAlertProfile> getCachedProfiles(String botId) {
		return profileMap.get(botId);
	}

	public Long getLastLoadTime(String botId){
		return botProfilesLastLoaded.get(botId);
	}

	@Override
	public Set<String> getBotIdsWithLoadedProfiles() {
		return profileMap.keySet();
	}

	/**
	 * Reading resets tracking, so replies to requests started earlier no longer count toward the
	 * wait.
	 */
	public Map<String, Set<NbAlertProfile>> loadAndGetProfileMap(Collection<Device> devices){
		pendingRequests.clear();
		loadingModelData.set(0);
		Set<Bot> bots = new HashSet<Bot>();
		for(Device dev : devices){
			if(dev instanceof Bot){
				bots.add((Bot) dev);
			}
		}
		int requestCount = 0;
		for (Bot bot : bots) {
			AlertProfileRequester requester = new AlertProfileRequester(bot.getHost());
			requester.setRequestGroup(NBC_CONFIG_PROFILE);
			++requestCount;
			runRequester(bot, requester);
		}

		int count = 0;
		// The wait allows one second per bot, e.g. three bots give at most three seconds before
		// returning whatever has arrived.
		while (loadingModelData.get() != 0 && count < requestCount) {
			try {
				count++;
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}

		// record last load time for bot IDs
		for (Bot bot : bots) {
			// Stamped after the wait whether or not that bot's reply came back.
			botProfilesLastLoaded.put(bot.getId(), System.currentTimeMillis());
		}
		return profileMap;
	}

	@Override
	public Map<String, Set<NbAlertProfile>> loadAndGetProfileMap() {
		return loadAndGetProfileMap(deviceMap.getDeviceMap().values());
	}

	@Override
	public Set<NbAlertProfile> getServerProfiles() {
		try {
			getServerProfilesWithResult();
		} catch (RequesterFailureException rfe) {
			// This is intentional. If it fails, this method can just return whatever the cached server profiles are.
		}
		return serverProfilesRef.get();
	}

	private Set<NbAlertProfile> getServerProfilesWithResult() throws RequesterFailureException {
		pendingRequests.clear();
		loadingModelData.set(0);
		Device server = deviceMap.getServer();
		// When the server is not a Bot no request is sent, the counter stays zero and the cached
		// set is returned at once.
		if (server instanceof Bot) { 
			AlertProfileRequester requester = new AlertProfileRequester(((Bot) server).getHost());
			requester.setRequestGroup(NBC_CONFIG_PROFILE);
			boolean requesterResult = runRequester((Bot) server, requester);
			if (!requesterResult) {
				throw new RequesterFailureException("AlertProfileRequester", requester.getURLReturnCode());
			}
		}

		// wait for requester to be completed
		int count = 0;
		// Bounded to ten 500 ms sleeps, about five seconds.
		while (loadingModelData.get() != 0 && count < 10) {
			try {
				count++;
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		}

		return serverProfilesRef.get();
	}

	private boolean runRequester(Bot bot, Requester requester){
		boolean result = false;
		MassConfigPayload configPayload;
		MassConfigDataContainer dataContainer = null;
		String massConfigString = "";

		// Only these two requester kinds are wrapped and sent; any other kind returns false
		// without being tracked.
		if(requester instanceof MassConfigSetRequester){
			dataContainer = new MassConfigDataContainer(bot.getHost(),
					(MassConfigSetRequester)requester, null, NBC_CONFIG_PROFILE);
			massConfigString = "getMassConfigSettings";
		} else if (requester instanceof MassConfigWriteRequester){
			dataContainer = new MassConfigDataContainer(bot.getHost(),
					(MassConfigWriteRequester)requester, null, NBC_CONFIG_PROFILE);
			massConfigString = "doMassConfig";
		}

		if (dataContainer != null){
			dataContainer.setRequestStatus((short) 1);
			dataContainer.setBotId(bot.getId());
			dataContainer.setPodId(bot.getId());
			
			configPayload = new MassConfigPayload(dataContainer);
			MassConfigRequester massConfigRequester = new MassConfigRequester(
					ServerConnectionData.getInstance().getHost(), configPayload, massConfigString, this);
	
			// Registered and counted before run so the feedback for this requester can find it and
			// lower the counter.
			pendingRequests.add(massConfigRequester);
			loadingModelData.incrementAndGet();
			massConfigRequester.run();
			// The result reflects this call; the cache changes only in feedbackReceived.
			result = massConfigRequester.isSuccess();
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void feedbackReceived(NBCRequester source, Object event) {
		if (event instanceof MassConfigDataContainer){
			MassConfigSetRequester setRequester = ((MassConfigDataContainer)event).getReadRequester();
			if (setRequester instanceof AlertProfileRequester){
				AlertProfileRequester profileRequester = (AlertProfileRequester) setRequester;
				// The existing set is reused and cleared in place, so callers already holding it,
				// including serverProfilesRef, see the new contents.
				Set<NbAlertProfile> profiles = profileMap.get(profileRequester.getHost().getBotId());
				if (profiles == null){
					profiles = new HashSet<NbAlertProfile>();
				}
				profiles.clear();
				for (Variable variable : (Set<Variable>)profileRequester.getVariableSet()){
					if (variable instanceof NbAlertProfile){
						profiles.add((NbAlertProfile)variable);
					}
				}
				// An empty read removes the bot's entry and leaves serverProfilesRef at its
				// previous value.
				if (profiles.isEmpty()){
					profileMap.remove(profileRequester.getHost().getBotId());
				}
				else{
					profileMap.put(profileRequester.getHost().getBotId(), profiles);
					if(profileRequester.getHost().getBotId().equals(deviceMap.getServer().getId())) {
						serverProfilesRef.set(profiles);
					}
				}
			}
			else if (((MassConfigDataContainer)event).getWriteRequester() instanceof AlertProfileWriteRequester){
				AlertProfileWriteRequester writeReq = (AlertProfileWriteRequester) ((MassConfigDataContainer)event)
						.getWriteRequester();
				if(writeReq.isSuccess()){
					Set<NbAlertProfile> profiles = profileMap.get(writeReq.getHost().getBotId());
					NbAlertProfile oldProfile = null;
					if(profiles == null){
						profiles = new HashSet<NbAlertProfile>();
						profileMap.put(writeReq.getHost().getBotId(), profiles);
					}
					if(profiles != null){
						Iterator<NbAlertProfile> nbAlertProfileIter = profiles.iterator();
						NbAlertProfile profile;
	
						while (nbAlertProfileIter.hasNext()) {
							profile = nbAlertProfileIter.next();
							// A profile with the same ID is replaced. An unmatched one is added.
							// A new entry is made if the bot has none yet.
							if (profile.getId().equals(writeReq.getAlertProfile().getId())) {
								oldProfile = profile;
								break;
							}
						}
						// If it is an existing profile, remove & replace
						if (oldProfile != null){
							profiles.remove(oldProfile);
						}
						profiles.add(writeReq.getAlertProfile());
						ISavedProfileCallback callback = callbackRef.get();
						if(callback != null && returningLastProfile.get()){
							// The reported id comes from the write results, not from the profile
							// object.
							callback.profileSaved(writeReq.getVariableWriteResults().getVariableId());
							returningLastProfile.set(false);
						}
					}
				} else {
					// A failed write clears the flag, so a later successful write does not fire a
					// callback meant for this one.
					returningLastProfile.set(false);
				}
			}
		}
		// Only the first feedback from a tracked source lowers the counter, so it cannot go below
		// zero from repeats.
		if (pendingRequests.remove(source)) {
			loadingModelData.decrementAndGet();
		}
	}

	@Override
	public void saveProfile(Bot bot, NbAlertProfile alertProfile) {
		AlertProfileWriteRequester saveProfileRequester = new AlertProfileWriteRequester(bot.getHost(), alertProfile);
		runRequester(bot, saveProfileRequester);
	}

	@Override
	public void saveProfile(Bot bot, NbAlertProfile alertProfile, ISavedProfileCallback callback) {
		// Set before the request runs so the feedback handler sees this callback and flag.
		callbackRef.set(callback);
		returningLastProfile.set(true);
		AlertProfileWriteRequester saveProfileRequester = new AlertProfileWriteRequester(bot.getHost(), alertProfile);
		runRequester(bot, saveProfileRequester);
	}

	@Override
	public void removeProfile(Bot bot, NbAlertProfile alertProfile) {
		DeleteRequester requester = new DeleteRequester(bot.getHost(), alertProfile);
		runRequester(bot, requester);
		// The cached copy is dropped whatever the request's outcome.
		Set<NbAlertProfile> alertProfiles = profileMap.get(bot.getId());
		if (alertProfiles != null) {
			alertProfiles.remove(alertProfile);
		}
	}

	@Override
	public boolean isSavedProfile(NbAlertProfile alertProfile){
		boolean isInMap = false;
		for (String botId : profileMap.keySet()) {
			for(NbAlertProfile profile : profileMap.get(botId)){
				if(profile.equals(alertProfile)){
					isInMap = true;
					// This break only leaves the inner loop; the outer loop keeps scanning, but
					// the result stays true.
					break;
				}
			}
		}
		return isInMap;
	}

	@Override
	public boolean isProfileNameUnique(Bot bot, String alertProfileName){
		boolean isInMap = true;
		Set<NbAlertProfile> botProfiles = profileMap.get(bot.getId());
		// bots without any loaded profiles have no entry in the map
		if (botProfiles == null) {
			return isInMap;
		}
		for(NbAlertProfile profile : botProfiles){
			// Comparison is exact and case-sensitive on the display label; profiles on other bots
			// are not checked.
			if(profile.getDisplayLabel().equals(alertProfileName)){
				isInMap = false;
				break;
			}
		}
		return isInMap;
	}
}
