/*
 * Drop-down action that is also its own menu creator. The arrow shows a context menu built from
 * the menu manager, which callers fill with export actions, and the button runs whichever default
 * action was set.
 */
package com.obmenix.isxc.widgetutils.export;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

/**
 * A tool bar drop-down of export actions; the button runs the default one.
 */
public class ExportMenuAction extends Action implements IMenuCreator {

	private final MenuManager	menuManager	= new MenuManager();
	private IAction				defaultAction;

	public ExportMenuAction(String text, String toolTipText) {
		super(text, IAction.AS_DROP_DOWN_MENU);
		setToolTipText(toolTipText);
		// Registering itself as menu creator makes getMenu(Control) supply the drop-down.
		setMenuCreator(this);
	}

	/**
	 * The menu the export actions are added to.
	 */
	public MenuManager getMenuManager() {
		return menuManager;
	}

	public void setDefaultAction(IAction defaultAction) {
		this.defaultAction = defaultAction;
	}

	@Override
	public void run() {
		// With no default action set, pressing the button does nothing.
		if (defaultAction != null) {
			defaultAction.run();
		}
	}

	@Override
	public Menu getMenu(Control parent) {
		// Builds the menu on the given parent control from the manager's current contributions.
		return menuManager.createContextMenu(parent);
	}

	@Override
	public Menu getMenu(Menu parent) {
		// Returns no menu when the action is shown as a cascade inside another menu.
		return null;
	}

	@Override
	public void dispose() {
		// Disposing the manager also disposes the menu it created.
		menuManager.dispose();
	}
}
