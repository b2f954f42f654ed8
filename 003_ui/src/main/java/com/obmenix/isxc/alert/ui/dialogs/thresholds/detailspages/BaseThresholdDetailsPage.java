/*
 * Shows sensor and policy block pairs for one policy class in a checkbox tree, and lets the user
 * add, edit and remove those thresholds. createContents builds the tree first and then the button
 * row, and subclasses supply the columns, the policy class id, the display name and the
 * configuration dialog. Add, edit and double-click each build a list of pairs and pass it to
 * openConfigPage; when that returns Window.OK, refreshSensors reloads matching blocks from the
 * thresholds service and merges them into sensorList. sensorList is the tree's input and is
 * changed in place by remove and refresh, followed by a viewer refresh.
 */
package com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages;

import com.obmenix.isxc.alert.model.IAlertThresholdsService;
import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.SelectSensorsForThresholdDialog;
import com.obmenix.isxc.alert.ui.sorters.NbSensorSorter;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.widgetutils.filters.TreeViewerPatternFilter;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericTextSorter;
import com.obmenix.isxc.widgetutils.sorters.TreeSortSelectionListener;
import com.obmenix.isxc.widgetutils.views.CheckboxFilteredTree;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.sensors.Sensor;
import com.netbotz.parser.datatype.NumberType;
import com.netbotz.parser.variable.NbPolicyBlock;
import com.netbotz.parser.variable.NbPolicyClass;
import com.netbotz.parser.variable.sensor.NbNumSensor;
import com.netbotz.parser.variable.sensor.NbSensor;
import com.netbotz.util.Pair;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.progress.IProgressService;

public abstract class BaseThresholdDetailsPage implements IDetailsPage {

	/**
	 * Policy block parameter names for subclasses; PairWithNbPolicyBlockSorter takes a name like
	 * these and looks it up with NbPolicyBlock.getParameter.
	 */
	protected static final String DUR_PARAMETER = "duration";
	protected static final String MAX_PARAMETER = "max";
	protected static final String MIN_PARAMETER = "min";
	protected static final String DEC_PARAMETER = "decsize";
	protected static final String INC_PARAMTETER = "incsize";
	protected static final String WIN_PARAMETER = "timewin";
	protected Button addThresholdButton;
	protected Button editThresholdButton;
	protected Button removeThresholdButton;
	protected TreeViewer thresholdsViewer;
	/**
	 * The same list object is the viewer input, so edits made here appear after
	 * thresholdsViewer.refresh(); it is package-private, not protected.
	 */
	List<Pair<NbSensor, NbPolicyBlock>> sensorList;
	protected IManagedForm managedForm;
	/**
	 * The candidate list that getSensorsForAdding returns for the add dialog unless a subclass
	 * overrides it.
	 */
	protected List<NbSensor> allSensors;
	protected IAlertThresholdsService thresholdsService;
	protected IDeviceService deviceService;
	/**
	 * Decides the type checks in the edit button and in isCorrectSensorType;
	 * "/nbSensor/nbNumSensor" and "/nbSensor/nbStateSensor" get their own handling.
	 */
	private final String sensorClasspath;
	/**
	 * Stays null until addButtons runs; createViewer runs first and attaches listeners that call
	 * refreshSelectDeselectButton, hence that method's null guard.
	 */
	private Button selectAllButton;

	/**
	 * A null sensors argument becomes an empty list so the viewer and the list operations never
	 * see null; a non-null list is stored as given, so removals and merges change the caller's
	 * list. Both services come from the running workbench at construction time.
	 */
	public BaseThresholdDetailsPage(List<Pair<NbSensor, NbPolicyBlock>> sensors, List<NbSensor> allSensors, String sensorClasspath) {
		if (sensors == null) {
			sensorList = new ArrayList<>();
		} else {
			sensorList = sensors;
		}
		this.allSensors = allSensors;
		this.sensorClasspath = sensorClasspath;
		thresholdsService = (IAlertThresholdsService) PlatformUI.getWorkbench().getService(IAlertThresholdsService.class);
		deviceService = (IDeviceService) PlatformUI.getWorkbench().getService(IDeviceService.class);
	}

