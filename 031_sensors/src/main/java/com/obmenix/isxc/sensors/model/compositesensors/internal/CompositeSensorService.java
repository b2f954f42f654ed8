/*
 * Caches the server's composite sensor configurations by custom sensor id and passes changes to
 * the server. It loads after the sensor service: loadModel fetches the full list, then subscribes
 * to the event channel. After that each composite sensor event updates the map and calls the
 * listeners on the event's thread. Create, update and delete run a blocking request and log any
 * failure, and the map changes only through the event that follows. unloadModel unsubscribes and
 * empties the map.
 */
package com.obmenix.isxc.sensors.model.compositesensors.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import com.netbotz.event.EventChannel;
import com.netbotz.event.EventChannelListener;
import com.netbotz.model.customsensor.CompositeSensorConfiguration;
import com.netbotz.model.customsensor.CompositeSensorEvent;
import com.netbotz.model.customsensor.CompositeSensorType;
import com.netbotz.xfer.events.DeviceEvent;
import com.obmenix.isxc.sensors.model.compositesensors.ICompositeSensorListener;
import com.obmenix.isxc.sensors.model.compositesensors.ICompositeSensorService;
import com.obmenix.isxc.sensors.model.compositesensors.internal.requesters.CompositeSensorListRequester;
import com.obmenix.isxc.sensors.model.compositesensors.internal.requesters.CompositeSensorRequester;
import com.obmenix.isxc.sensors.model.sensors.ISensorService;
import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter.IFilter;
import com.obmenix.isxc.services.AbstractStartupService;

/**
 * Loads the server's composite sensors (by the id of their own sensor, in the server's order, new ones
 * last), sends the changes asked for to the server and applies the composite sensor events it answers
 * with.
 */
