package com.obmenix.isxc.customproperties.model.internal.services;

import com.obmenix.isxc.customproperties.model.internal.Messages;
import com.obmenix.isxc.customproperties.model.internal.requesters.CreateBulkCustomPropertyRequester;
import com.obmenix.isxc.customproperties.model.internal.requesters.CreateCustomPropertyKeyRequester;
import com.obmenix.isxc.customproperties.model.internal.requesters.CreateCustomPropertyRequester;
import com.obmenix.isxc.customproperties.model.internal.requesters.DeleteCustomPropertyBulkRequester;
import com.obmenix.isxc.customproperties.model.internal.requesters.DeleteCustomPropertyKeyRequester;
import com.obmenix.isxc.customproperties.model.internal.requesters.GetAllCustomPropertyKeyRequester;
import com.obmenix.isxc.customproperties.model.internal.requesters.GetAllCustomPropertyRequester;
import com.obmenix.isxc.customproperties.model.internal.requesters.UpdateBulkCustomPropertyRequester;
import com.obmenix.isxc.customproperties.model.internal.requesters.UpdateCustomPropertyKeyRequester;
import com.obmenix.isxc.customproperties.model.internal.requesters.UpdateCustomPropertyRequester;
import com.obmenix.isxc.customproperties.model.listeners.ICustomPropertyKeyListener;
import com.obmenix.isxc.customproperties.model.listeners.ICustomPropertyListener;
import com.obmenix.isxc.customproperties.model.services.ICustomPropertyService;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.login.model.AboutRequester;
import com.obmenix.isxc.services.AbstractStartupService;
import com.netbotz.event.EventChannel;
import com.netbotz.event.EventChannelListener;
import com.netbotz.model.customprops.CustomProperty;
import com.netbotz.model.customprops.CustomPropertyKey;
import com.netbotz.xfer.events.CustomPropertyEvent;
import com.netbotz.xfer.events.CustomPropertyKeyEvent;
import com.netbotz.xfer.events.ServerEvent;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.ListenerList;

/**
 * 
 * Initialization class for the custom properties that are created on the server.
 * 
 */
public class CustomPropertyService extends AbstractStartupService implements ICustomPropertyService, EventChannelListener {

	/** The key listeners. */
	private final ListenerList keyListeners = new ListenerList();
	
	/** The property listeners. */
	private final ListenerList propertyListeners = new ListenerList();
	
	/** The custom property key map. */
	private Map<String, CustomPropertyKey> customPropertyKeyMap = new ConcurrentHashMap<String, CustomPropertyKey>();
	
	/** The custom property map. */
	private Map<String, Map<String, CustomProperty>> customPropertyMap = new ConcurrentHashMap<String, Map<String, CustomProperty>>();
	
	/** The mac address. */
	private String macAddress;
	
	/**
	 * Gets the task message.
	 * 
	 * @return the task message
	 */
	public String getTaskMessage() {
		return Messages.loadingCustomProperties;
	}
	
	/**
	 * Load model.
	 * 
	 * @return true, if successful
	 */
	public boolean loadModel() {
		// Stays true only if keys, properties and the about request all succeed. Keys load first,
		// then properties, then the server's mac address.
		boolean result = false;
		GetAllCustomPropertyKeyRequester requester = new GetAllCustomPropertyKeyRequester(ServerConnectionData.getInstance().getHost());
		requester.run();
		
		if (requester.isSuccess()) {
			List<CustomPropertyKey> customPropertyKeys = requester.getCustomPropertiesKeys();
			if (customPropertyKeys != null) {
				for (CustomPropertyKey customPropertyKey : customPropertyKeys) {
					// Both maps are keyed by String.valueOf of the numeric id, and every lookup
					// must use that same form.
					customPropertyKeyMap.put(String.valueOf(customPropertyKey.getId()), customPropertyKey);
				}
			}
			
			
			GetAllCustomPropertyRequester allRequester = new GetAllCustomPropertyRequester(ServerConnectionData.getInstance().getHost());
			allRequester.run();
			
			if (allRequester.isSuccess()) {
				List<CustomProperty> customProperties = allRequester.getCustomProperties();
				if (customProperties != null) {
					for (CustomProperty customProperty : customProperties) {
						addCustomPropertyToModel(customProperty);
					}
				}
				AboutRequester aboutRequester = new AboutRequester(ServerConnectionData.getInstance().getHost());
				aboutRequester.run();
				if(aboutRequester.isSuccess()) {
					macAddress = aboutRequester.getServerVersion().getMacAddress();
					result = true;
				}
				// Subscription happens once the property load succeeds, even if the about request
				// failed and this returns false. If either earlier request fails, there is no
				// subscription and no live updates.
				EventChannel.getInstance().subscribe(this);
			}
		}
				
		return result;
	}
	
