/*
 * Shows the cameras handed in by the settings dialog as a filterable, sortable, checkbox table,
 * with a "select all" box beneath it, and reports the checked cameras back to that dialog. The
 * constructor gets the device helper service and then builds the widgets, and the label providers
 * read that service when rows are drawn. Every check change, whether made by hand, by the
 * select-all box or by the initial check-all, ends in a call to the dialog's
 * selectedCamerasChanged with the checked cameras. When filtering finishes, the filter-aware inner
 * composite updates the select-all box from the rows still shown.
 */
package com.obmenix.isxc.surveillance.settings.composites;

import com.obmenix.isxc.device.model.device.IDeviceHelperService;
import com.obmenix.isxc.surveillance.settings.Messages;
import com.obmenix.isxc.surveillance.settings.dialogs.SurveillanceSettingsDialog;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericTextSorter;
import com.obmenix.isxc.widgetutils.sorters.TreeSortSelectionListener;
import com.obmenix.isxc.widgetutils.views.BaseCountableTreeContentProvider;
import com.obmenix.isxc.widgetutils.views.CustomViewerFilterBar;
import com.obmenix.isxc.widgetutils.views.ICustomViewerFilterBarNotify;
import com.obmenix.isxc.widgetutils.views.TreeViewFilter;
import com.obmenix.varlib.model.devices.Device;
import com.netbotz.surveillance.model.SurveillanceCamera;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("restriction")
public class SurveillanceSettingsDevicesComposite extends Composite
{
	/**
	 * The cameras passed in by the dialog; they become the viewer input in createContents.
	 */
	private final Collection<SurveillanceCamera> survCameras;
	/**
	 * Used by the pod, model, location and parent-host columns to turn a camera's devices into
	 * display text.
	 */
	private final IDeviceHelperService deviceHelperService;
	/**
	 * Receives each new set of checked cameras.
	 */
	private final SurveillanceSettingsDialog parentDialog;
	
	protected CustomViewerFilterBar filterBar;
	private CheckboxTreeViewer cameraViewer;
	private Button selectAll;

	public SurveillanceSettingsDevicesComposite(Composite parent, int style, Collection<SurveillanceCamera> surveillanceCameras, SurveillanceSettingsDialog parentDialog)
	{
		super(parent, style);
		
		GridData gd = new GridData(GridData.FILL_BOTH);
		setLayoutData(gd);
		setLayout(new GridLayout(1, false));
		
		survCameras = surveillanceCameras;
		this.parentDialog = parentDialog;
		
		Collection<Device> devicesFromCameras = new ArrayList<Device>();
		
		for (SurveillanceCamera camera : survCameras)
		{
			devicesFromCameras.add(camera.getSurveillanceDevice().getBot());
		}
		
		// Assigned before createContents, because the label providers read this field once the
		// viewer draws its rows.
		deviceHelperService = (IDeviceHelperService) PlatformUI.getWorkbench().getService(IDeviceHelperService.class);
	
		createContents(this);
	}
	
	protected Control createContents(Composite parent)
	{
		FilterAwareComposite dialogArea = new FilterAwareComposite(parent, SWT.FILL);

    	GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint = 350;

		dialogArea.setLayoutData(data);
		dialogArea.setLayout(new GridLayout(1, false));
		
		createViewer(dialogArea);
		
		cameraViewer.setInput(survCameras);
		// Every row starts checked, so the dialog is told at once that every camera is selected.
		selectAllItems(true);
		
		WidgetUtils.addTabHighlighting(parent); 
		return dialogArea;
	}
	
