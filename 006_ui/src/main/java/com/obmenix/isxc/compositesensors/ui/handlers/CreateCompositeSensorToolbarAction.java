/*
 * Provides a toolbar drop-down whose menu has an average submenu followed by a total submenu. Each
 * submenu is filled by its own compound contribution item. The menu is rebuilt on each request,
 * and the previous SWT menu and managers are disposed first.
 */
package com.obmenix.isxc.compositesensors.ui.handlers;

import com.obmenix.isxc.compositesensors.ui.Messages;
import com.obmenix.isxc.widgetutils.actions.ToolbarMenuAction;

import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class CreateCompositeSensorToolbarAction extends ToolbarMenuAction
		implements IMenuCreator {
	private Menu menu;

	private MenuManager averageMenu;

	private MenuManager totalMenu;

	public CreateCompositeSensorToolbarAction() {
		// The action acts as its own menu creator, so the toolbar calls getMenu(Control) below
		// when the drop-down opens.
		setMenuCreator(this);
		setToolTipText(Messages.createCompositeSensorLabel);
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return AbstractUIPlugin.imageDescriptorFromPlugin(
				"com.obmenix.isxc.compositesensors.ui",
				"resources/images/add.png");
	}

	@Override
	public void dispose() {
		// Each menu part is disposed and the field set to null, so a later dispose or getMenu call
		// does not dispose it a second time.
		if (this.menu != null) {
			this.menu.dispose();
			this.menu = null;
		}
		if (this.averageMenu != null) {
			this.averageMenu.dispose();
			this.averageMenu = null;
		}
		if (this.totalMenu != null) {
			this.totalMenu.dispose();
			this.totalMenu = null;
		}
	}

	@Override
	public Menu getMenu(final Menu parent) {
		// No menu is supplied when the action is placed inside another menu; only the toolbar
		// drop-down form is supported.
		return null;
	}

	@SuppressWarnings("restriction")
	@Override
	public Menu getMenu(final Control parent) {
		// Old menus from an earlier request are disposed before new ones replace them, so each
		// request leaves only one set alive.
		if (this.menu != null) {
			this.menu.dispose();
		}
		if (this.averageMenu != null) {
			this.averageMenu.dispose();
		}
		if (this.totalMenu != null) {
			this.totalMenu.dispose();
		}
		
		this.menu = new Menu(parent);
		this.averageMenu = new MenuManager(Messages.averageMenuLabel);
		// An index of -1 appends the submenu, so average comes before total in the drop-down.
		this.averageMenu.fill(menu, -1);
		this.totalMenu = new MenuManager(Messages.totalMenuLabel);
		this.totalMenu.fill(menu, -1);
		
		final AverageSensorTypeCompoundContributionItem averagestcci = 
			new AverageSensorTypeCompoundContributionItem();
		
		this.averageMenu.add(averagestcci);
	
		final TotalSensorTypeCompoundContributionItem totalstcci = 
			new TotalSensorTypeCompoundContributionItem();
		
		this.totalMenu.add(totalstcci);
		
		return this.menu;
	}
}
