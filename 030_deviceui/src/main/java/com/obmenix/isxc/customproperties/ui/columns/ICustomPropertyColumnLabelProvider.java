package com.obmenix.isxc.customproperties.ui.columns;

/**
 * Marks a label provider that shows the value of a custom property, for a device or a sensor alike.
 */
public interface ICustomPropertyColumnLabelProvider {
}
