/*
 * Shows a tooltip over a CWTList with the tooltip text of the item under the pointer. The
 * constructor keeps the control only when it is a CWTList; otherwise listcontrol stays null and
 * shouldCreateToolTip returns false for every event. Both methods look up the item with findItemAt
 * at the event coordinates, so the content is built only over an item.
 */
package com.obmenix.isxc.ui.cwt.viewers;

import com.obmenix.isxc.ui.cwt.widgets.CWTList;
import com.obmenix.isxc.ui.cwt.widgets.CWTListItem;

import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

public class CWTToolTip extends ToolTip {
	/**
	 * Stays null when the wrapped control is not a CWTList, which turns off every tooltip.
	 */
	protected CWTList listcontrol = null;
	
	public CWTToolTip(Control control) {
		super(control);
		if (control instanceof CWTList) {
			this.listcontrol = (CWTList) control;
		}
	}
	protected Composite createToolTipContentArea(Event event, Composite parent) {
		if (listcontrol != null) {
			// Get item on which tooltip will be created
			CWTListItem item = listcontrol.findItemAt(
					event.x, event.y);

			if (item != null) {
				// Create form layout
				parent.setLayout(new FormLayout());

				// Places the label 2 percent of the parent's width and height in from its left and
				// top edges.
				FormData formData = new FormData();
				formData.left = new FormAttachment(2);
				formData.top = new FormAttachment(2);

				// Create a label with text parent is composite
				Label toolTipLabel = new Label(parent, SWT.LEFT);
				toolTipLabel.setLayoutData(formData);
				toolTipLabel.setText(item.getToolTipText());
				// set background to same as default tip
				Display display = parent.getDisplay();
				// The label and the parent both use the system info colours so the tooltip looks
				// like the platform's default tip.
				toolTipLabel.setForeground(display
						.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
				toolTipLabel.setBackground(display
						.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
				parent.setBackground(display
						.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
			}
		}
		return null;
	}

	@Override
	protected boolean shouldCreateToolTip(Event event) {
		boolean superRes = super.shouldCreateToolTip(event);
		if (superRes && listcontrol != null) {
			// Get item on which tooltip will be created
			CWTListItem item = listcontrol.findItemAt(
					event.x, event.y);
			return (item!=null);
		} else {
			return false;
		}
	}

}