public class CompositeSensorService extends AbstractStartupService
		implements ICompositeSensorService, EventChannelListener {

	/**
	 * Insertion order is kept: a replaced entry keeps its place and a new id goes last. The
	 * synchronized wrapper lets event threads and callers share it.
	 */
	private final Map<String, CompositeSensorConfiguration>			configurations	= Collections.synchronizedMap(new LinkedHashMap<String, CompositeSensorConfiguration>());
	/**
	 * Copy-on-write lets listeners add or remove themselves during a callback without breaking the
	 * loop that is notifying them.
	 */
	private final CopyOnWriteArrayList<ICompositeSensorListener>	listeners		= new CopyOnWriteArrayList<ICompositeSensorListener>();

	@Override
	public String getTaskMessage() {
		return Messages.loadingCompositeSensors;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List<Class> loadAfter() {
		// The startup service runs this one only after the sensor service has loaded.
		return Collections.<Class> singletonList(ISensorService.class);
	}

	@Override
	public boolean loadModel() {
		CompositeSensorListRequester req = new CompositeSensorListRequester();
		req.run();
		// When the list request fails, nothing is cached and no subscription is made, so no event
		// touches an empty cache.
		if (!req.isSuccess()) {
			return false;
		}
		for (CompositeSensorConfiguration configuration : req.getResult()) {
			configurations.put(configuration.getCustomSensorId(), configuration);
		}
		// Subscribing after the map is filled means events only ever update a cache that holds the
		// full list.
		EventChannel.getInstance().subscribe(this);
		return true;
	}

	@Override
	public void unloadModel() {
		// Unsubscribing before clearing keeps a late event from putting entries back into the
		// emptied map.
		EventChannel.getInstance().unsubscribe(this);
		configurations.clear();
	}

	@Override
	public void addCompositeSensorListener(ICompositeSensorListener listener) {
		listeners.addIfAbsent(listener);
	}

	@Override
	public void removeCompositeSensorListener(ICompositeSensorListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void createCompositeSensor(Set<String> sensorIds, String label, CompositeSensorType type, IFilter filter,
			String unitsId, String groupId) {
		// The new configuration carries the filter's class path as its sensor type. The group id
		// goes only with this request.
		send(CompositeSensorRequester.CREATE,
				new CompositeSensorConfiguration(label, sensorIds, filter.getClassPath(), type, unitsId), groupId);
	}

	@Override
	public void updateCompositeSensor(CompositeSensorConfiguration configuration) {
		send(CompositeSensorRequester.UPDATE, configuration, null);
	}

	@Override
	public void deleteCompositeSensor(CompositeSensorConfiguration configuration) {
		send(CompositeSensorRequester.DELETE, configuration, null);
	}

	/**
	 * Runs on the caller's thread and blocks until the server answers. A failure is only logged,
	 * never thrown, and the cache is not touched here.
	 */
	private void send(String path, CompositeSensorConfiguration configuration, String groupId) {
		CompositeSensorRequester req = new CompositeSensorRequester(path, configuration, groupId);
		req.run();
		if (!req.isSuccess()) {
			LOGGER.logError("Composite sensor request failed: " + path, req.getProblem());
		}
	}

	@Override
	public Collection<CompositeSensorConfiguration> getCompositeSensors() {
		// Iterating a synchronized map's values needs its lock; the copy lets callers iterate
		// without it.
		synchronized (configurations) {
			return new ArrayList<CompositeSensorConfiguration>(configurations.values());
		}
	}

	@Override
	public String getCompositeTypeName(CompositeSensorType type) {
		// Every type other than AVERAGE is shown with the total label.
		return type == CompositeSensorType.AVERAGE ? Messages.average : Messages.total;
	}

	@Override
	public CompositeSensorConfiguration getConfigBySensorId(String sensorId) {
		return sensorId == null ? null : configurations.get(sensorId);
	}

	@Override
	public boolean isNameUnique(CompositeSensorConfiguration configuration, String label) {
		for (CompositeSensorConfiguration other : getCompositeSensors()) {
			// The configuration being renamed is skipped; with null nothing is skipped. For
			// example, " Rack Temp " clashes with "rack temp". The label must not be null, since
			// it is trimmed.
			if (!other.equals(configuration) && other.getLabel().trim().equalsIgnoreCase(label.trim())) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isSensorContainedInSensor(String sensorId, String containedSensorId) {
		// Each search starts with a fresh visited set.
		return contains(sensorId, containedSensorId, new HashSet<String>());
	}

	/**
	 * @param visited the composite sensors already searched, so that each is searched once
	 */
	private boolean contains(String sensorId, String containedSensorId, Set<String> visited) {
		// An id that is no composite sensor, such as a plain device sensor, contains nothing and
		// ends this branch.
		CompositeSensorConfiguration configuration = configurations.get(sensorId);
		// A composite sensor already searched returns false, which stops cycles and repeated work.
		// For example, if A holds B and C, and B holds C, a search from A visits C only once.
		if (configuration == null || !visited.add(sensorId)) {
			return false;
		}
		for (String member : configuration.getSensorIds()) {
			// A direct member match wins at once; otherwise the member is searched in turn.
			if (member.equals(containedSensorId) || contains(member, containedSensorId, visited)) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unused")
	private void handleEventChannel(CompositeSensorEvent event) {
		CompositeSensorConfiguration configuration = event.getConfiguration();
		String id = configuration.getCustomSensorId();
		// A removal drops the entry by custom sensor id and notifies listeners even if that id was
		// not cached.
		if (event.getEventType() == DeviceEvent.REMOVED) {
			configurations.remove(id);
			for (ICompositeSensorListener listener : listeners) {
				listener.compositeSensorRemoved(configuration);
			}
			return;
		}
		// put returns null only for an id not cached before. So the first event for an id counts
		// as a creation and any later one as an update, whatever type the event carries.
		boolean created = configurations.put(id, configuration) == null;
		for (ICompositeSensorListener listener : listeners) {
			if (created) {
				listener.compositeSensorCreated(configuration);
			} else {
				listener.compositeSensorUpdated(configuration);
			}
		}
	}
}