	/**
	 * Called from createViewer after the listeners and before setInput, so columns exist when the
	 * rows are first shown; createColumn is the helper for adding them.
	 */
	protected abstract void setupUsersColumns(); 

	/**
	 * The return value is compared with Window.OK, and only that result makes the caller run
	 * refreshSensors on the same list.
	 */
	protected abstract int openConfigPage(List<Pair<NbSensor, NbPolicyBlock>> sensorList);
	
	/**
	 * Matched against NbPolicyClass.getId when adding and against NbPolicyBlock.getPolicyClassId
	 * when refreshing, so it must be a policy class id.
	 */
	protected abstract String getPolicyClass();
	
	/**
	 * Passed as the title argument of SelectSensorsForThresholdDialog.
	 */
	protected abstract String getDisplayName();

	/**
	 * The tree is created before the buttons, so it sits above the button row in the one-column
	 * grid.
	 */
	@Override
	public void createContents(Composite parent) {
		parent.setLayout(new GridLayout(1, false));
		parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		parent.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

		// managedForm must already be set here; this is the first place it is read.
		final FormToolkit toolKit = managedForm.getToolkit();

		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(1, false));		
		comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createViewer(comp);
		addButtons(comp);

		// Registers a SectionPart for the composite with the managed form.
		SectionPart spart = new SectionPart(comp, toolKit, SWT.NONE);
		managedForm.addPart(spart);
	}

	protected void createViewer(Composite parent) {
		// CheckboxFilteredTree provides check boxes and a pattern filter field; the 175 pixel
		// height hint sets the tree's preferred height.
		thresholdsViewer = new CheckboxFilteredTree(parent, SWT.BORDER | SWT.V_SCROLL, new TreeViewerPatternFilter()).getViewer();
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = 175;
		thresholdsViewer.getTree().setLayoutData(gd);
		thresholdsViewer.setContentProvider(new SensorThresholdsContentProvider());
		thresholdsViewer.getTree().setHeaderVisible(true);
		thresholdsViewer.getTree().setLinesVisible(true);
		
		// Clicking a checkbox changes check state without changing which pair is selected, so
		// enablement is recomputed on every mouse up.
		thresholdsViewer.getTree().addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {}
			public void mouseDown(MouseEvent e) {}
			public void mouseUp(MouseEvent e) {
				enableButtons();
			}
		});
		
		thresholdsViewer.getTree().addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}

			@Override
			public void widgetSelected(SelectionEvent e) {
				refreshSelectDeselectButton();
				enableButtons();
			}
		});
		// Any repaint recomputes the select-all box, so it follows check changes that fire no
		// selection event.
		thresholdsViewer.getTree().addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				refreshSelectDeselectButton();				
			}
		});
		// Double-click edits only the first selected pair and skips the unit and enum checks that
		// the edit button applies.
		thresholdsViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				List<Pair<NbSensor, NbPolicyBlock>> sensorPairList = new ArrayList<>();
				sensorPairList.add((Pair<NbSensor, NbPolicyBlock>)((TreeSelection)event.getSelection()).getFirstElement());
				if (openConfigPage(sensorPairList) == Window.OK) {
					refreshSensors(sensorPairList);
				}
			}
		});
		// Columns must exist before setInput.
		setupUsersColumns();

		thresholdsViewer.setInput(sensorList);
		
		// Selects the first row when there is one; an empty tree gets no selection.
		if (thresholdsViewer.getTree().getItemCount() > 0)
			thresholdsViewer.getTree().setSelection(thresholdsViewer.getTree().getItem(0));
	}
	
	/**
	 * The select-all box ends up checked only when every top-level item is checked. For checks
	 * true, true, false the loop sets true twice, then false, and stops; an empty tree leaves it
	 * unchecked.
	 */
	public void refreshSelectDeselectButton() {
		if (selectAllButton != null) {
			TreeItem[] items = thresholdsViewer.getTree().getItems();
			if (items.length > 0) {
				for (int i = 0; i < items.length; i++) {
					if (!items[i].getChecked()) {
						selectAllButton.setSelection(false);
						break;
					}
					selectAllButton.setSelection(true);
				}
			} else {
				selectAllButton.setSelection(false);
			}
		}
	}
	
	/**
	 * Edit and remove depend on checked items, not selected ones, and are enabled only if at least
	 * one item is checked.
	 */
	private void enableButtons() {
		editThresholdButton.setEnabled(false);
		removeThresholdButton.setEnabled(false);
		TreeItem[] items = thresholdsViewer.getTree().getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].getChecked()) {
				editThresholdButton.setEnabled(true);
				removeThresholdButton.setEnabled(true);
				break;
			}
		}
	}
	

	/**
	 * One row of four columns holding select-all, add, edit and remove; edit and remove start
	 * disabled until a check exists.
	 */
	protected void addButtons(Composite parent) {
		Composite buttonsComp = new Composite(parent, SWT.NONE);
		buttonsComp.setLayout(new GridLayout(4, false));
		buttonsComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		selectAllButton = new Button(buttonsComp, SWT.CHECK);
		selectAllButton.setText(Messages.selectAll);
		selectAllButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		// Sets every row's check to the box's new state, then updates edit and remove enablement
		// to match.
		selectAllButton.addSelectionListener(new SelectionListener() {
						
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				TreeItem[] items = thresholdsViewer.getTree().getItems();
				for (int i = 0; i < items.length; i++) {
					items[i].setChecked(selectAllButton.getSelection());
				}
				enableButtons();
			}
		});

		addThresholdButton = new Button(buttonsComp, SWT.PUSH);
		addThresholdButton.setText(Messages.addThresholdButtonText);
		addThresholdButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		addThresholdButton.addSelectionListener(new AddSelectionListener());
		
		editThresholdButton = new Button(buttonsComp, SWT.PUSH);
		editThresholdButton.setText(Messages.editThresholdButtonText);
		editThresholdButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		editThresholdButton.setEnabled(false);
		// Collects checked pairs in tree order and opens the configuration page for them together,
		// but only if they are compatible with the first checked sensor.
		editThresholdButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<Pair<NbSensor, NbPolicyBlock>> thresholdList = new ArrayList<>();
				
				TreeItem[] treeItems = thresholdsViewer.getTree().getItems();
				NbSensor sensor = null;
				boolean errorFound = false;
				for (int i = 0; i < treeItems.length; i++) {
					if (!errorFound && treeItems[i].getChecked()) {
						@SuppressWarnings("unchecked")
						Pair<NbSensor, NbPolicyBlock> sensorPair = (Pair<NbSensor, NbPolicyBlock>)treeItems[i].getData();
						// The first checked sensor is the reference; each later sensor is compared
						// with it and never with the others. With state enums, reference {open,
						// closed} and a later {open, closed, unknown} passes; in the opposite
						// order it fails because "unknown" is missing.
						if (sensor == null) {
							sensor = sensorPair.first;
						}
						else if (sensorClasspath.equals("/nbSensor/nbNumSensor")) {
							// A reference with a null units id or class path counts as a mismatch,
							// so numeric sensors need non-null, equal units and class paths.
							if (sensor.getUnitsId() == null || sensor.getClassPath() == null || 
									!sensor.getUnitsId().equals(sensorPair.first.getUnitsId()) || !sensor.getClassPath().equals(sensorPair.first.getClassPath())) {
								MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.thresholdTypeErrorTitle, Messages.thresholdTypeErrorMsg);
								errorFound = true;
								break;
							}
						}
						else if (sensorClasspath.equals("/nbSensor/nbStateSensor")) {
							String[] sensorEnum1 = sensor.getEnum();
							String[] sensorEnum2 = sensorPair.first.getEnum();
							for (String enum1 : sensorEnum1) {
								boolean foundEnum = false;
								for (String enum2 : sensorEnum2) {
									if (enum1.equals(enum2)) {
										foundEnum = true;
										break;
									}
								}
								if (!foundEnum) {
									errorFound = true;
									MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.thresholdTypeErrorTitle, Messages.thresholdTypeErrorMsg);
									break;
								}
							}
						}
						// Also reached after a state mismatch, because that break leaves only the
						// enum loop; errorFound then skips the remaining items and blocks the
						// dialog.
						thresholdList.add(sensorPair);
					}
				}
				if (!errorFound && openConfigPage(thresholdList) == Window.OK) {
					refreshSensors(thresholdList);
				}
			}
		});
		
		removeThresholdButton = new Button(buttonsComp, SWT.PUSH);
		removeThresholdButton.setText(Messages.removeThresholdButtonText);
		removeThresholdButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		removeThresholdButton.setEnabled(false);
		// For each checked pair, finds the Bot that owns the sensor, deletes its policy block
		// there and drops the pair from sensorList. A pair whose bot cannot be resolved stays in
		// the list.
		removeThresholdButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}

			@Override
			public void widgetSelected(SelectionEvent e) {
				TreeItem[] treeItems = thresholdsViewer.getTree().getItems();
				for (int i = 0; i < treeItems.length; i++) {
					if (treeItems[i].getChecked()) {
						@SuppressWarnings("unchecked")
						Pair<NbSensor, NbPolicyBlock> pair = (Pair<NbSensor, NbPolicyBlock>)treeItems[i].getData();
						NbSensor sensor = pair.first;
						Bot bot = null;
						Device device = thresholdsService.getDeviceForSensorId(sensor.getGuid());
						// A device that is not a Bot is resolved through its bot id: the server
						// when the ids match, otherwise the entry in the device map, used only if
						// that entry is a Bot.
						if (!(device instanceof Bot) && device != null) {
							if (deviceService.getServer().getId().equals(device.getBotId())) {
								bot = (Bot)deviceService.getServer();
							} 
							else {
								device = deviceService.getDeviceMap().get(device.getBotId());
								if (device instanceof Bot) {
									bot = (Bot)device;
								}
							}
						}
						if (bot != null) {
							thresholdsService.deletePolicyBlock(pair.second, bot);
							sensorList.remove(pair);
						}
					}
				}
				// The refresh waits until after the loop so all removals appear together; the
				// buttons are then recomputed because the checked rows may be gone.
				thresholdsViewer.refresh();
				enableButtons();
				refreshSelectDeselectButton();
			}
		});
	}
	
	/**
	 * Reloads the blocks of this page's policy class for every sensor on the devices behind the
	 * given pairs, then merges them into sensorList. Callers pass the same list they gave
	 * openConfigPage.
	 */
	protected void refreshSensors(final List<Pair<NbSensor, NbPolicyBlock>> thresholdList) {
		IProgressService progress = PlatformUI.getWorkbench().getProgressService();
		try {
			// Runs forked and not cancelable; the work reads services and fills sensorList, and
			// the tree is refreshed only after run returns.
			progress.run(true, false, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask(Messages.loadingExistingThresholds, IProgressMonitor.UNKNOWN);
					List<Pair<NbSensor, NbPolicyBlock>> tempSensorList = new ArrayList<>();
					List<Device> deviceList = new ArrayList<>();
					for (Pair<NbSensor, NbPolicyBlock> pair : thresholdList) {
						Device device = thresholdsService.getDeviceForSensorId(pair.first.getGuid());
						// Pairs whose sensor has no device add nothing to the device list.
						if (device != null) {
							deviceList.add(device);
						}
					}
					NbPolicyClass policyClass = null;
					Collection<Sensor> allSensors = thresholdsService.getSensors(deviceList);
					if (allSensors != null) {
						for (Sensor sensor : allSensors) {
							// Sensors of other types are skipped before any per-bot lookup.
							if (!isCorrectSensorType(sensor)) {
								continue;
							}
							// The sensor's pod may be a Bot itself or a device beneath one;
							// getParentBot walks up in the second case.
							Device parentBot = deviceService.getDeviceMap().get(sensor.getPodId());
							if (!(parentBot instanceof Bot)) {
								parentBot = deviceService.getParentBot(parentBot);
							}
							String sensorId = sensor.getId();
							// The monitored-sensor lookup takes the id without the bot prefix: bot
							// "b1" and sensor "b1_temp" give "temp".
							if (sensorId.startsWith(parentBot.getId())) {
								// strip the bot id prefix from the sensor id
								sensorId = sensorId.replace((parentBot.getId() + "_"), "");
							}
							// The first numeric policy class is fetched once, on the first sensor
							// that passes the filter, and then passed for every sensor.
							if (policyClass == null) {
								List<Bot> botList = new ArrayList<>();
								botList.add((Bot)parentBot);
								policyClass = thresholdsService.getNumericPolicyClasses().get(0);
							}
							Map<NbSensor, List<NbPolicyBlock>> monitoredSensorMap = thresholdsService.getMonitoredSensors((Bot)parentBot, sensorId, policyClass);
							for(NbSensor currSensor : monitoredSensorMap.keySet()){
								List<NbPolicyBlock> policyBlockList = monitoredSensorMap.get(currSensor);
		
								for(NbPolicyBlock nbPolicyBlock : policyBlockList){
									// Keeps only blocks whose policy class is this page's class.
									if(getPolicyClass().equals(nbPolicyBlock.getPolicyClassId())){
										tempSensorList.add(new Pair<NbSensor, NbPolicyBlock>(currSensor, nbPolicyBlock));
									}
								}
							}
						}
					}
					// Merges the fetched pairs. A known pair whose block has the same id and label
					// is replaced by the fetched pair, and anything else is appended, so a reload
					// does not show a block twice.
					for (Pair<NbSensor, NbPolicyBlock> newPair : tempSensorList) {
						NbPolicyBlock policyBlock = newPair.second;
						boolean foundBlock = false;
						Pair<NbSensor, NbPolicyBlock> pairToReplace = null;
						for (Pair<NbSensor, NbPolicyBlock> knownPair : sensorList) {
							if (knownPair.second.getId().equals(policyBlock.getId()) && knownPair.second.getLabel().equals(policyBlock.getLabel())) {
								foundBlock =true;
								pairToReplace = knownPair;
								break;
							}
						}
						if (foundBlock) {	// remove previous entry in sensorList to avoid duplicates
							sensorList.remove(pairToReplace);
						}
						sensorList.add(newPair);
					}
					monitor.done();
				}
			});
		} catch (Exception e) {}
		// Runs on the UI thread after the progress run, so the tree and select-all box reflect the
		// merged list.
		thresholdsViewer.refresh();
		refreshSelectDeselectButton();
	}
	
	/**
	 * For the numeric and state class paths, a sensor is rejected if its class path starts with
	 * any of the service's known classpaths, and is accepted otherwise only if it starts with
	 * sensorClasspath. For any other value it is a plain prefix test, so "/nbSensor/nbNumSensor/x"
	 * matches "/nbSensor/nbNumSensor".
	 */
	private boolean isCorrectSensorType(Sensor sensor) {
		boolean doesSensorMatch = false;
		if (sensorClasspath.equals("/nbSensor/nbNumSensor") || sensorClasspath.equals("/nbSensor/nbStateSensor")) { // Checks that the sensor is exactly an NbNumSensor or an NbStateSensor
			boolean foundKnownType = false;
			for (String knownType : thresholdsService.getKnownSensorClasspaths()) {
				if (sensor.getClassPath().startsWith(knownType)) {
					doesSensorMatch = false;
					foundKnownType = true;
					break;
				}
			}
			if (!foundKnownType) {
				doesSensorMatch = sensor.getClassPath().startsWith(sensorClasspath);
			}
			return doesSensorMatch;
		}
		else {					// Setting sensorClasspath to "/nbSensor" will match all types of sensors
			doesSensorMatch = sensor.getClassPath().startsWith(sensorClasspath);
		}
		return doesSensorMatch;
	}

	/**
	 * Flat content provider: a List input becomes the row array and no element has children.
	 */
	private static class SensorThresholdsContentProvider implements ITreeContentProvider {

		@Override
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof List<?>) {
				return ((List<?>) inputElement).toArray(new Pair<?, ?>[((List<?>) inputElement).size()]);
			}
			return null;
		}

		@Override
		public void dispose() {}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
		@Override
		public Object[] getChildren(Object parentElement) {
			return null;
		}
		@Override
		public Object getParent(Object element) {
			return null;
		}
		@Override
		public boolean hasChildren(Object element) {
			return false;
		}
	}
	
	/**
	 * Uses a GenericTextSorter over the same label provider, so the column sorts by its displayed
	 * text.
	 */
	protected void createColumn(String title, int width, boolean sortBy, ILabelProvider label) {
		createColumn(title, width, sortBy, label, new GenericTextSorter(label));
	}

	/**
	 * label must also be a CellLabelProvider because of the cast. With sortBy set, this column
	 * becomes the initial sort column in SWT.DOWN direction.
	 */
	protected void createColumn(String title, int width, boolean sortBy, ILabelProvider label, AbstractInvertableViewerSorter sorter) {
		TreeViewerColumn tvc = new TreeViewerColumn(thresholdsViewer, SWT.LEFT);
		tvc.setLabelProvider((CellLabelProvider) label);
		tvc.getColumn().setText(title);
		tvc.getColumn().setWidth(width);
		TreeSortSelectionListener listener = new TreeSortSelectionListener(thresholdsViewer, tvc.getColumn(), 
				sorter, SWT.DOWN, false);
		if (sortBy) {
			listener.chooseColumnForSorting();
		}
	}
	

	/**
	 * Sorts pairs by their sensors using NbSensorSorter's rules; if either element is not a Pair,
	 * extractParameters reports false.
	 */
	public static class PairWithNbSensorSorter extends NbSensorSorter {
		@Override
		protected boolean extractParameters(Object e1, Object e2) {
			if (e1 instanceof Pair<?,?> && e2 instanceof Pair<?,?>) {
				Pair<?,?> pair1 = (Pair<?,?>)e1;
				Pair<?,?> pair2 = (Pair<?,?>)e2;
				return super.extractParameters(pair1.first, pair2.first);
			}
			return false;
		}
	}
	
	/**
	 * A viewer sorter which handles pairs of NbSensors and NbPolicyBlocks.
	 */
	protected static class PairWithNbPolicyBlockSorter extends NbSensorSorter {

		/**
		 * Written by extractParameters and read by the compare that follows, so they describe only
		 * the current comparison.
		 */
		private NbPolicyBlock policyBlock1;
		private NbPolicyBlock policyBlock2;
		private NbPolicyBlock.Parameter param1;
		private NbPolicyBlock.Parameter param2;
		private final String parameter;

		/**
		 * Instantiates a sorter for the specified parameter name.
		 * @param parameter The name of the parameter to sort the pairs on.
		 */
		public PairWithNbPolicyBlockSorter(String parameter) {
			this.parameter = parameter;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ViewerComparator#compare(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		@SuppressWarnings("unchecked")
		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			// unit1, unit2, sensor1, sensor2 and collator are inherited from NbSensorSorter.
			// Different unit labels sort by label first. A pair with a set value comes before an
			// unset one: 30 against unset gives -1. Two numeric sensors compare as NumberType, and
			// others compare their strings with the collator. Two unset values, or a failed
			// extraction, give 0.
			if (extractParameters(e1, e2)) {
				if (unit1 != null && unit2!= null && !unit1.getShortLabel().equals(unit2.getShortLabel())) {
					return collator.compare(unit1.getShortLabel(), unit2.getShortLabel());
				}
				if (!param1.getSetting().isNull()) {
					if (param2.getSetting().isNull()) {
						return -1;
					} else if (sensor1 instanceof NbNumSensor && sensor2 instanceof NbNumSensor) {
						return ((NumberType) param1.getSetting()).compareTo((NumberType) param2.getSetting());
					} else {
						return collator.compare(param1.getSetting().getStringValue(), param2.getSetting().getStringValue());
					}
				}
				if (!param2.getSetting().isNull()) {
					return 1;
				}
			}
			return 0;
		}

		@Override
		protected boolean extractParameters(Object e1, Object e2) {
			// A parameter is replaced only when the pair's second element is a NbPolicyBlock, and
			// the result is true only when both sides have the named parameter.
			if (e1 instanceof Pair<?,?> && e2 instanceof Pair<?,?>) {
				Pair<?,?> pair1 = (Pair<?,?>)e1;
				Pair<?,?> pair2 = (Pair<?,?>)e2;
				if (super.extractParameters(pair1.first, pair2.first)) {
					if (pair1.second instanceof NbPolicyBlock) {
						policyBlock1 = (NbPolicyBlock) pair1.second;
						param1 = policyBlock1.getParameter(parameter);
					}
					if (pair2.second instanceof NbPolicyBlock) {
						policyBlock2 = (NbPolicyBlock) pair2.second;
						param2 = policyBlock2.getParameter(parameter);
					}
					return param1 != null && param2 != null;
				}
			}
			return false;
		}
	}

	/**
	 * Overridable source of the sensors offered in the add dialog; by default it returns
	 * allSensors itself.
	 */
	protected List<NbSensor> getSensorsForAdding() {
		return allSensors;
	}
	
	/**
	 * Lets the user pick sensors, creates new policy blocks for them and
	 * opens the configuration page.
	 */
	class AddSelectionListener extends SelectionAdapter {

		@Override
		public void widgetSelected(SelectionEvent e) {
			List<NbSensor> newSensorsList = new ArrayList<NbSensor>();
			
			SelectSensorsForThresholdDialog sensorDialog = new SelectSensorsForThresholdDialog(Display.getDefault().getActiveShell(),getSensorsForAdding(), newSensorsList, getDisplayName());
			if (sensorDialog.open() == Window.OK) {
				List<NbPolicyClass> policyClasses = null;
				// With nothing chosen, policyClasses stays null and the configuration page is
				// still opened, with an empty list.
				if (!newSensorsList.isEmpty()) {
					final NbSensor sensor = newSensorsList.get(0);
					BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
						@Override
						public void run() {
							// Runs on the UI thread under a busy cursor, so the class lists read
							// next reflect this device.
							thresholdsService.updatePolicyClasses(thresholdsService.getDeviceForSensorId(sensor.getGuid()));
						}
					});
					if (sensor.getClassPath().contains("nbNumSensor")) {
						policyClasses = thresholdsService.getNumericPolicyClasses();
					} else {
						policyClasses = thresholdsService.getStatePolicyClasses();
					}
				}

				List<Pair<NbSensor, NbPolicyBlock>> sensorPolicyBlockList = new ArrayList<>();
				if (policyClasses != null) {
					for (NbPolicyClass policyClass : policyClasses) {
						if (policyClass.getId().equals(getPolicyClass())) {
							NbPolicyBlock newPolicyBlock = null;
							for (NbSensor sensor : newSensorsList) {
								newPolicyBlock = new NbPolicyBlock(sensor, policyClass, policyClass.getLabel());
								// Every new block gets this same literal id.
								newPolicyBlock.setId("nbPlcyBlk_*");
								sensorPolicyBlockList.add(new Pair<NbSensor, NbPolicyBlock>(sensor, newPolicyBlock));
							}
							break;
						}
					}
				}
				if(openConfigPage(sensorPolicyBlockList) == Window.OK){
					refreshSensors(sensorPolicyBlockList);
				}
			}
		}
	}
	

}
