/*
 * A modal, resizable dialog that lists devices in a checkbox tree so the user can tick those that
 * should get a threshold of the given sensor and data type. createDialogArea builds the tree with
 * six sortable columns and fills it with the devices returned for the bot-configuration permission
 * that are not bots and whose parent bot exists and is not the server. It also adds a select-all
 * checkbox below the tree. Tree selection and paint events re-run checkOkButton and
 * syncSelectDeselectAll, so OK is enabled only while some row is checked and select-all mirrors
 * whether every row is. On OK the checked devices go to ExistingThresholdsDialog, and this dialog
 * closes only if that one returns 0.
 */
package com.obmenix.isxc.alert.ui.dialogs.thresholds;

import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.ui.utils.DeviceHelper;
import com.obmenix.isxc.widgetutils.filters.TreeViewerPatternFilter;
import com.obmenix.isxc.widgetutils.sorters.GenericTextSorter;
import com.obmenix.isxc.widgetutils.sorters.TreeSortSelectionListener;
import com.obmenix.isxc.widgetutils.views.CheckboxFilteredTree;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.security.Permission;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;

public class SelectDevicesForThresholdsDialog extends TitleAreaDialog
{
	/**
	 * Assigned in createDialogArea; checkOkButton, syncSelectDeselectAll and okPressed all read
	 * its tree, so none of them may run before the dialog area exists.
	 */
	private TreeViewer deviceViewer;
	/**
	 * Fetched once from the workbench services; used to load the device list and, per row, by
	 * BotHostnameProvider to resolve the parent bot.
	 */
	private final IDeviceService deviceService;
	/**
	 * This and the data type are not used here except to be handed unchanged to
	 * ExistingThresholdsDialog in okPressed.
	 */
	private final String thresholdSensorType;
	private final String thresholdDataType;
	private final String displayName;
	private Button selectAll;
	
