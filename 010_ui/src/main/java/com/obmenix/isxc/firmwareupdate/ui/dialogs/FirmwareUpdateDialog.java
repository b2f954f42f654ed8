package com.obmenix.isxc.firmwareupdate.ui.dialogs;

import com.obmenix.firmwareUpdate.catalog.UpdateDefinition;
import com.obmenix.isxc.firmwareupdate.model.IFirmwareUpdateService;
import com.obmenix.isxc.firmwareupdate.model.IUpdateRetrievalListener;
import com.obmenix.isxc.firmwareupdate.ui.Messages;
import com.obmenix.isxc.firmwareupdate.ui.internal.FirmwareUpdateColumnsInfo;
import com.obmenix.isxc.firmwareupdate.ui.providers.SelectApcDevicesContentProvider;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.obmenix.isxc.widgetutils.dialogs.TreeColumnChooserDialog;
import com.obmenix.isxc.widgetutils.views.ColumnViewerFilter;
import com.obmenix.isxc.widgetutils.views.CustomViewerFilterBar;
import com.obmenix.updateRetrieval.UpdateRetrievalStatus;
import com.obmenix.varlib.model.devices.Device;
import com.netbotz.util.Pair;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * This dialog gives users the UI they need to inspect and apply available firmware updates
 * to their devices.
 *
 */
public class FirmwareUpdateDialog extends TitleAreaDialog
{
	private final IFirmwareUpdateService firmwareUpdateModel;
	
	private ContainerCheckedTreeViewer treeViewer;
	private Composite pageArea;
	private FirmwareUpdateColumnsInfo columnsInfo;
	private Label descLabel;
	private Composite descContent;
	private ScrolledComposite descScrolledComp;
	private Button applyButton;
	
	private CustomViewerFilterBar filterBar;

	private static final String FTS_COMMAND = "com.obmenix.isxc.settings.ftpclientsettingscommand";

    private static final String OPEN_ITEM_MARKER = "OPEN_ITEM_MARKER";
	
	public FirmwareUpdateDialog(Shell parentShell)
	{
		super(parentShell);
		
		//make the dialog resizable
		setShellStyle(parentShell.getStyle() | SWT.RESIZE);
		
		// Popups from the service are suppressed while this dialog is open; close() turns them
		// back on.
		firmwareUpdateModel = (IFirmwareUpdateService)PlatformUI.getWorkbench().getService(IFirmwareUpdateService.class);
		firmwareUpdateModel.setShowPopups(false);
	}
	
	@Override
	public boolean close()
	{
		// Restores the popups suppressed in the constructor before the shell goes away.
		firmwareUpdateModel.setShowPopups(true);
		return super.close();
	}
	
	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		
		//setup help for the dialog
		setHelpAvailable(true);