	/**
	 * Adds the custom property to model.
	 * 
	 * @param customProperty
	 *            the custom property
	 */
	private void addCustomPropertyToModel(CustomProperty customProperty) {
		// Two-level model: associated variable id, then key id as a string. A later property with
		// the same pair replaces the earlier one.
		if (customPropertyMap.get(customProperty.getAssociatedVarId()) == null) {
			customPropertyMap.put(customProperty.getAssociatedVarId(), new ConcurrentHashMap<String, CustomProperty>());
		}
		customPropertyMap.get(customProperty.getAssociatedVarId()).put(String.valueOf(customProperty.getCustomPropertyKeyId()), customProperty);
	}
	
	
	/**
	 * Update custom property in model.
	 * 
	 * @param customProperty
	 *            the custom property
	 */
	private void updateCustomPropertyInModel(CustomProperty customProperty) {
		// A property whose variable has no inner map yet is ignored here, so an update never
		// creates a new entry.
		if (customPropertyMap.get(customProperty.getAssociatedVarId()) != null) {
			customPropertyMap.get(customProperty.getAssociatedVarId()).put(String.valueOf(customProperty.getCustomPropertyKeyId()), customProperty);
		}
	}
	
	/**
	 * Unload model.
	 */
	public void unloadModel() {
		// Unsubscribing comes before clearing so the channel stops delivering events into maps
		// that are about to be set to null.
		EventChannel.getInstance().unsubscribe(this);
		customPropertyMap.clear();
		// After this, getCustomPropertyKeys is the only getter that checks for the nulled maps.
		customPropertyMap = null;
		customPropertyKeyMap.clear();
		customPropertyKeyMap = null;
	}
	

	/** 
	 * Adds a custom property key listener
	 * 
	 * @param listener Listener to add
	 * 
	 * @see com.obmenix.isxc.customproperties.model.services.ICustomPropertyService#addCustomPropertyKeyListener(com.obmenix.isxc.customproperties.model.listeners.ICustomPropertyKeyListener)
	 */
	public void addCustomPropertyKeyListener(ICustomPropertyKeyListener listener) {
		keyListeners.add(listener);
	}

	/** 
	 * Removes a custom property key listener
	 * 
	 * @param listener Listener to remove
	 * 
	 * @see com.obmenix.isxc.customproperties.model.services.ICustomPropertyService#removeCustomPropertyKeyListener(com.obmenix.isxc.customproperties.model.listeners.ICustomPropertyKeyListener)
	 */
	public void removeCustomPropertyKeyListener(ICustomPropertyKeyListener listener) {
		keyListeners.remove(listener);
	}

	/** Gets a custom property
	 * 
	 * @param id id of the associated variable
	 * @param customPropertyId id of the custom property key
	 * 
	 * @see com.obmenix.isxc.customproperties.model.services.ICustomPropertyService#getCustomProperty(java.lang.String, java.lang.String)
	 */
	public CustomProperty getCustomProperty(String id, String customPropertyId) {
		CustomProperty result = null;
		if (customPropertyMap.get(id) != null) {
			result = customPropertyMap.get(id).get(customPropertyId);
		}
		return result;
	}

	/** Gets a collection of custom propeties
	 * 
	 * @param id id of the associated variable
	 * 
	 * @return A collection of custom properties
	 * 
	 * @see com.obmenix.isxc.customproperties.model.services.ICustomPropertyService#getCustomProperties(java.lang.String)
	 */
	public Collection<CustomProperty> getCustomProperties(String id) {
		Collection<CustomProperty> result = null;
		if (customPropertyMap.get(id) != null) {
			// Returns the live values view of the inner map, which follows later events. Returns
			// null, not an empty collection, for a variable with no properties.
			result = customPropertyMap.get(id).values();
		}
		return result;
	}

