/*
 * Lets the Eclipse adapter mechanism turn map edit parts into their Device or DeviceGroup models,
 * and arrays of edit parts into a list of their persistent models. getAdapter picks a branch from
 * the runtime class of the adaptable object and the requested type, returning null when no branch
 * applies, and getAdapterList reports the three types it can answer for.
 */
package com.obmenix.isxc.maps.ui.internal.adapters;

import com.obmenix.isxc.maps.ui.internal.parts.BaseEditPart;
import com.obmenix.varlib.impl.PersistentImpl;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Adapter factory between EditParts and models
 */
public class EditPartAdapterFactory implements IAdapterFactory {
    /**
     * Must list every type that getAdapter can return something for: Collection, Device and
     * DeviceGroup.
     */
    private static final Class[] TYPES = new Class[] { Collection.class, Device.class, DeviceGroup.class };

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("rawtypes")
    @Override public Object getAdapter(Object adaptableObject, Class adapterType) {
        // Single
        if (BaseEditPart.class.isAssignableFrom(adaptableObject.getClass()) && adapterType.equals(Device.class)) {
            // Yields null, not an exception, when the edit part's model is not a Device, for
            // example when it holds a DeviceGroup.
            return getDevice((BaseEditPart) adaptableObject);
        } else if (Device.class.isAssignableFrom(adaptableObject.getClass()) && adapterType.equals(Device.class)) {
            // A Device asked for as a Device is returned unchanged, so callers can adapt a mixed
            // selection without checking each element first.
            return adaptableObject;
        } else if (BaseEditPart.class.isAssignableFrom(adaptableObject.getClass()) && adapterType.equals(DeviceGroup.class)) {
            return getDeviceGroup((BaseEditPart) adaptableObject);
        } else if (DeviceGroup.class.isAssignableFrom(adaptableObject.getClass()) && adapterType.equals(DeviceGroup.class)) {
            return adaptableObject;
        }
        // Multi-select
        else if (((adaptableObject instanceof Object[]) || (adaptableObject instanceof BaseEditPart[])) && adapterType.equals(Collection.class)) {
            // The cast holds for any reference array, since BaseEditPart[] is also an Object[]. A
            // primitive array fails both instanceof tests and falls through to null.
            Object[] array = (Object[]) adaptableObject;
            // Elements that are not edit parts, or whose model is not a PersistentImpl, are
            // skipped. An array of three edit parts where one model is a plain String gives a
            // two-element list.
            Collection<PersistentImpl> result = new ArrayList<PersistentImpl>();
            for (Object it : array) {
                if (it instanceof BaseEditPart) {
                    BaseEditPart bep = (BaseEditPart) it;
                    Object testObject = bep.getModel();
                    if (testObject instanceof PersistentImpl) {
                        result.add((PersistentImpl) testObject);
                    }

                }
            }
            // An empty array, or one with no matching elements, returns an empty list rather than
            // null.
            return result;
        } else {
            // Null tells the adapter manager this factory has no adapter for the given object and
            // type pair.
            return null;
        }
    }

    /**
     * Returns the edit part's model only when it is a Device, and null otherwise.
     */
    private Device getDevice(BaseEditPart editPart) {
        Device result = null;
        if (editPart.getModel() instanceof Device) {
            result = (Device) editPart.getModel();
        }
        return result;
    }

    /**
     * Same pattern as getDevice, but for DeviceGroup models.
     */
    private DeviceGroup getDeviceGroup(BaseEditPart editPart) {
        DeviceGroup group = null;
        if (editPart.getModel() instanceof DeviceGroup) {
            group = (DeviceGroup) editPart.getModel();
        }
        return group;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("rawtypes")
    @Override public Class[] getAdapterList() {
        // Returns the shared static array itself, so any change made to it by a caller would
        // affect every later call.
        return TYPES;
    }

}