		newShell.setText(Messages.updateDeviceFirmwareTitle);
	}
	
	@Override
	protected Control createDialogArea(Composite parent)
	{
		//set the context id
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.obmenix.isxc.firmwareUpdate.ui.FirmwareUpdateWizard_SelectApcDevicesPage_ContextId");

		//setup help for the dialog
		setHelpAvailable(true);

		setTitle(Messages.selectFirmwareUpdatesTitle);
		setMessage(Messages.selectFirmwareUpdatesDesc);

		//page area, contains everything on the page
		pageArea = new Composite(parent, SWT.NONE);
		GridLayout paGridLayout = new GridLayout(1,false);
		paGridLayout.marginWidth = 0;
		paGridLayout.marginHeight = 0;
		pageArea.setLayout(paGridLayout);
		pageArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		//upper composite, contains the filtering widgets and the device list
		Composite upperComposite = new Composite(pageArea, SWT.NONE) ;
		upperComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout ucGridLayout = new GridLayout(1,true);
		upperComposite.setLayout(ucGridLayout);
		
		//filtering area.
		//contains the filter box and the button to select the columns for display 
		Composite filterComposite = new Composite(upperComposite, SWT.NONE);
		filterComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		filterComposite.setLayout(new GridLayout(2,false));

		//filter callback. implementation will perform actual filtering.
		filterBar = new CustomViewerFilterBar(filterComposite, SWT.NONE);
		filterBar.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

		//create the tool bar
		ToolBar toolbar = new ToolBar(filterComposite, SWT.FLAT);	
		toolbar.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		toolbar.setLayout(new GridLayout());

		// a button that shows the columns choosing dialog
		ToolItem configureColumnsItem = new ToolItem(toolbar, SWT.PUSH);
		configureColumnsItem.setToolTipText(WidgetUtils.getColumnChooserItemText());
		configureColumnsItem.setImage(WidgetUtils.getColumnChooserImageDescriptor().createImage());

		//listener to launch the column select dialog
		configureColumnsItem.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				TreeColumnChooserDialog ccd = new TreeColumnChooserDialog(getShell(), treeViewer, columnsInfo.getColumns(), null);
				ccd.open();
			}
		});

		//this is the actual device list
		Tree tree = new Tree(upperComposite, SWT.CHECK | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.CENTER);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.heightHint = 200;
		tree.setLayoutData(data);
		tree.setHeaderVisible(true);
		tree.addSelectionListener(new TreeItemSelectionListener());
		treeViewer = new ContainerCheckedTreeViewer(tree);
		SelectApcDevicesContentProvider contentProvider = new SelectApcDevicesContentProvider();
		treeViewer.setContentProvider(contentProvider);
		treeViewer.getTree().addTreeListener(new TreeListener() {
			@Override
			public void treeCollapsed(TreeEvent e) {}
			
			@Override
			public void treeExpanded(TreeEvent e) 
			{
				TreeItem item = (TreeItem)e.item;
				// Marks an item the first time it is expanded; the mark stays after the item is
				// collapsed.
				if(item.getData(OPEN_ITEM_MARKER) == null)
				{
					item.setData(OPEN_ITEM_MARKER, OPEN_ITEM_MARKER);
				}				
			}
		});
		
		//add a key listener to the tree
		treeViewer.getTree().addKeyListener(new UpdateTestKeyListener());

		//set the content provider and filter test data provider
		filterBar.setContentProvider(contentProvider);
		filterBar.setFilter(new ColumnViewerFilter(treeViewer));
		filterBar.setViewer(treeViewer);
		filterBar.setLayoutData(new GridData(SWT.FILL, -1, true, false));
		
		//add information about the columns
		columnsInfo = FirmwareUpdateColumnsInfo.createDlgColumns(treeViewer);
		
		//set the input on the viewer
		treeViewer.setInput(firmwareUpdateModel);
		
		//lower composite
		Composite lowerComposite = new Composite(pageArea, SWT.NONE);
		GridData lcGridData = new GridData(SWT.FILL, GridData.END, true,  false);
		lcGridData.heightHint = 130;
		lowerComposite.setLayoutData(lcGridData);
		GridLayout lcGridLayout = new GridLayout(2,false);
		lowerComposite.setLayout(lcGridLayout);
		
		//select all button
		final Button selectAllButton = new Button(lowerComposite, SWT.CHECK | SWT.LEFT);
		selectAllButton.setText(Messages.selectAll);
		selectAllButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, true, true));
		selectAllButton.addSelectionListener(new SelectionListener() 
		{
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
			
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// Covers two levels, update items and their devices, and clears the grayed state
				// because everything is now either all on or all off.
				for (TreeItem parent: treeViewer.getTree().getItems())
				{
					parent.setChecked(selectAllButton.getSelection());
					parent.setGrayed(false);
					for (TreeItem child: parent.getItems())
					{
						child.setChecked(selectAllButton.getSelection());
					}
				}
				// Apply follows the checkbox directly, without counting checked items.
				applyButton.setEnabled(selectAllButton.getSelection());
			}
		});
		
		//lower right composite
		Composite lowerRightComp = new Composite(lowerComposite, SWT.NONE);
		GridData lrcGridData = new GridData(GridData.END, SWT.FILL, true, true);
		lrcGridData.widthHint = 350;
		lowerRightComp.setLayoutData(lrcGridData);
		GridLayout lrcGridLayout = new GridLayout(1,false);
		lowerRightComp.setLayout(lrcGridLayout);
		
		//description title
		Label descTitleLabel = new Label(lowerRightComp, SWT.NONE);
		GridData dtlGridData = new GridData(GridData.FILL_HORIZONTAL);
		descTitleLabel.setLayoutData(dtlGridData);
		descTitleLabel.setText(Messages.updateDescriptionTitle);
		Color whiteBG = tree.getBackground();
		
		//scrolled composite, for holding the description since it could be very long
		descScrolledComp = new ScrolledComposite(lowerRightComp, SWT.BORDER | SWT.V_SCROLL);
		descScrolledComp.setBackground(whiteBG);
		descScrolledComp.setExpandHorizontal(true);
		descScrolledComp.setExpandVertical(true);
		GridData scGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		scGridData.verticalIndent = 0;
		scGridData.horizontalIndent = 0;
		descScrolledComp.setLayoutData(scGridData);
		descScrolledComp.setLayout(new GridLayout(1,false));
		
		//composite, held by the ScrolledComposite, actually holds the next object to get more space for wrapping
		descContent = new Composite(descScrolledComp, SWT.NONE);
		descScrolledComp.setContent(descContent);
		descContent.setBackground(whiteBG);
		descContent.setLayout(new GridLayout(1,false));
		descContent.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		//listener to resize the composite within the scrolled composite
		descScrolledComp.addControlListener(new ControlAdapter()
		{
			public void controlResized(ControlEvent e)
			{
				// Measures the content at the current client width so the wrapped label's height
				// sets the vertical scroll range; only vertical scrolling is needed.
				Rectangle r = descScrolledComp.getClientArea();
				descScrolledComp.setMinSize(descContent.computeSize(r.width, SWT.DEFAULT));
			}
		});
		
		//finally, the description label
		descLabel = new Label(descContent, SWT.WRAP | SWT.SHADOW_OUT);
		descLabel.setBackground(whiteBG);
		descLabel.setLayoutData(new GridData(GridData.FILL_BOTH));
		descLabel.setText(Messages.updateDefaultDescription);

		//register the context menu (right mouse click stuff)
		registerContextMenu();

		// Called last so that every widget the tree refresh touches already exists.
		initTree(true);

		return pageArea;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		Layout layout = parent.getLayout();
		if(layout instanceof GridLayout)
		{
			GridLayout gridLayout = (GridLayout)layout;
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			gridLayout.makeColumnsEqualWidth = false;
			// Two columns: the left group of utility buttons and the right group holding Apply and
			// Close.
			gridLayout.numColumns = 2;
		}
		
		parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		//left buttons grouping
		Composite leftButtonsGrouping = new Composite(parent, SWT.NONE);
		leftButtonsGrouping.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		leftButtonsGrouping.setLayout(new GridLayout(3, false));
		
		final Button checkButton = createButton(leftButtonsGrouping, IDialogConstants.CLIENT_ID + 1, Messages.checkUpdates, false);
		checkButton.setLayoutData(new GridData());
		checkButton.addSelectionListener(new SelectionListener() 
		{
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
			
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				checkButton.setEnabled(false);
				ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
				try 
				{
					// fork=true runs the retrieval off the UI thread and cancelable=true enables
					// the Cancel button. The Check button is disabled meanwhile and re-enabled
					// whatever the outcome, since exceptions are ignored.
					dialog.run(true, true, new UpdateRetrievalProgress());
				}
				catch (Exception e1){ /* do nothing, its fine */ }
				checkButton.setEnabled(true);
			}
		});

		final Button importButton = createButton(leftButtonsGrouping, IDialogConstants.CLIENT_ID + 2, Messages.loadUpdates, false);
		importButton.setLayoutData(new GridData());
		importButton.addSelectionListener(new SelectionListener() 
		{
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
			
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				importButton.setEnabled(false);
				
				FileDialog dlg = new FileDialog(getShell());
				dlg.setFilterExtensions(new String[] { "*.zip" });
				final String fileName = dlg.open();
				// open() returns null when the file dialog is cancelled, and nothing is uploaded
				// then.
				if(fileName != null)
				{
					File file = new File(fileName);
					
					ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
					try 
					{
						dialog.run(true, true, new IRunnableWithProgress() 
						{
							@Override
							public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException 
							{
								// This runs on the worker thread. A failed upload still refreshes
								// the tree below.
								boolean success = firmwareUpdateModel.uploadCatalogFile(file, monitor, Messages.uploadingCatalog);
								
								if (!success)
								{
									//the error dialog has to be opened on the UI thread
									Display.getDefault().syncExec(new Runnable()
									{
										@Override
										public void run()
										{
											MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.loadFirmwareUpdatesTitle, Messages.errorRetrievingUpdates);
										}
									});
								}

								//refresh the tree with the imported updates
								initTree(true);
							}
						});
					}
					catch (Exception e1){ /* do nothing, its fine */ }
					
				}
				importButton.setEnabled(true);
			}
		});

		//create this button only if a user with administrator-like privileges is logged in 
		if(ServerConnectionData.getInstance().isAdministrator())
		{
			final Button settingsButton = createButton(leftButtonsGrouping, IDialogConstants.CLIENT_ID + 3, Messages.updateTransferSettings, false);
			settingsButton.setLayoutData(new GridData());
			settingsButton.addSelectionListener(new SelectionListener()
			{
				@Override
				public void widgetDefaultSelected(SelectionEvent e){}
				
				@Override
				public void widgetSelected(SelectionEvent e) 
				{
					settingsButton.setEnabled(false);

					//execute the system settings command...
					Command command = ((ICommandService)PlatformUI.getWorkbench().getService(ICommandService.class)).getCommand(FTS_COMMAND);
					
					// The command is run without parameters.
					Map<String, Object> parameters = new HashMap<String, Object>(1);
					ExecutionEvent executionEvent = new ExecutionEvent (command, parameters, null, null);
					
					// Failures of the settings command are ignored so the button is re-enabled in
					// every case.
					try { command.executeWithChecks(executionEvent); } 
					catch (Exception e1) {}
					settingsButton.setEnabled(true);
				}
			});
		}
		
		//right buttons grouping
		Composite rightButtonsGrouping = new Composite(parent, SWT.NONE);
		rightButtonsGrouping.setLayout(new GridLayout(2, false));
		GridData rightButtonsData = new GridData(SWT.END, SWT.FILL, true, true);
		rightButtonsGrouping.setLayoutData(rightButtonsData);
		
		// Stays disabled until something is checked.
		applyButton = createButton(rightButtonsGrouping, IDialogConstants.CLIENT_ID + 4, Messages.applyUpdates, false);
		applyButton.setEnabled(false);
		applyButton.addSelectionListener(new SelectionListener() 
		{
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
			
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// The linked map keeps updates in the order they appear in the tree when they are
				// handed to the update service.
				Map<UpdateDefinition, List<String>> updateList = new LinkedHashMap<UpdateDefinition, List<String>>();
				for (TreeItem child: treeViewer.getTree().getItems())
				{
					getSelected(child, updateList);
				}
				
				boolean stopUpgrade = false;
				for(UpdateDefinition ud : updateList.keySet())
				{
					// Only the first matching update shows the warning; one answer covers every
					// selected update of that kind.
					if(ud.getApplicationId().equals("g2ats"))
					{
						//show warning to user.
						ATSErrorDialog errorDialog = new ATSErrorDialog(Display.getCurrent().getActiveShell());
						int result = errorDialog.open();
						
						//if user pressed cancel
						if (result == 1)
						{
							stopUpgrade = true;							
						}
						break;
					}
				}
				
				if(!stopUpgrade)
				{
					// On success the progress view is opened and the dialog closed; whether the
					// view could be shown does not affect closing.
					if(firmwareUpdateModel.updateDeviceFirmare(updateList))
					{
						//launch the APC Update Progress view
						launchApcUpdateProgressView();
						
						//success! close the dialog
						close();
					}
					else
					{
						MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.deviceFirmwareUpdate, Messages.deviceFirmwareUpdateError);
					}
				}
			}
		});
		
		// CANCEL_ID marks this as the dialog's cancel button, and it is also the default button.
		final Button closeButton = createButton(rightButtonsGrouping, IDialogConstants.CANCEL_ID, Messages.close, true);
		closeButton.addSelectionListener(new SelectionListener() 
		{
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
			
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				close();
			}
		});
	}
	
	/**
	 * Collects checked devices per update. A checked device is filed under the update held by its
	 * parent item. A grayed (partly checked) item or a checked update is descended into. Anything
	 * else, including an unchecked update, adds nothing. Device ids are appended in tree order, so
	 * a device repeated under one update appears twice.
	 */
	private void getSelected(TreeItem item, Map<UpdateDefinition, List<String>> result)
	{
		if (item.getChecked() && item.getData() instanceof Device)
		{
			//selected device
			UpdateDefinition update = (UpdateDefinition)item.getParentItem().getData();
			List<String> deviceIds = result.get(update);
			if (deviceIds == null)
			{
				deviceIds = new ArrayList<>();
				result.put(update, deviceIds);
			}
			deviceIds.add(((Device)item.getData()).getId());
		}
		else if (item.getGrayed())
		{
			for (TreeItem child: item.getItems())
			{
				getSelected(child, result);
			}
		}
		else if (item.getChecked() && item.getData() instanceof UpdateDefinition)
		{
			for (TreeItem child: item.getItems())
			{
				getSelected(child, result);
			}
		}
	}
	
	/**
	 * Initializes the tree with available updates. 
	 * @param checkUpdates If true, refresh the available updates from the update service before displaying them.
	 * If false, just display what the tree already has.
	 */
	private void initTree(final boolean checkUpdates)
	{
		// Deferred with asyncExec so the tree is filled after the dialog area is built and so
		// worker threads may call this method. The dialog may already be closed when the runnable
		// runs, hence the disposed check.
		Display.getDefault().asyncExec(new Runnable() 
		{
			@Override
			public void run()
			{
				if (treeViewer != null && !treeViewer.getTree().isDisposed())
				{
					Cursor defaultCursor = getShell().getCursor();
					getShell().setCursor(new Cursor(getShell().getDisplay(), SWT.CURSOR_WAIT));
					try
					{
						if (checkUpdates)
						{
							// New data is pulled from the service first, then the viewer re-reads
							// it before the first item is looked up.
							firmwareUpdateModel.refreshAvailableUpdates();
							treeViewer.refresh();
						}
						Tree tree = treeViewer.getTree();
						// With an empty tree nothing is expanded. Otherwise the first update is
						// opened and marked the same way a user expansion is marked.
						if (tree.getItemCount() > 0)
						{
							tree.getItem(0).setExpanded(true);
							tree.getItem(0).setData(OPEN_ITEM_MARKER, OPEN_ITEM_MARKER);
						}
						treeViewer.refresh();
					}
					finally
					{
						// Restored in finally so a failing refresh does not leave the wait cursor
						// showing; a null saved cursor returns the shell to the default cursor.
						getShell().setCursor(defaultCursor);
					}
				}
			}
		});
	}
	
	/**
	 * This method creates the apcUpdateProgressView and displays it. 
	 * @return true if the view could be shown, false otherwise
	 */
	private boolean launchApcUpdateProgressView()
	{
		boolean success = true;
		try
		{
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.obmenix.isxc.firmwareUpdate.ui.firmwareUpdateProgressView");
		}
		catch (Exception e)
		{
			success = false;
		}
		return success;
	}
	
	/*
	 * The following classes and methods handle the UI for firmware retrieval
	 */
	private class UpdateRetrievalProgress implements IRunnableWithProgress, IUpdateRetrievalListener
    {
		/**
		 * Hands statuses from the notifying thread to the thread running run(). The queue is
		 * unbounded, so add() in the listener never blocks.
		 */
		private BlockingQueue<Pair<UpdateRetrievalStatus, Boolean>> queue = new LinkedBlockingQueue<Pair<UpdateRetrievalStatus, Boolean>>();
		
		@Override
		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
		{
			monitor.beginTask(Messages.contactingUpdateServer, IProgressMonitor.UNKNOWN);
			
			//listen to firmware update status to decide whether to take additional action
			firmwareUpdateModel.addRetrievalStatusListener(this);
			
			//retrieve updates model
			boolean success = firmwareUpdateModel.retrieveFirmwareUpdates();
			if (success)
			{
				UpdateRetrievalStatus status = UpdateRetrievalStatus.INITIALIZED;
				boolean updatesAvailable = false;
				
				//process status updates and write them to the progress dialog
				do
				{
					// The one-second timeout makes the loop re-test cancellation at least once a
					// second even when no notification arrives; on timeout the pair is null and
					// the previous status stands.
					Pair<UpdateRetrievalStatus, Boolean> pair = queue.poll(1, TimeUnit.SECONDS);
					if (pair != null)
					{
						status = pair.first;
						updatesAvailable = pair.second;

						String msg = getRetrievalStatusMsg(status, updatesAvailable);
						if (msg != null)
						{
							monitor.subTask(msg);
						}
					}
				}
				// Leave the loop on cancel, on any error status, once the download completes, or
				// when the check completes with nothing to download. A completed check that found
				// updates keeps waiting for the download that follows it.
				while (!monitor.isCanceled() && !status.isError() &&
						!UpdateRetrievalStatus.RETRIEVAL_COMPLETE.equals(status) &&
						!(UpdateRetrievalStatus.CHECK_COMPLETE.equals(status) && !updatesAvailable));

				//display what has been downloaded
				if(UpdateRetrievalStatus.RETRIEVAL_COMPLETE.equals(status) && updatesAvailable)
				{
					firmwareUpdateModel.refreshAvailableUpdates();
					initTree(false);
				}
				
				//give the user time to read the last message before progression to the next
				try 
				{
					// Keeps the last subtask message on screen for 1.5 seconds before the progress
					// dialog closes.
					Thread.sleep(1500);
				} 
				catch (Exception e) {}
			}
			else
			{
				//the retrieval could not be started; the error dialog has to be opened on the UI thread
				Display.getDefault().syncExec(new Runnable()
				{
					@Override
					public void run()
					{
						MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.loadFirmwareUpdatesTitle, Messages.errorRetrievingUpdates);
					}
				});
			}
			
			firmwareUpdateModel.removeRetrievalStatusListener(this);
		}
		
		@Override
		public void updateRetrievalStatusNotification(UpdateRetrievalStatus status, boolean updatesAvailable)
		{
			queue.add(new Pair<UpdateRetrievalStatus, Boolean>(status, updatesAvailable));
		}
		
		private String getRetrievalStatusMsg(UpdateRetrievalStatus status, boolean updatesAvailable)
		{
			String message = null;
			// Statuses without a message, such as a check that found updates or INITIALIZED, give
			// null and leave the previous subtask text in place.
			switch(status)
			{
				case CHECK_IN_PROGRESS:
					message = Messages.checkingForFirmwareUpdates;
					break;
				case CHECK_ERROR:
                    message = Messages.unableToAccessServer;
					break;
				case CHECK_COMPLETE:
					if (!updatesAvailable) {	message = Messages.noFirmwareUpdatesAvailable; }
					break;
				case RETRIEVAL_IN_PROGRESS:
					message = Messages.downloadInProgress;
					break;
				case RETRIEVAL_ERROR:
					message = Messages.unableToAccessServer;
					break;
				case RETRIEVAL_COMPLETE:
					if (updatesAvailable) { message = Messages.firmwareUpdatesAvailable; }
					else { message = Messages.noFirmwareUpdatesAvailable; }
					break;
			}
			
			return message;
		}
    }

	private class TreeItemSelectionListener implements SelectionListener
	{
		@Override
		public void widgetDefaultSelected(SelectionEvent e)
		{
		}

		@Override
		public void widgetSelected(SelectionEvent e)
		{
			if(e.item instanceof TreeItem)
			{
				TreeItem item = (TreeItem) e.item;
				if (item.getData() instanceof UpdateDefinition)
				{					
					UpdateDefinition updateDef = (UpdateDefinition)item.getData();
					// Selecting a device, handled in the next branch, shows the description of its
					// parent update.
					descLabel.setText(updateDef.getDescription());
					descContent.layout();

					//needed to update the scrolled composite
					Rectangle r = descScrolledComp.getClientArea();
					descScrolledComp.setMinSize(descContent.computeSize(r.width, SWT.DEFAULT));
				}
				else if (item.getParentItem() != null && item.getParentItem().getData() instanceof UpdateDefinition)
				{					
					UpdateDefinition updateDef = (UpdateDefinition)item.getParentItem().getData();
					descLabel.setText(updateDef.getDescription());
					descContent.layout();

					//needed to update the scrolled composite
					Rectangle r = descScrolledComp.getClientArea();
					descScrolledComp.setMinSize(descContent.computeSize(r.width, SWT.DEFAULT));
				}
			}
			else //no tree item selected
			{
				// Skips the relayout when the default text is already shown.
				if(!Messages.updateDefaultDescription.equals(descLabel.getText()))
				{
					descLabel.setText(Messages.updateDefaultDescription);
					descContent.layout();
					
					//needed to update the scrolled composite
					Rectangle r = descScrolledComp.getClientArea();
					descScrolledComp.setMinSize(descContent.computeSize(r.width, SWT.DEFAULT));
				}
			}
			
			//This will update the list of checked items, then count them
			int checkedCount = treeViewer.getCheckedElements() == null ? 0 : treeViewer.getCheckedElements().length;
			applyButton.setEnabled(checkedCount>0);
		}
	}

	/**
	 * Method to register the context menu.
	 */
	private void registerContextMenu()
	{
		final MenuManager menuManager = new MenuManager();
		// The menu is rebuilt each time it opens so its entries match the current selection.
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new IMenuListener()
		{
			public void menuAboutToShow(IMenuManager manager)
			{
				manager.add(new GroupMarker("additions"));

				// Expand and collapse entries appear only when exactly one item is selected.
				if(treeViewer.getTree().getSelectionCount()==1)
				{
					TreeItem item = treeViewer.getTree().getSelection()[0];
					if(item.getItemCount() > 0)
					{
						// Offers collapse when the item is expanded and expand when it is not; it
						// is shown only for items with children.
						manager.add(new ExpandCollapseAction(item.getExpanded(), false));
					}

					manager.add(new ExpandCollapseAction(false, true));
					manager.add(new ExpandCollapseAction(true, true));
				}
			}
		});

		final Menu createContextMenu = menuManager.createContextMenu(treeViewer.getTree());
		treeViewer.getTree().setMenu(createContextMenu);
	}

	/**
	 * Inner class to implement the functionality of the context menu buttons.
	 */
	private class ExpandCollapseAction extends Action
	{
		private boolean collapse;
		private boolean allItems;

		public ExpandCollapseAction(boolean collapse, boolean allItems)
		{
			this.collapse = collapse;
			this.allItems = allItems;
		}

		@Override
		public String getText()
		{
			if(allItems)
			{
				if(collapse)
				{
					return com.obmenix.isxc.massconfig.ui.Messages.collapseAll;
				}
				else
				{
					return com.obmenix.isxc.massconfig.ui.Messages.expandAll;
				}
			}
			else
			{
				if(collapse)
				{
					return com.obmenix.isxc.massconfig.ui.Messages.collapseSubtrees;
				}
				else
				{
					return com.obmenix.isxc.massconfig.ui.Messages.expandSubtrees;
				}
			}
		}

		@Override
		public void run()
		{
			Rectangle clientArea = treeViewer.getTree().getClientArea();
			if(allItems)
			{
				//iterate through all top level tree items and collapse/expand subtrees
				for(TreeItem item : treeViewer.getTree().getItems())
				{
					setExpanded(item, !collapse, true, false, clientArea.height);
				}
			}
			else
			{
				//check if an item has been selected
				if(treeViewer.getTree().getSelectionCount()==1)
				{
					//get the selected item
					TreeItem item = treeViewer.getTree().getSelection()[0];
					// Whole-tree actions never scroll. For a single item, the subtree is brought
					// into view only when expanding.
					setExpanded(item, !collapse, true, !collapse, clientArea.height);
				}
			}
			treeViewer.refresh();
		}
	}

	/**
	 * Helper function to recursively set the expansion state of a tree item subtree,
	 * optionally showing the newly expanded items in the tree widget and finally returning
	 * the new available vertical space in the tree control.
	 * @param item The tree item to expand/collapse
	 * @param expanded true to cause the item to expand, false to make it collapse
	 * @param recurse if this is true, items will be expanded/collapsed beginning with this item down to the end of its subtree
	 * @param show if true, the items expanded will be shown in the control's client area, if false, the items are not shown even if they're expanded
	 * @param availableHeight the vertical space available in the Tree's client area
	 * @return the remaining height available in the Tree's client area
	 */
	private int setExpanded(TreeItem item, boolean expanded, boolean recurse, boolean show, int availableHeight)
	{
		//set the expander state of the item
		item.setExpanded(expanded);

		//works out the space take-up of the new item in our new expansion state
		Rectangle bounds = item.getBounds();
		// A shown item uses its row height plus the grid line width. With 300 px available, a 20
		// px row and 1 px lines leave 279.
		int newHeight = availableHeight;

		if(show)
		{
			//make this newly expanded item visible
			item.getParent().showItem(item);

			//new height of expanded item only if we want it to be displayed
			newHeight = availableHeight - (bounds.height + item.getParent().getGridLineWidth());
		}

		if(recurse && item.getItemCount() > 0)
		{
			//now, recurse over the subtree of this expanded item and do the same thing
			for(TreeItem child: item.getItems())
			{
				//only actually set this state to visible if the current item is and the item will still fit 
				boolean doShow = show && availableHeight > 2 * (bounds.height + item.getParent().getGridLineWidth());
				newHeight = setExpanded(child, expanded, recurse, doShow, availableHeight);
			}
		}
		
		return newHeight;
	}

	/**
	 * This is the dialog that will be shown when the selected updates contain ATS 
	 * updates.  It gives the user the possibility to cancel the operation.
	 *
	 */
	static class ATSErrorDialog extends Dialog
	{
		protected ATSErrorDialog(Shell parentShell)
		{
			super(parentShell);
		}
		
		@Override
		protected void configureShell(Shell newShell)
		{
			super.configureShell(newShell);
			newShell.setText(Messages.atsErrorMessageTitle);
		}
		
		@Override
		protected Control createDialogArea(Composite parent)
		{
			//set the main composite of the dialog.
			Composite comp = new Composite(parent, SWT.NONE);
			comp.setLayout(new GridLayout(1, false));
			comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			
			//set the top section to have the icon an the text
			Composite imageAndLabelComp = new Composite(comp, SWT.NONE);
			GridLayout gl = new GridLayout(2, false);
			gl.verticalSpacing = 0;
			gl.marginWidth = 0;
			imageAndLabelComp.setLayout(gl);
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
			gd.verticalIndent = 15;
			imageAndLabelComp.setLayoutData(gd);

			//icon
			ImageDescriptor warningDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin("com.obmenix.isxc.firmwareUpdate.ui", "resources/images/info.png");
			Image warningImage = warningDescriptor.createImage();
			final Button warning = new Button(imageAndLabelComp, SWT.NONE);
			warning.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			warning.setImage(warningImage);
			
			//text at the top
			Label label = new Label(imageAndLabelComp, SWT.NONE);
			label.setText(Messages.atsErrorMessage1);
			label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, true));
			
			//second paragraph
			Label label2 = new Label(comp, SWT.NONE);
			label2.setText(Messages.atsErrorMessage2);
			GridData gd2 = new GridData(SWT.BEGINNING, SWT.CENTER, true, true);
			gd2.verticalIndent = 10;
			label2.setLayoutData(gd2);
			
			//make the font bold
			Label boldRedText = new Label(comp, SWT.NONE);
			Font font = boldRedText.getFont();
			FontData[] fd = font.getFontData();
			// Makes a bold copy of the label's own font, keeping its face and size.
			for(FontData curFD : fd)
			{
			    curFD.setStyle(SWT.BOLD);
			}
			Font font2 = new Font(Display.getCurrent(), fd);
			boldRedText.setFont(font2);
			
			boldRedText.setText(Messages.atsErrorMessage3);
			GridData gd3 = new GridData(SWT.BEGINNING, SWT.CENTER, true, true);
			gd3.verticalIndent = 15;
			boldRedText.setLayoutData(gd3);
			
			return comp;
		}
	}
	
}