	/** Adds a custom property
	 * 
	 * @param customProperty to add
	 * 
	 * @see com.obmenix.isxc.customproperties.model.services.ICustomPropertyService#addCustomProperty(com.netbotz.model.customprops.CustomProperty)
	 */
	public void addCustomProperty(CustomProperty customProperty) {
		// Only sends the request. The local maps change when the server's CREATE event comes back
		// through the event channel.
		CreateCustomPropertyRequester requester = new CreateCustomPropertyRequester(ServerConnectionData.getInstance().getHost(), customProperty );
		requester.run();
	}

	/** Gets a collection of a custom property keys
	 * 
	 * @return Return collection of custom property keys
	 * 
	 * @see com.obmenix.isxc.customproperties.model.services.ICustomPropertyService#getCustomPropertyKeys()
	 */
	public Collection<CustomPropertyKey> getCustomPropertyKeys() {
		if (customPropertyKeyMap != null) {
			// Live view of the key map, not a copy.
			return customPropertyKeyMap.values();
		}
		// Reached only after unloadModel has set the key map to null.
		return Collections.EMPTY_SET;
	}

	/** Gets a custom property key
	 * 
	 * @param id the id of the key
	 * 
	 * @return A custom property key
	 * 
	 * @see com.obmenix.isxc.customproperties.model.services.ICustomPropertyService#getCustomPropertyKey(java.lang.String)
	 */
	public CustomPropertyKey getCustomPropertyKey(String id) {
		return customPropertyKeyMap.get(id);
	}

	/** Adds a custom property key
	 * 
	 * @param key to add
	 * 
	 * @return The key
	 * @see com.obmenix.isxc.customproperties.model.services.ICustomPropertyService#addCustomPropertyKey(java.lang.String)
	 */
	public CustomPropertyKey addCustomPropertyKey(String key) {
		CustomPropertyKey customKey = new CustomPropertyKey();
		customKey.setPropertyName(key);
		CreateCustomPropertyKeyRequester requester = new CreateCustomPropertyKeyRequester(ServerConnectionData.getInstance().getHost(), customKey);
		requester.run();
		// Whatever the requester holds after the run. The key is added to the local map only by
		// the CREATE key event.
		return requester.getCustomPropertyKey();
	}

	/** Updates a custom property key
	 * 
	 * @param customPropertyKey to update
	 * 
	 * @see com.obmenix.isxc.customproperties.model.services.ICustomPropertyService#updateCustomPropertyKey(com.netbotz.model.customprops.CustomPropertyKey)
	 */
	public void updateCustomPropertyKey(CustomPropertyKey customPropertyKey) {
		// The local key is renamed only when the UPDATE key event arrives.
		UpdateCustomPropertyKeyRequester requester = new UpdateCustomPropertyKeyRequester(ServerConnectionData.getInstance().getHost(), customPropertyKey);
		requester.run();
	}
	
	/** Removes a custom property key
	 * 
	 * @param key to remove
	 * 
	 * @see com.obmenix.isxc.customproperties.model.services.ICustomPropertyService#removeCustomPropertyKey(com.netbotz.model.customprops.CustomPropertyKey)
	 */
	public void removeCustomPropertyKey(CustomPropertyKey key) {
		// The local key map changes only on the DELETE key event.
		DeleteCustomPropertyKeyRequester requester = new DeleteCustomPropertyKeyRequester(ServerConnectionData.getInstance().getHost(), key);
		requester.run();
	}
	
