/*
 * Drop-down action base whose main button also opens the menu from the action's menu creator,
 * placed at the tool item's lower left corner.
 */
package com.obmenix.isxc.widgetutils.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

/**
 * A tool bar drop-down whose button opens the menu of its menu creator too, below the button.
 */
public abstract class ToolbarMenuAction extends Action {

	protected ToolbarMenuAction() {
		super(null, IAction.AS_DROP_DOWN_MENU);
	}

	@Override
	public void runWithEvent(Event event) {
		// Activations whose widget is not a tool item, such as menu or key bindings, do nothing,
		// and a subclass must set a menu creator before the button is pressed.
		if (event.widget instanceof ToolItem) {
			ToolItem item = (ToolItem) event.widget;
			Menu menu = getMenuCreator().getMenu(item.getParent());
			Rectangle bounds = item.getBounds();
			// Item bounds are relative to the tool bar, so they are converted to display
			// coordinates, and y plus height is the item's bottom edge.
			menu.setLocation(item.getParent().toDisplay(bounds.x, bounds.y + bounds.height));
			menu.setVisible(true);
		}
	}
}