	public SelectDevicesForThresholdsDialog(Shell parentShell, String thresholdSensorType, String thresholdDataType, String displayName)
	{
		super(parentShell);
		// Keeps the parent shell's style bits and adds resizing and application modality on top.
		setShellStyle(parentShell.getStyle() | SWT.RESIZE | SWT.APPLICATION_MODAL);
		this.thresholdSensorType = thresholdSensorType;
		this.thresholdDataType = thresholdDataType;
		this.displayName = displayName;
		deviceService = (IDeviceService) PlatformUI.getWorkbench().getService(IDeviceService.class);
	}
	
	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(Messages.selectDevicesForThresholdTitle);
	}

	@Override
	public void create()
	{
		super.create();
		// The fixed 800x600 size is applied after super.create() has built and placed the shell,
		// and the shell is then shifted from that computed position.
		getShell().setSize(800, 600);
		// move the resized dialog by 10 in each direction
		Point p = getShell().getLocation();
		getShell().setLocation(p.x + 10, p.y + 10);
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.obmenix.isxc.alert.ui.SelectDevicesForThresholdsDialogContextId"); //$NON-NLS-1$
		setHelpAvailable(true);

		// Prefixes the generic title with the thresholds-type text bound to displayName, joined by
		// " - ".
		setTitle(NLS.bind(Messages.thresholdsType, new Object[] { displayName }) + " - " + Messages.selectDevicesForThresholdTitle); //$NON-NLS-1$
		setMessage(Messages.selectDevicesForThresholdMessage);

		
		Composite pageArea = new Composite(parent, SWT.NONE);
		pageArea.setLayout(new GridLayout(1, false));
		pageArea.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		deviceViewer = new CheckboxFilteredTree(pageArea, SWT.BORDER | SWT.V_SCROLL, new TreeViewerPatternFilter()).getViewer();
		deviceViewer.getTree().setData("name", "selectdevicestree"); //$NON-NLS-1$ //$NON-NLS-2$
		deviceViewer.getTree().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		deviceViewer.setContentProvider(new DeviceContentProvider());
		deviceViewer.getTree().setLinesVisible(true);
		deviceViewer.getTree().setHeaderVisible(true);
		
		// In SWT, ticking a row's checkbox also raises a selection event, so both toggles and row
		// clicks refresh OK and select-all.
		deviceViewer.getTree().addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				checkOkButton();
				syncSelectDeselectAll();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		});
		
		// Re-evaluating on every repaint keeps OK and select-all in step with check states even
		// when they change without a selection event.
		deviceViewer.getTree().addPaintListener(new PaintListener()
		{

			@Override
			public void paintControl(PaintEvent e)
			{
				checkOkButton();
				syncSelectDeselectAll();
			}
			
		});

		setupUsersColumns();

		
		// A null result is tolerated below; the list then stays empty and the tree shows no rows.
		Collection<Device> values = deviceService.getAllDevicesWithPerm(new Permission[] { Permission.PERM_BOT_CONFIG });

		List<Device> nonBotDevices = new ArrayList<Device>();

		if (values != null)
		{
			for (Device device : values)
			{
				// Keeps a device only if it is not itself a Bot, has a parent bot, and that parent
				// is not the server instance (reference comparison). For example, a sensor under
				// the server is dropped, while a sensor under another bot is listed.
				if (!(device instanceof Bot) && deviceService.getParentBot(device) != null && deviceService.getParentBot(device) != deviceService.getServer())
					nonBotDevices.add(device);
			}
		}
		deviceViewer.setInput(nonBotDevices);
		// This highlights the first row without checking it, so nothing starts checked and OK
		// stays disabled.
		if (deviceViewer.getTree().getItemCount() > 0)
			deviceViewer.getTree().setSelection(deviceViewer.getTree().getItem(0));
		
		selectAll = new Button(pageArea, SWT.CHECK);
		selectAll.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, false, false));
		selectAll.setText(Messages.selectAll);
		// Copies the select-all state onto every top-level item; since the content provider gives
		// no children, those are all rows. OK then becomes enabled only if rows exist and the box
		// was ticked.
		selectAll.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				TreeItem[] items = deviceViewer.getTree().getItems();
				for (int i = 0; i < items.length; i++)
				{
					items[i].setChecked(selectAll.getSelection());
				}				
				checkOkButton();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}

		});

		return super.createDialogArea(parent);
	}
	
	@Override
	protected Control createButtonBar(Composite parent)
	{
		// The OK button exists only after super.createButtonBar returns, so checkOkButton can
		// first run here; with nothing checked it disables OK.
		Control control = super.createButtonBar(parent);
		checkOkButton();
		return control;
	}
	
	private void setupUsersColumns(){

		// These three arrays are parallel by index, so a new column needs an entry in each, or the
		// loop below goes out of bounds.
		String[] titles = {Messages.parentDevice, Messages.deviceHostname, Messages.deviceLabel, Messages.deviceType, Messages.deviceModel, Messages.deviceLocation };
        ColumnLabelProvider[] clps = {new BotHostnameProvider(), new DeviceNameLabelProvider(), new DeviceLabelProvider(), new DeviceTypeLabelProvider(),
                new DeviceModelLabelProvider(), new DeviceLocationLabelProvider()};
        		
		int[] widths = {225,  100, 100, 100, 100, 100 };

		for (int i = 0; i < clps.length; i++){
			ColumnLabelProvider clp = clps[i];
			String title = titles[i];
            TreeViewerColumn tvc = new TreeViewerColumn(deviceViewer, SWT.LEFT);
			tvc.setLabelProvider(clp);			
			tvc.getColumn().setText(title);
			tvc.getColumn().setWidth(widths[i]);
			
			// Each column sorts by the text of its own label provider; the parent-device column is
			// made the initial sort column.
			TreeSortSelectionListener tssl = new TreeSortSelectionListener(deviceViewer, tvc.getColumn(), new GenericTextSorter(clps[i]), SWT.DOWN, false);
			if(i == 0)
				tssl.chooseColumnForSorting();
		}
			
		
	}
	
	/**
	 * Stops at the first checked top-level item; an empty tree leaves the flag false, so OK is
	 * disabled.
	 */
	private void checkOkButton()
	{	
		boolean foundSelectedItem = false;
		TreeItem[] treeItems = deviceViewer.getTree().getItems();
		for (int i = 0; i < treeItems.length; i++)
		{
			if (treeItems[i].getChecked())
			{
				foundSelectedItem = true;
				break;
			}
		}
		
		getButton(IDialogConstants.OK_ID).setEnabled(foundSelectedItem);
		
	}
	
	@Override
	protected void okPressed()
	{
		// Row data are Device objects because the content provider supplies the input list's
		// Devices as elements.
		List<Device> selectedDevices = new ArrayList<Device>();
		TreeItem[] tableItems = deviceViewer.getTree().getItems();
		for (int i = 0; i < tableItems.length; i++)
		{
			if (tableItems[i].getChecked())
			{
				selectedDevices.add((Device) tableItems[i].getData());
			}
		}
		
		// With no checked device the dialog closes directly without opening the follow-up dialog.
		if (!selectedDevices.isEmpty())
		{
			ExistingThresholdsDialog existingThresholdsDialog = new ExistingThresholdsDialog(Display.getDefault().getActiveShell(), selectedDevices, thresholdSensorType, thresholdDataType, displayName);
			// 0 is the OK return code; on any other result this dialog stays open so the user can
			// change the selection.
			if (0 == existingThresholdsDialog.open())
				super.okPressed();
		}
		else
		{
			super.okPressed();
		}
	}
	
	/**
	 * Select-all shows checked only when the tree has at least one row and every row is checked.
	 * For example, with three rows and the second unchecked, the loop breaks there and the box
	 * clears; an empty tree also clears it.
	 */
	private void syncSelectDeselectAll()
	{
		boolean foundSelectedItem = true;
		TreeItem[] treeItems = deviceViewer.getTree().getItems();
		if(treeItems.length > 0) {
			for (int i = 0; i < treeItems.length; i++)
			{
				if (!treeItems[i].getChecked())
				{
					foundSelectedItem = false;
					break;
				}
			}
		} else
			foundSelectedItem = false;
		selectAll.setSelection(foundSelectedItem);
	}
	
	/**
	 * Presents the input collection as a flat list; no element has children or a parent, so the
	 * tree behaves like a table.
	 */
	private static class DeviceContentProvider implements ITreeContentProvider
	{		
		
        @Override
		public Object[] getElements(Object inputElement)
		{
			if (inputElement instanceof Collection<?>)
			{
				 // The array is typed Device[], so the input must hold only Device elements, as
				 // the list built in createDialogArea does; any other input yields null.
				 return ((Collection<?>) inputElement).toArray(new Device[((Collection<?>) inputElement).size()]);
			}
			return null;
		}

		@Override
		public void dispose()
		{
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{ 
		}

		@Override
		public Object[] getChildren(Object parentElement)
		{
			return null;
		}

		@Override
		public Object getParent(Object element)
		{
			return null;
		}

		@Override
		public boolean hasChildren(Object element)
		{
			return false;
		}		
	}
	
	/**
	 * Shows the device hostname via DeviceHelper, and an empty string for non-Device elements.
	 */
	private static class DeviceNameLabelProvider extends ColumnLabelProvider
	{
		public String getText(Object element){
			String text = ""; //$NON-NLS-1$
			if (element instanceof Device) {
				text = DeviceHelper.getHostname((Device) element);
			}
			return text;
		}

	}

    /**
     * Non-static because it needs deviceService. A Bot shows its own label; another device is
     * matched by bot id against the full bot list fetched anew for each call, and the server gets
     * a suffix. With no matching bot the cell is empty.
     */
    private class BotHostnameProvider extends ColumnLabelProvider
    {
        public String getText(Object element)
        {
            String text = ""; //$NON-NLS-1$
            if (element instanceof Bot)
            {
                text = ((Bot) element).getLabel();
            }
            else if (element instanceof Device)
            {
                List<Bot> botz = deviceService.getAllBotz(true);
                for (Bot bot : botz)
                {
                    if (bot.getId().equals(((Device) element).getBotId()))
                    {
                        if (bot.equals(deviceService.getServer()))
                        {
                            text = DeviceHelper.getHostname(bot) + " (" //$NON-NLS-1$
                                    + Messages.infrastruxureCentral + ")"; //$NON-NLS-1$
                        }
                        else
                        {
                            text = DeviceHelper.getHostname(bot);
                        }

                        break;
                    }
                }
            }
            return text;
        }

    }

	/**
	 * Unlike the hostname providers, this and the following providers return null rather than an
	 * empty string for non-Device elements.
	 */
	private static class DeviceLabelProvider extends ColumnLabelProvider
	{    
        public String getText(Object element){
			return element instanceof Device ? DeviceHelper.getLabel((Device) element) : null;
		}

	}
	
	private static class DeviceTypeLabelProvider extends ColumnLabelProvider
	{
		public String getText(Object element){
            return element instanceof Device ? ((Device) element).getTypeLabel() : null;
		}

	}
	
    private static class DeviceModelLabelProvider extends ColumnLabelProvider {
        public String getText(Object element) {
            return element instanceof Device ? ((Device) element).getModel() : null;
        }

    }
	
	private static class DeviceLocationLabelProvider extends ColumnLabelProvider
	{
		public String getText(Object element){
        	// Shows the generic form of the device's location object.
        	return element instanceof Device ? ((Device) element).getLocation().getGenericLocation() : null;
        }
	}
	
}
