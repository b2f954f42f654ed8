/*
 * Shows the map of the current device group in a GEF scrolling viewer, as a workbench view.
 * createPartControl looks up the workbench services, builds the viewer around a MapEditDomain and
 * takes the first group from the group view's selection. It then applies the current edit mode and
 * registers listeners, which dispose removes again. The group view's selections drive
 * selectionChanged, and resetViewer loads an editable or read-only map for the chosen group
 * depending on edit mode. Switching edit mode toggles drag and drop, command stack tracking and
 * map-change listening, and leaving a group or closing the workbench while editing brings up a
 * save prompt.
 */
package com.obmenix.isxc.maps.ui.internal.views;

import com.obmenix.isxc.device.model.device.IDeviceModelListener;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.group.IDeviceGroupService;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.maps.model.ICustomMapObservable;
import com.obmenix.isxc.maps.model.IMapService;
import com.obmenix.isxc.maps.model.events.IMapChangedListener;
import com.obmenix.isxc.maps.ui.internal.Messages;
import com.obmenix.isxc.maps.ui.internal.parts.DeviceEditPart;
import com.obmenix.isxc.maps.ui.internal.parts.MapViewEditPartFactory;
import com.obmenix.isxc.maps.ui.internal.parts.SensorEditPart;
import com.obmenix.isxc.maps.ui.internal.views.dnd.MapViewDragSourceEffect;
import com.obmenix.isxc.maps.ui.internal.views.dnd.MapViewDropTargetListener;
import com.obmenix.isxc.maps.ui.internal.views.dnd.MapViewTransferDragSourceListener;
import com.obmenix.isxc.maps.ui.internal.views.editmode.CommandStackEvaluator;
import com.obmenix.isxc.maps.ui.internal.views.editmode.EditModeEvaluator;
import com.obmenix.isxc.maps.ui.internal.views.editmode.HasParentGroupEvaluator;
import com.obmenix.isxc.maps.ui.internal.views.editmode.IEditModeListener;
import com.obmenix.isxc.maps.ui.internal.views.editmode.IEditModeManager;
import com.obmenix.isxc.maps.ui.internal.views.listeners.DeviceModelObserver;
import com.obmenix.isxc.maps.ui.internal.views.listeners.MapViewPartListener;
import com.obmenix.isxc.sensors.model.sensors.IDeviceSensorService;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.sensors.Sensor;
import com.netbotz.event.EventChannel;
import com.netbotz.event.EventChannelListener;
import com.netbotz.model.sensors.SensorEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.tools.PanningSelectionTool;
import org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.DelegatingDragAdapter;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * View class for displaying pertinent devices for a selected group.
 */
public class MapEditorView extends ViewPart implements EventChannelListener, IMapChangedListener, ISelectionListener, IEditModeListener {
	/**
	 * Workbench unique id for this view.
	 */
	public final static String ID = "com.obmenix.isxc.maps.ui.mapview"; //$NON-NLS-1$

	/**
	 * Workbench unique id for the group view which provides the main selection
	 * for this view
	 */
	public final static String GROUP_VIEW_ID = "com.obmenix.isxc.device.ui.views.devicegroupview"; //$NON-NLS-1$

	/**
	 * Static id of the context menu
	 */
	private static final String VIEWER_CONTEXT_MENU = "com.obmenix.isxc.maps.mapviewmenu"; //$NON-NLS-1$

	/**
	 * Observer built around the viewer in createPartControl and registered with the device service
	 * in addListeners.
	 */
	private IDeviceModelListener deviceListObserver;
	private MapViewPartListener partListener;

	/**
	 * Registered with the workbench so that a shutdown during editing brings up the save prompt.
	 */
	private final CloseWorkbenchListener closeAppListener = new CloseWorkbenchListener();
	/**
	 * Scratch lists refilled for each sensor event; entry i of the sensor id list pairs with entry
	 * i of the device list when both go to the sensor service.
	 */
	private final List<String> updateSensorList = new ArrayList<String>();
	private final List<Device> deviceList = new ArrayList<Device>();

