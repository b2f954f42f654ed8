package com.obmenix.isxc.customproperties.model.services;

import com.obmenix.isxc.customproperties.model.listeners.ICustomPropertyKeyListener;
import com.obmenix.isxc.customproperties.model.listeners.ICustomPropertyListener;
import com.obmenix.isxc.services.IStartupService;
import com.netbotz.model.customprops.CustomProperty;
import com.netbotz.model.customprops.CustomPropertyKey;

import java.util.Collection;
import java.util.List;

/**
 * Service for CustomPropertyKeys and the per-device-type CustomProperties that use them, with
 * separate listener lists for keys and for properties. It is also an IStartupService.
 */
public interface ICustomPropertyService extends IStartupService {
    /**
     * Interface constants are implicitly public static final, so every implementation and caller
     * shares this limit of 100. Nothing in this interface enforces it; whoever adds or edits keys
     * must check it.
     */
    int MAX_CUSTOM_PROPERTY_KEY_VALUE = 100;
    /**
     * Shared limit of 255 for CustomProperty values. As with the key limit, it is only a constant
     * here, so callers and implementations must apply the check themselves.
     */
    int MAX_CUSTOM_PROPERTY_VALUE = 255;

    /**
     * Returns all saved CustomPropertyKeys.
     *
     * @return a list of all CustomPropertyKey.
     */
    Collection<CustomPropertyKey> getCustomPropertyKeys();

    /**
     * Returns the CustomPropertyKey with the given name.
     *
     * @param name the name of the CustomPropertyKey.
     * @return the CustomPropertyKey, null if it doesn't exists.
     */
    CustomPropertyKey getCustomPropertyKey(String name);

    /**
     * Add a new CustomPropertyKey into Database with given name.
     *
     * @param name the name of the new CustomPropertyKey.
     * @return the new created CustomPropertyKey.
     */
    CustomPropertyKey addCustomPropertyKey(String name);

    /**
     * Removes the given CustomPropertyKey from Database.
     *
     * @param tmpKey the CustomPropertyKey to be removed.
     */
    void removeCustomPropertyKey(CustomPropertyKey tmpKey);

    /**
     * Adds the given Listener for CustomPropertyKeys.
     *
     * @param tmpListener the listeners for CustomPropertyKeys.
     */
    void addCustomPropertyKeyListener(ICustomPropertyKeyListener tmpListener);

    /**
     * Removes the given CustomPropertyKey Listener out of the Services.
     *
     * @param tmpListener the CustomPropertyKey Listener to be removed.
     */
    void removeCustomPropertyKeyListener(ICustomPropertyKeyListener tmpListener);

    /**
     * Returns all CustomProperties of the given device type.
     *
     * @param deviceType the device type of the parent device of the CustomProperty.
     * @return a List of CustomProperty, if there is no CustomProperties an empty list.
     */
    Collection<CustomProperty> getCustomProperties(String deviceType);

    /**
     * Returns the CustomProperty with the given deviceType and name of the key.
     *
     * @param deviceType the device type of the parent device of the CustomProperty.
     * @param keyName    the name of the key.
     * @return return the CustomProperty, or null if no Property with given parameters exists.
     */
    CustomProperty getCustomProperty(String deviceType, String keyName);

    /**
     * Creates a CustomProperty for the given device type and the to be added CustomProperty object.
     * If there is already a CustomProperty with the same keyName for the same deviceType, nothing will be added
     *
     * @param tmpProp the CustomProperty to be added.
     */
    void addCustomProperty(CustomProperty tmpProp);

    /**
     * Add a new list of CustomProperties to the given devices.
     *
     * @param key    the CustomPropertyKey of the new CustomProperty.
     * @param values the String values of the new CustomPropertyValues.
     * @param MAC    the MAC address value.
     */
    void addCustomProperty(CustomPropertyKey key, List<String> values, String MAC);

    /**
     * Adds the given Listener for CustomProperties.
     *
     * @param tmpListener the new CustomProperty Listener to be added.
     */
    void addCustomPropertyListener(ICustomPropertyListener tmpListener);

    /**
     * Removes the given Listener for CustomProperties
     *
     * @param tmpListener the CustomProperty Listener to be removed.
     */
    void removeCustomPropertyListener(ICustomPropertyListener tmpListener);

    /**
     * Removes the given CustomProperties out of the Database.
     *
     * @param customProperties the CustomProperties to be removed.
     */
    void removeCustomProperties(List<CustomProperty> customProperties);

    /**
     * Updates the given CustomProperty in the Database.
     *
     * @param tmpProp the CustomProperty to be updated.
     */
    void updateCustomProperty(CustomProperty tmpProp);

    /**
     * Change all values of the given CustomProperties in the Database.
     *
     * @param properties all properties to be change.
     */
    void updateCustomProperties(List<CustomProperty> properties);

    /**
     * Returns a String named for the server's MAC address, the kind of value the MAC parameter of
     * addCustomProperty takes.
     */
    String getServerMacAddress();

    /**
     * Edits an existing CustomPropertyKey. ICustomPropertyKeyListener.keyChanged is the callback
     * documented for keys edited in the Database.
     */
    void updateCustomPropertyKey(CustomPropertyKey key);

    /**
     * Checks whether the given key type is a CustomPropertyKey for the given product id.
     */
    boolean isCustomPropertyKey(int prodId, String keyType);
}
