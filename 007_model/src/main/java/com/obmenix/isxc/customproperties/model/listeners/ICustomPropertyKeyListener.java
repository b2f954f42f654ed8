package com.obmenix.isxc.customproperties.model.listeners;

import com.netbotz.model.customprops.CustomPropertyKey;

/**
 * Listeners are registered through ICustomPropertyService.addCustomPropertyKeyListener. Each
 * callback receives a single key, whereas ICustomPropertyListener reports whole collections.
 */
public interface ICustomPropertyKeyListener {

    /**
     * Inform Application about creating a new CustomPropertyKey.
     * Triggered after successful creation in Database.
     *
     * @param key the new added key.
     */
    void keyAdded(CustomPropertyKey key);

    /**
     * Inform Application about removing a CustomPropertyKey.
     * Triggered after successful removal from Database.
     *
     * @param key the removed key.
     */
    void keyRemoved(CustomPropertyKey key);

    /**
     * Inform the Application about changes in a CustomPropertyKey.
     * Triggered on edit mode, after successful change in Database.
     *
     * @param key the new key with edited properties
     */
    void keyChanged(CustomPropertyKey key);
}