	/**
	 * Both listeners are created only for administrators in addDragAndDrop and stay null
	 * otherwise.
	 */
	private MapViewDropTargetListener mapViewDropTargetListener;
	private MapViewTransferDragSourceListener mapViewTransferDragSourceListener;


	private IMapService mapService;
	private IDeviceService deviceService;
	private IDeviceGroupService deviceGroupService;
	private IEditModeManager editModeManager;

	/**
	 * Graphical viewer showing the map.
	 */
	private ScrollingGraphicalViewer viewer;

	private MapViewEditPartFactory mapViewEditPartFactory;

	private EditDomain editDomain;
	private MapSelectionManager mapSelectionManager;

	private ScalableFreeformRootEditPart rootEditPart;

	/**
	 * Group whose map is shown; when it is unset, resetViewer falls back to the root group from
	 * the group service.
	 */
	private DeviceGroup selectedGroup;

	/**
	 * Map for selectedGroup, editable in edit mode and read-only otherwise; its observers are
	 * removed before it is replaced.
	 */
	private ICustomMapObservable selectedMap;

	private EditModeEvaluator editModeEvaluator;
	private CommandStackEvaluator commandStackEvaluator;
	private HasParentGroupEvaluator hasParentGroupEvaluator;

	/**
	 * These two variables represent the result of merging a MapViewTransferDragSourceListener into a DragSource
	 */
	private DelegatingDragAdapter dragAdapter;
	/**
	 * Created each time edit mode is left and disposed when it is entered, so for administrators
	 * it exists only outside edit mode.
	 */
	private DragSource dragSource;


	@Override
	public void createPartControl(Composite parent) {

		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.obmenix.isxc.device.ui.MapViewContextId");

		// Services are fetched before anything else because getMapModel, toggleEditMode and
		// addListeners all use them.
		deviceService = (IDeviceService) PlatformUI.getWorkbench().getService(IDeviceService.class);
		deviceGroupService = (IDeviceGroupService) PlatformUI.getWorkbench().getService(IDeviceGroupService.class);
		mapService = (IMapService) PlatformUI.getWorkbench().getService(IMapService.class);
		editModeManager = (IEditModeManager) PlatformUI.getWorkbench().getService(IEditModeManager.class);
		editModeManager.addEditModeListener(this);

		setupGraphicalViewer(parent);

		// If the group view's first selected element is not a DeviceGroup, selectedGroup stays
		// null and resetViewer later shows the root group.
		ISelection groupSelection = getViewSite().getPart().getSite().getWorkbenchWindow().getSelectionService().getSelection(MapEditorView.GROUP_VIEW_ID);
		if (groupSelection instanceof StructuredSelection) {
			if (((StructuredSelection) groupSelection).getFirstElement() instanceof DeviceGroup) {
				selectedGroup = (DeviceGroup) ((StructuredSelection) groupSelection).getFirstElement();
			}
		}

		addContextMenu();

		deviceListObserver = new DeviceModelObserver(viewer);

		editModeEvaluator = new EditModeEvaluator();
		hasParentGroupEvaluator = new HasParentGroupEvaluator();

		// getAdapter reads the command stack from the viewer's edit domain, so this must come
		// after setupGraphicalViewer.
		commandStackEvaluator = new CommandStackEvaluator((CommandStack) getAdapter(CommandStack.class));

		partListener = new MapViewPartListener();

		addDragAndDrop();

		// Applying the current mode sets up drag and drop or command stack tracking and loads the
		// first map; the other listeners are added only after that.
		stateChanged(editModeManager.getIsEditMode());
		addListeners();
	}

	/**
	 * Only creates the drag and drop objects; addDragAndDropListeners attaches them whenever edit
	 * mode is off.
	 */
	private void addDragAndDrop() {
		/*drag and drop is only available to administrators*/
		if (ServerConnectionData.getInstance().isAdministrator()) {
			mapViewDropTargetListener = new MapViewDropTargetListener(this);
			dragAdapter = new DelegatingDragAdapter();
			mapViewTransferDragSourceListener = new MapViewTransferDragSourceListener(viewer);
		}
	}