	/** Checks whether the trailing digits of the column id are the given key id
	 * 
	 * @param keyId id of the key
	 * 
	 * @param columnId id of the column
	 * 
	 * @return True if it is a custom property key, false otherwise
	 * 
	 * @see com.obmenix.isxc.customproperties.model.services.ICustomPropertyService#isCustomPropertyKey(int, java.lang.String)
	 */
	public boolean isCustomPropertyKey(int keyId, String columnId) {
		// The whole run of trailing digits is compared. For example, "col12" matches keyId 12 but
		// not keyId 2, and a non-digit last character gives false.
		int start = columnId.length();
		while (start > 0 && Character.isDigit(columnId.charAt(start - 1))) {
			start--;
		}
		String trailingDigits = columnId.substring(start);
		try {
			int columnKeyId = Integer.parseInt(trailingDigits);
			return (keyId == columnKeyId);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** Handles event from the event channel.
	 * 
	 * @param event to handle
	 * 
	 * @see com.netbotz.event.EventChannelListener#event(com.netbotz.xfer.events.ServerEvent)
	 */
	public void event(ServerEvent event) {
		// Every other event type is ignored.
		if (event instanceof CustomPropertyEvent) {
			handleEventChannel((CustomPropertyEvent)event);
		} else if (event instanceof CustomPropertyKeyEvent) {
			handleEventChannel((CustomPropertyKeyEvent)event);
		}
		
	}
	
	/** Handle event channel
	 * 
	 * @param event to handle
	 */
	private void handleEventChannel(CustomPropertyEvent event) {
		if (event.getEventType().equals(ServerEvent.EventType.CREATE)) {
			List<CustomProperty> customProperties = event.getCustomProperties();
			// The model is updated before listeners are notified, so listeners reading the getters
			// see the new state.
			for (CustomProperty customProperty : customProperties) {
				addCustomPropertyToModel(customProperty);
			}
			// getListeners returns an array snapshot, so listeners may add or remove themselves
			// during notification. The instanceof check is there because the array holds plain
			// Objects.
			Object[] listeners = propertyListeners.getListeners();
			for (Object listener : listeners) {
				if (listener instanceof ICustomPropertyListener) {
					((ICustomPropertyListener)listener).customPropertiesAdded(customProperties);
				}
			}
		} else if (event.getEventType().equals(ServerEvent.EventType.DELETE)) {
			List<CustomProperty> customProperties = event.getCustomProperties();
			for (CustomProperty customProperty : customProperties) {
				// Requires an inner map for the property's variable to exist already. The entry is
				// removed by the same key-id string used when adding.
				customPropertyMap.get(customProperty.getAssociatedVarId()).remove(String.valueOf(customProperty.getCustomPropertyKeyId()));
			}
			
			Object[] listeners = propertyListeners.getListeners();
			for (Object listener : listeners) {
				if (listener instanceof ICustomPropertyListener) {
					((ICustomPropertyListener)listener).customPropertiesRemoved(customProperties);
				}
			}
		} else if (event.getEventType().equals(ServerEvent.EventType.UPDATE)) {
			// Properties for unknown variables are skipped by updateCustomPropertyInModel, but
			// listeners still receive the whole list.
			List<CustomProperty> customProperties = event.getCustomProperties();
			for (CustomProperty customProperty : customProperties) {
				updateCustomPropertyInModel(customProperty);
			}
			
			Object[] listeners = propertyListeners.getListeners();
			for (Object listener : listeners) {
				if (listener instanceof ICustomPropertyListener) {
					((ICustomPropertyListener)listener).customPropertiesUpdated(customProperties);
				}
			}
		}
	}

	/** Handle event channel
	 * 
	 * @param event to handle
	 */
	private void handleEventChannel(CustomPropertyKeyEvent event) {
		if (event.getEventType().equals(ServerEvent.EventType.CREATE)) {
			CustomPropertyKey customPropertyKey = event.getCustomPropertyKey();
			// A CREATE for an id already present replaces the stored key object.
			customPropertyKeyMap.put(String.valueOf(customPropertyKey.getId()), customPropertyKey);
			Object[] listeners = keyListeners.getListeners();
			for (Object listener : listeners) {
				if (listener instanceof ICustomPropertyKeyListener) {
					((ICustomPropertyKeyListener)listener).keyAdded(customPropertyKey);
				}
			}
		} else if (event.getEventType().equals(ServerEvent.EventType.DELETE)) {
			CustomPropertyKey customPropertyKey = event.getCustomPropertyKey();
			// Only the key map changes. Properties that use this key stay in the property map.
			customPropertyKeyMap.remove(String.valueOf(customPropertyKey.getId()));
			Object[] listeners = keyListeners.getListeners();
			for (Object listener : listeners) {
				if (listener instanceof ICustomPropertyKeyListener) {
					((ICustomPropertyKeyListener)listener).keyRemoved(customPropertyKey);
				}
			}
		} else if (event.getEventType().equals(ServerEvent.EventType.UPDATE)) {
			CustomPropertyKey customPropertyKey = event.getCustomPropertyKey();
			// Requires the key to be in the map already.
			CustomPropertyKey existingKey = customPropertyKeyMap.get(String.valueOf(customPropertyKey.getId()));
			// Renames the stored object in place, so holders of that reference see the new name.
			// Listeners are passed the event's key object, not the stored one.
			existingKey.setPropertyName(customPropertyKey.getPropertyName());
			Object[] listeners = keyListeners.getListeners();
			for (Object listener : listeners) {
				if (listener instanceof ICustomPropertyKeyListener) {
					((ICustomPropertyKeyListener)listener).keyChanged(customPropertyKey);
				}
			}
		}
	}

	/** Add a custom property
	 * 
	 * @param customPropertyKey of the property
	 * @param ids of the property
	 * @param value of the property
	 * 
	 * @see com.obmenix.isxc.customproperties.model.services.ICustomPropertyService#addCustomProperty(com.netbotz.model.customprops.CustomPropertyKey, java.util.List, java.lang.String)
	 */
	public void addCustomProperty(CustomPropertyKey customPropertyKey, List<String> ids, String value) {
		// Sends one request applying the same key and value to every id in the list. The local
		// model changes only through the resulting CREATE event.
		CreateBulkCustomPropertyRequester requester = new CreateBulkCustomPropertyRequester(ServerConnectionData.getInstance().getHost(), 
				customPropertyKey, ids, value);
		requester.run();
		
	}

	/** Add a custom property listener
	 * 
	 * @param listener to add
	 * 
	 * @see com.obmenix.isxc.customproperties.model.services.ICustomPropertyService#addCustomPropertyListener(com.obmenix.isxc.customproperties.model.listeners.ICustomPropertyListener)
	 */
	public void addCustomPropertyListener(ICustomPropertyListener listener) {
		propertyListeners.add(listener);
	}

	/** Remove a custom property listener
	 * 
	 * @param listener to remove
	 * 
	 * @see com.obmenix.isxc.customproperties.model.services.ICustomPropertyService#removeCustomPropertyListener(com.obmenix.isxc.customproperties.model.listeners.ICustomPropertyListener)
	 */
	public void removeCustomPropertyListener(ICustomPropertyListener listener) {
		propertyListeners.remove(listener);
	}

	/** Remove custom properties
	 * 
	 * @param properties to remove
	 * 
	 * @see com.obmenix.isxc.customproperties.model.services.ICustomPropertyService#removeCustomProperties(java.util.List)
	 */
	public void removeCustomProperties(List<CustomProperty> properties) {
		// The local model changes only through the resulting DELETE event.
		DeleteCustomPropertyBulkRequester requester = new DeleteCustomPropertyBulkRequester(ServerConnectionData.getInstance().getHost(), properties);
		requester.run();		
	}

	/** Update custom property
	 * 
	 * @param customProperty to update
	 * 
	 * @see com.obmenix.isxc.customproperties.model.services.ICustomPropertyService#updateCustomProperty(com.netbotz.model.customprops.CustomProperty)
	 */
	public void updateCustomProperty(CustomProperty customProperty) {
		// The local model changes only through the resulting UPDATE event.
		UpdateCustomPropertyRequester requester = new UpdateCustomPropertyRequester(ServerConnectionData.getInstance().getHost(), customProperty);
		requester.run();
	}

	/** Get the servers mac address
	 * @return String representing the mac address
	 *  
	 * @see com.obmenix.isxc.customproperties.model.services.ICustomPropertyService#getServerMacAddress()
	 */
	public String getServerMacAddress() {
		// Null until loadModel's about request succeeds.
		return macAddress;
	}

	/* (non-Javadoc)
	 * @see com.obmenix.isxc.customproperties.model.services.ICustomPropertyService#updateCustomProperties(java.util.List)
	 */
	public void updateCustomProperties(List<CustomProperty> customProperties) {
		UpdateBulkCustomPropertyRequester requester = new UpdateBulkCustomPropertyRequester(ServerConnectionData.getInstance().getHost(), customProperties);
		requester.run();
	}
	
}
