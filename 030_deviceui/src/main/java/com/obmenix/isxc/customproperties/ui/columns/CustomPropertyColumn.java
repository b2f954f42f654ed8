/*
 * Devices view column whose constructor accepts only a label provider that is both a
 * ColumnLabelProvider and an ICustomPropertyColumnLabelProvider. Apart from that restriction it
 * behaves as DevicesViewColumn.
 */
package com.obmenix.isxc.customproperties.ui.columns;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import com.obmenix.isxc.device.ui.columns.DevicesViewColumn;

/**
 * A devices view column that shows a custom property; its label refreshes when the property changes.
 */
public class CustomPropertyColumn extends DevicesViewColumn {

	/**
	 * @param labelProvider shows the property's value
	 */
	public <P extends ColumnLabelProvider & ICustomPropertyColumnLabelProvider> CustomPropertyColumn(String columnId,
			String columnTitle, P labelProvider) {
		// The intersection bound is checked only at compile time; super stores the provider as a
		// plain ColumnLabelProvider.
		super(columnId, columnTitle, labelProvider);
	}
}