	/**
	 * add drag and drop Listeners
	 */
	private void addDragAndDropListeners() {
		/*drag and drop is only available to administrators*/
		if (ServerConnectionData.getInstance().isAdministrator() && viewer != null && viewer.getControl() != null && !viewer.getControl().isDisposed()) {
			// The drag source allows move operations only.
			dragSource = new DragSource(viewer.getControl(), DND.DROP_MOVE);
			dragSource.setDragSourceEffect(new MapViewDragSourceEffect(dragSource.getDisplay(), getGraphicalViewer().getControl()));


			getGraphicalViewer().addDropTargetListener(mapViewDropTargetListener);
			dragAdapter.addDragSourceListener(mapViewTransferDragSourceListener);
			dragSource.addDragListener(dragAdapter);
		}
	}

	/**
	 * Undoes addDragAndDropListeners; the drag source is disposed and cleared, because SWT allows
	 * only one drag source per control and the next call makes a new one.
	 */
	private void removeDragAndDropListeners() {
		if (ServerConnectionData.getInstance().isAdministrator()) {
			getGraphicalViewer().removeDropTargetListener(mapViewDropTargetListener);
			dragAdapter.removeDragSourceListener(mapViewTransferDragSourceListener);
			if (dragSource != null && !dragSource.isDisposed()) {
				dragSource.removeDragListener(dragAdapter);
				dragSource.dispose();
				dragSource = null;
			}

		}
	}

	/**
	 * The edit domain and selection manager are wired to the viewer before the tool is set. The
	 * root edit part and factory are set up here, and resetViewer supplies the contents later.
	 */
	private void setupGraphicalViewer(Composite parent) {

		viewer = new MapScrollingGraphicalViewer();
		viewer.createControl(parent);

		GraphicalViewerKeyHandler graphicalViewerKeyHandler = new GraphicalViewerKeyHandler(viewer);
		viewer.setKeyHandler(graphicalViewerKeyHandler);
		editDomain = new MapEditDomain();
		editDomain.addViewer(viewer);
		viewer.setEditDomain(editDomain);
		mapSelectionManager = new MapSelectionManager();
		viewer.setSelectionManager(mapSelectionManager);

		PanningSelectionTool selectionTool = new PanningSelectionTool();
		selectionTool.setEditDomain(editDomain);
		selectionTool.setViewer(viewer);

		editDomain.setActiveTool(selectionTool);
		editDomain.loadDefaultTool();

		rootEditPart = new ScalableFreeformRootEditPart();
		/** Set Zoom Level */
		rootEditPart.getZoomManager().setZoomLevels(new double[] { .25, .5, .75, 1.0, 1.25, 1.5 });
		rootEditPart.getZoomManager().setZoom(1.0);
		viewer.setRootEditPart(rootEditPart);
		mapViewEditPartFactory = new MapViewEditPartFactory();
		viewer.setEditPartFactory(mapViewEditPartFactory);
		viewer.getControl().setBackground(ColorConstants.listBackground);

		/** Register Selection Provider */
		getViewSite().setSelectionProvider(mapSelectionManager);
	}

	@Override
	public void dispose() {
		removeListeners();
		super.dispose();
	}
	/**
	 * Retrieve an object for the given interface
	 */
	@Override
	public Object getAdapter(Class adapter) {
		// rootEditPart and viewer are set in createPartControl, so these lookups depend on it
		// having run.
		if (adapter.equals(ZoomManager.class)) {
			return rootEditPart.getZoomManager();
		} else if (adapter.equals(GraphicalViewer.class)) {
			return viewer;
		} else if (adapter.equals(MapEditorView.class)) {
			return this;
		} else if (adapter.equals(CommandStack.class)) {
			// This is the stack of the viewer's MapEditDomain, the same one the command stack
			// evaluator and checkIfSaveNeeded use.
			return viewer.getEditDomain().getCommandStack();
		}
		return super.getAdapter(adapter);
	}

