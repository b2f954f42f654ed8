package com.obmenix.isxc.customproperties.model.listeners;

import com.netbotz.model.customprops.CustomProperty;

import java.util.Collection;

/**
 * Listeners are registered through ICustomPropertyService.addCustomPropertyListener. Each callback
 * receives a batch of CustomProperties, so an implementation must handle one or many entries in a
 * single call.
 */
public interface ICustomPropertyListener
{
   /**
    * Inform the Application about all new CustomProperties.
    * Triggered after successfully create in Database.
    *
    * @param properties the new created CustomProperties
    */
   void customPropertiesAdded(Collection<CustomProperty> properties);

   /**
    * Inform the Application about updated CustomProperties
    * Triggered after edit actions.
    *
    * @param properties the CustomProperties with new values.
    */
   void customPropertiesUpdated(Collection<CustomProperty> properties);

   /**
    * Inform the Application about all removed CustomProperties.
    * Triggered after successfully removal out of Database.
    *
    * @param properties the removed CustomProperties
    */
   void customPropertiesRemoved(Collection<CustomProperty> properties);
}