	private void createViewer(Composite parent)
	{
		filterBar = new CustomViewerFilterBar(parent, SWT.NONE);
		cameraViewer = new CheckboxTreeViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		cameraViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		CameraContentProvider contentProvider = new CameraContentProvider();
		cameraViewer.setContentProvider(contentProvider);

		// Filtering starts with an empty pattern, so every camera shows at first.
		filterBar.setFilter(new TreeViewFilter("", null, cameraViewer));
		filterBar.setViewer(cameraViewer);
		filterBar.setContentProvider(contentProvider);
		filterBar.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
		filterBar.setLabelFormat("");
		setupInfoColumns(cameraViewer);
		
		cameraViewer.getTree().setLinesVisible(true);
		cameraViewer.getTree().setHeaderVisible(true);
		
		cameraViewer.addCheckStateListener(new ICheckStateListener()
		{
			public void checkStateChanged(CheckStateChangedEvent event)
			{
				// The content provider reports no children, so every item is top-level and the
				// item count is the row count. For example, checking the last of 4 rows gives 4 ==
				// 4 and ticks the box.
				if (cameraViewer.getCheckedElements().length == cameraViewer.getTree().getItemCount())
				{
					selectAll.setSelection(true);
				}
				else
				{
					selectAll.setSelection(false);
				}
				
				// Only SurveillanceCamera elements are passed on, so the dialog never gets other
				// objects.
				Collection<SurveillanceCamera> selectedCameras = new ArrayList<SurveillanceCamera>();
				
				for (Object camera : cameraViewer.getCheckedElements())
				{
					if (camera instanceof SurveillanceCamera)
					{
						selectedCameras.add((SurveillanceCamera)camera);
					}
				}
				
				parentDialog.selectedCamerasChanged(selectedCameras);
			}
		});
		
		// This button is created after the listener above, but that listener reads the field only
		// when a check event arrives, and by then the field is set.
		selectAll = new Button(parent, SWT.CHECK);
		selectAll.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
				false, false));
		selectAll.setText(Messages.selectAll);
		selectAll.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e)
			{
				// no action
			}

			public void widgetSelected(SelectionEvent e)
			{
				// A tick checks every row and a clear unchecks every row, and either way the
				// dialog is told the new selection.
				selectAllItems(selectAll.getSelection());
			}
		});
	}
	
	protected void setupInfoColumns(TreeViewer viewer)
	{
		// These five arrays are parallel: index i gives column i its label provider, title, width
		// and sorter, so they must keep the same length and order.
		ColumnLabelProvider[] clps = new ColumnLabelProvider[] {
				new PodLabelProvider(),
				new CameraLabelProvider(),
				new ModelLabelProvider(),
				new LocationLabelProvider(),
				new ParentBotLabelProvider()
			};
			
		String[] titles = new String[] {
				Messages.podLabel,
				Messages.cameraLabel,
				Messages.model,
				Messages.location,
				Messages.parentDeviceName
		};

		int[] widths = new int[] { 150, 150, 150, 150, 150 };

		// Each sorter wraps the label provider of its own column, so a column is sorted by the
		// text it shows.
		AbstractInvertableViewerSorter[] sorters = new AbstractInvertableViewerSorter[] 
        {
			new GenericTextSorter(clps[0]),
			new GenericTextSorter(clps[1]),
			new GenericTextSorter(clps[2]),
			new GenericTextSorter(clps[3]), 
			new GenericTextSorter(clps[4])
		};
		
		for (int i = 0; i < clps.length; i++)
		{
			ColumnLabelProvider columnLabelProvider = clps[i];
			String title = titles[i];

			TreeViewerColumn tvc = new TreeViewerColumn(viewer, SWT.LEFT);
			tvc.setLabelProvider(columnLabelProvider);
			tvc.getColumn().setText(title);
			tvc.getColumn().setWidth(widths[i]);
			
			// Always lock 'POD' so that it can't be moved to the right
			// of an info column.
			if (i != 0)
				tvc.getColumn().setMoveable(true);

			TreeSortSelectionListener tssl = new TreeSortSelectionListener(cameraViewer, tvc.getColumn(), sorters[i], SWT.DOWN, false);
			
			// Initially sort by 'POD'
			if (i == 0)
				tssl.chooseColumnForSorting();
		}
	}
	
	/**
	 * Checks or clears every top-level row, sets the select-all box to match, and then reports the
	 * checked cameras the same way the check listener does.
	 */
	private void selectAllItems(boolean isChecked)
	{
		for (TreeItem item : cameraViewer.getTree().getItems())
		{
			item.setChecked(isChecked);
		}
		
		selectAll.setSelection(isChecked);
		
		Collection<SurveillanceCamera> selectedCameras = new ArrayList<SurveillanceCamera>();
		
		for (Object camera : cameraViewer.getCheckedElements())
		{
			if (camera instanceof SurveillanceCamera)
			{
				selectedCameras.add((SurveillanceCamera)camera);
			}
		}
		
		parentDialog.selectedCamerasChanged(selectedCameras);
	}
	
	/**
	 * Shows the pod's label from the helper service. Any element that is not a SurveillanceCamera
	 * gets an empty string, as in every column here.
	 */
	private class PodLabelProvider extends ColumnLabelProvider
	{
		@Override
		public String getText(Object element)
		{
			String text = "";

			if (element instanceof SurveillanceCamera)
				text = deviceHelperService.getLabel(((SurveillanceCamera)element).getSurveillanceDevice().getPod());
			
			return text;
		}
	}
	
	/**
	 * Text only: no icon, and isLabelProperty returns false, so property updates never force a
	 * relabel of this column.
	 */
	private static class CameraLabelProvider extends ColumnLabelProvider
	{ 
		@Override
		public Image getImage(Object element)
		{
			return null;
		}

		@Override
		public String getText(Object element)
		{
			String text = "";

			if (element instanceof SurveillanceCamera)
				text = ((SurveillanceCamera)element).getSurveillanceDevice().getCamera().getLabel();
			
			return text;
		}

		@Override
		public void dispose()
		{
		}

		@Override
		public boolean isLabelProperty(Object element, String property)
		{
			return false;
		}
	}
	
	/**
	 * The model comes from the camera's bot, not its pod.
	 */
	private class ModelLabelProvider extends ColumnLabelProvider
	{
		@Override
		public String getText(Object element)
		{
			String text = "";

			if (element instanceof SurveillanceCamera)
				text = deviceHelperService.getModelName(((SurveillanceCamera)element).getSurveillanceDevice().getBot());
			
			return text;
		}
	}
	
	private class LocationLabelProvider extends ColumnLabelProvider
	{
		@Override
		public String getText(Object element)
		{
			String text = "";

			if (element instanceof SurveillanceCamera)
				text = deviceHelperService.getLocation(((SurveillanceCamera)element).getSurveillanceDevice().getPod());
			
			return text;
		}
	}
	
	/**
	 * The parent host name is looked up from the pod.
	 */
	private class ParentBotLabelProvider extends ColumnLabelProvider
	{
		@Override
		public String getText(Object element)
		{
			String text = "";

			if (element instanceof SurveillanceCamera)
				text = deviceHelperService.getParentHostname(((SurveillanceCamera)element).getSurveillanceDevice().getPod());
			
			return text;
		}
	}
	
	private static class CameraContentProvider extends BaseCountableTreeContentProvider
	{
		public Object[] getElements(Object inputElement)
		{
			// Only a List input gives rows. Any other input leaves this null.
			Object[] elements = null;
			
			if (inputElement instanceof List<?>)
			{
				List<?> list = (List<?>) inputElement;
				
				// Refreshes the provider's data from the list; the filtered result then gives the
				// rows.
				updateData((Collection<?>) list);
				elements = filteredInput.toArray();
			}

			return elements;
		}
		
		@Override
		public boolean hasChildren(Object element)
		{
			// Cameras are flat rows with no children.
			return false;
		}
	}
	
	/**
	 * Composite that keeps the "select all" box in step with the filtered tree
	 */
	private class FilterAwareComposite extends Composite implements
			ICustomViewerFilterBarNotify
	{
		public FilterAwareComposite(Composite parent, int style)
		{
			super(parent, style);
		}

		/**
		 * @see com.obmenix.isxc.widgetutils.views.ICustomViewerFilterBarNotify#doFilterCompleteAction()
		 */
		public void doFilterCompleteAction()
		{
			// Stays true only if every visible row is checked. With no visible rows it becomes
			// false, so an empty filter result clears the box.
			boolean foundSelectedItem = true;
			done:
			{
				TreeItem[] treeItems = cameraViewer.getTree().getItems();
				if (treeItems.length > 0)
				{
					for (int i = 0; i < treeItems.length; i++)
					{
						if (!treeItems[i].getChecked())
						{
							foundSelectedItem = false;
							// Leaves the labelled block at the first unchecked row. For example,
							// with 3 rows where the 2nd is unchecked, the loop stops at i = 1 and
							// the result is false.
							break done;
						}
					}
				}
				else
				{
					foundSelectedItem = false;
				}
			}
			
			selectAll.setSelection(foundSelectedItem);
		}
	}
}