	/**
	 * Registering the Context Menu
	 */
	private void addContextMenu() {
		ContextMenuProvider provider = new ContextMenuProvider(getGraphicalViewer()) {

			@Override
			public void buildContextMenu(IMenuManager menu) {
				// Each build starts from an empty menu and the provider adds no items of its own;
				// content comes from contributions registered for VIEWER_CONTEXT_MENU.
				menu.removeAll();
			}
		};

		getGraphicalViewer().setContextMenu(provider);
		getViewSite().getPart().getSite().registerContextMenu(VIEWER_CONTEXT_MENU, provider, viewer);
	}

	public void resetViewer() {
		// Observers of the old map are removed before it is replaced, so the old map no longer
		// notifies them.
		if (selectedMap != null) {
			selectedMap.deleteObservers();
			selectedMap = null;
		}
		// With no group chosen, the root group is shown.
		if (getSelectedGroup() == null) {
			setSelectedGroup(deviceGroupService.getRoot());
		}
		// getMapModel reads the group's id, so it relies on the fallback above having set a group.
		selectedMap = getMapModel(selectedGroup);
		Runnable updateViewerRunnable = new Runnable() {
			public void run() {
				if (selectedGroup != null) {
					// The factory gets the new map before setContents, because setContents builds
					// the edit parts through the factory.
					mapViewEditPartFactory.setObservableMap(selectedMap);
					getGraphicalViewer().deselectAll();
					getGraphicalViewer().setContents(selectedGroup);
				}
			}
		};
		// Runs on the caller's thread and shows a busy cursor while the edit parts are rebuilt.
		BusyIndicator.showWhile(this.getViewSite().getShell().getDisplay(), updateViewerRunnable);
	}

	/**
	 * Edit mode chooses the kind of map: editable while editing and read-only otherwise, both
	 * looked up by the group's id.
	 */
	protected ICustomMapObservable getMapModel(DeviceGroup group) {
		ICustomMapObservable result = null;
		if (editModeManager.getIsEditMode()) {
			result = getMapService().getEditableCustomMap(group.getId());
		}
		else {
			result = getMapService().getReadOnlyCustomMap(group.getId());
		}
		return result;
	}

	/**
	 * Counterpart of removeListeners, which also drops the map-change listener added in
	 * toggleEditMode and the edit-mode listener added in createPartControl.
	 */
	private void addListeners() {
		editModeEvaluator.startListening();
		getDeviceService().addDeviceModelListener(deviceListObserver);
		getSite().getWorkbenchWindow().getSelectionService().addSelectionListener(GROUP_VIEW_ID, this);
		EventChannel.getInstance().subscribe(this);
		getSite().getWorkbenchWindow().getPartService().addPartListener(partListener);
		PlatformUI.getWorkbench().addWorkbenchListener(closeAppListener);
	}

	public boolean isEditMode() {
		return editModeManager.getIsEditMode();
	}

	/**
	 * Entering edit mode removes drag and drop, starts tracking the command stack and stops
	 * listening for map changes, which would otherwise call resetViewer; leaving edit mode
	 * reverses all three. The title changes only when a group is selected.
	 */
	private void toggleEditMode(boolean isEditMode) {
		if (isEditMode) {
			removeDragAndDropListeners();
			commandStackEvaluator.startListening();
			getMapService().removeMapChangedListener(this);
			if (selectedGroup != null) {
				setPartName(Messages.mapViewEditingTitle);
			}
		}
		else {
			addDragAndDropListeners();
			commandStackEvaluator.stopListening();
			getMapService().addMapChangedListener(this);
			if (selectedGroup != null) {
				setPartName(Messages.mapViewTitle);
			}
		}
	}

	private void removeListeners() {
		editModeEvaluator.stopListening();
		getSite().getWorkbenchWindow().getPartService().removePartListener(partListener);
		getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(GROUP_VIEW_ID, this);
		getDeviceService().removeDeviceModelListener(deviceListObserver);
		PlatformUI.getWorkbench().removeWorkbenchListener(closeAppListener);
		EventChannel.getInstance().unsubscribe(this);
		getMapService().removeMapChangedListener(this);
		editModeManager.removeEditModeListener(this);
	}

	public DeviceGroup getSelectedGroup() {
		return selectedGroup;
	}

	private void setSelectedGroup(DeviceGroup group) {
		selectedGroup = group;
	}

	public GraphicalViewer getGraphicalViewer() {
		return viewer;
	}

	public ICustomMapObservable getSelectedMap() {
		return selectedMap;
	}

	protected IDeviceService getDeviceService() {
		return deviceService;
	}

	protected IMapService getMapService() {
		return mapService;
	}


	/**
	 * Update the map when it changes.
	 */
	public void mapChanged(String id) {
		// Reloads only outside edit mode, and only when the changed id equals the group id of the
		// shown map; a null id is ignored.
		if (!editModeManager.getIsEditMode() && id != null && id.equals(getSelectedMap().getMap().getDeviceGroupId())) {
			resetViewer();
		}
	}

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if (selection instanceof StructuredSelection) {
			StructuredSelection ss = (StructuredSelection) selection;
			// Outside edit mode any group selection is taken. In edit mode it is taken only if it
			// names a different group and the save prompt is not cancelled; short-circuiting means
			// selecting the same group shows no prompt and changes nothing.
			if (ss.getFirstElement() instanceof DeviceGroup && (!editModeManager.getIsEditMode() || (!((DeviceGroup) ss.getFirstElement()).getId().equals(selectedGroup.getId()) && checkIfSaveNeeded(true)))) {
				selectedGroup = (DeviceGroup) ss.getFirstElement();
				hasParentGroupEvaluator.selectionChanged();
				resetViewer();
			}
			else if (ss.getFirstElement() instanceof Device) {
				 // A device selected elsewhere is mirrored into the map. The reveal is posted to
				 // the UI thread and skipped if the workbench has stopped by then.
				 mapSelectionManager.setSelection(selection);
				 final List selectedEditParts = viewer.getSelectedEditParts();
				 if (!selectedEditParts.isEmpty()) {
					 Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							if (PlatformUI.isWorkbenchRunning()) {
							    viewer.reveal((EditPart) selectedEditParts.get(0));
							}
						}
					 	});
				 }
			}
		}
	}

	/**
	 * Returns whether the caller may leave the current map. With no map, no command stack, no
	 * active window or edit mode off, it returns true without asking.
	 */
	public boolean checkIfSaveNeeded(boolean allowCancel) {
		boolean resetMap = true;
		CommandStack commandStack = (CommandStack) getAdapter(CommandStack.class);
		if (selectedMap != null && commandStack != null && editModeManager.getIsEditMode() && PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null) {
			resetMap = false;
			String[] buttons = null;
			if (allowCancel) {
				buttons = new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL };
			}
			else {
				buttons = new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL };
			}
			MessageDialog openYesNoCancelQuestion = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.saveChangesTitle,
					null, Messages.saveMapChangesMessage, MessageDialog.QUESTION, buttons, 0);
			// result is the index of the pressed button: 0 = yes, 1 = no
			int result = openYesNoCancelQuestion.open();
			if (result == 0) {
				mapService.saveMap(selectedMap);
			}
			// Yes or No both end editing; any other result, such as Cancel at index 2, keeps the
			// current map and edit mode.
			if (result == 0 || result == 1) {
				resetMap = true;
			}
			// Editing ends, and the command stack is emptied and marked as saved so it holds
			// nothing to undo and reports a clean state.
			if (resetMap) {
				if (editModeManager.getIsEditMode()) {
					editModeManager.setEditMode(false);
					if (commandStack != null) {
						commandStack.flush();
						commandStack.markSaveLocation();
					}
				}
			}
			else {
				// After a cancel the group view is put back on the current group. This view stops
				// listening meanwhile, so the restored selection does not come back through
				// selectionChanged and prompt again.
				IViewPart viewPart = getSite().getPage().findView(GROUP_VIEW_ID);
				getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(GROUP_VIEW_ID, this);
				if (viewPart != null) {
					viewPart.getSite().getSelectionProvider().setSelection(new StructuredSelection(selectedGroup));
				}
				getSite().getWorkbenchWindow().getSelectionService().addSelectionListener(GROUP_VIEW_ID, this);
			}
		}
		return resetMap;
	}

	/**
	 * Also called once from createPartControl; toggles the mode-specific listeners, then reloads
	 * the map so it is editable or read-only to match.
	 */
	public void stateChanged(boolean isEditMode){
		toggleEditMode(isEditMode);
		resetViewer();
	}

	/**
	 * This method handles sensor change events posted through an event channel.
	 * They will update the state of the appropriate sensors for a given model.
	 *
	 * @param event SensorEvent object defining the change.
	 */
	private void handleEventChannel(final SensorEvent event) {
		// With no map shown there is nothing to sync.
		if (getSelectedMap() != null ) {

			// The shared lists are cleared for each event, so they hold only this event's pairs.
			updateSensorList.clear();
			deviceList.clear();

			Iterable<String> deviceIds = event.getDeviceIds();
			final Map<String, Sensor> sensors = getSelectedMap().getSensors();

			final SensorEvent sensorEvent = event;

			//Synching sensor Edit Parts
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (PlatformUI.isWorkbenchRunning()) {
						SensorEditPart sensorPart;
						Collection<SensorEditPart> editPartsToRefresh = new ArrayList<SensorEditPart>();

						Collection values = viewer.getVisualPartMap().values();
						sensorPart = null;
						for (Object editPart : values) {
							if (editPart instanceof SensorEditPart) {
								sensorPart = (SensorEditPart)editPart;
								if (sensorEvent.getUpdatedSensors() != null
										&& sensorEvent.getUpdatedSensors().contains(sensorPart.getModel())) {
									editPartsToRefresh.add(sensorPart);
								}
							}
						}
						for (SensorEditPart curSensorPart : editPartsToRefresh) {
							curSensorPart.refresh();
						}
					}
				}
			});

			//Synching device Edit Parts
			for (String string : deviceIds) {
				if (sensors.get(string) != null) {
					if (getDeviceService().getDeviceMap().get(string) != null) {
						updateSensorList.add(sensors.get(string).getId());
						deviceList.add(getDeviceService().getDeviceMap().get(string));
					}
				}
			}

			if (!deviceList.isEmpty()) {
				IDeviceSensorService sensorService = (IDeviceSensorService) PlatformUI.getWorkbench().getService(IDeviceSensorService.class);
				// The sensor service is called on the current thread with the paired lists, and
				// the result is applied later on the UI thread.
				final Collection<Sensor> sensorsResult = sensorService.getSensors(deviceList, updateSensorList, true);
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						if (PlatformUI.isWorkbenchRunning()) {
							try {
								DeviceEditPart editPart = null;
								for (Sensor sensor : sensorsResult) {
									// A returned sensor replaces the map entry only when the entry
									// under its pod id has the same sensor id; each device part
									// whose model id is that pod id is then refreshed.
									if (getSelectedMap().getSensors().get(sensor.getPodId()) != null && getSelectedMap().getSensors().get(sensor.getPodId()).getId().equals(sensor.getId())) {
										getSelectedMap().getSensors().put(sensor.getPodId(), sensor);
										Collection values = viewer.getVisualPartMap().values();
										for (Object object : values) {
											if (object instanceof DeviceEditPart) {
												editPart = (DeviceEditPart)object;
												if (editPart.getModelId().equals(sensor.getPodId())) {
													editPart.refresh();
												}
											}
										}
									}
								}
							} catch (Exception e) {
							}
						}
					}
				});
			}
		}
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}

	/**
	 * Watches for workbench shutdown so that unsaved edits to the map get a save prompt.
	 */
	private class CloseWorkbenchListener implements IWorkbenchListener {
		public void postShutdown(IWorkbench workbench) {
		}

		public boolean preShutdown(IWorkbench workbench, boolean forced) {
			// Whatever the answer to the prompt, true is returned and shutdown goes on.
			if (isEditMode()) {
				checkIfSaveNeeded(true);
			}
			return true;
		}
	}
}
