/*
 * Builds the master/details block of a threshold dialog: a read-only combo lists threshold policy
 * kinds, and picking one fires a selection change through the managed form so the details part
 * shows the page registered for that policy's class. The flag given to the constructor picks
 * numeric or state policies, and the state list grows with extra entries only for a few exact
 * sensor classpaths. registerPages builds one details page per policy class, handing each the
 * sensor/policy-block pairs stored in sensorMap under that policy's display name, plus all sensors
 * and the classpath. registerPages reads spart and the combo, both set in createMasterPart, so the
 * master part must be built first.
 */
package com.obmenix.isxc.alert.ui.dialogs.thresholds;

import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.AboveForTimeThresholdDetailsPage;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.AlertStateForTimeThresholdDetailsPage;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.AlertStateThresholdDetailsPage;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.BelowForTimeThresholdDetailsPage;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.MaxValueThresholdDetailsPage;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.MinValueThresholdDetailsPage;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.RangeThresholdDetailsPage;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.RateOfDecreaseThresholdDetailsPage;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.RateOfIncreaseThresholdDetailsPage;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.StateMismatchForTimeThresholdDetailsPage;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.StateMismatchThresholdDetailsPage;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.eras.DoorForcedThresholdDetailsPage;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.eras.HandleForcedThresholdDetailsPage;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.eras.LockAccessThresholdDetailsPage;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.eras.LockCardAccessThresholdDetailsPage;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.eras.LockKeyAccessThresholdDetailsPage;
import com.obmenix.isxc.alert.ui.dialogs.thresholds.detailspages.eras.LockRemoteAccessThresholdDetailsPage;
import com.obmenix.isxc.alert.ui.model.thresholds.policyclasses.AboveForTimePolicyClass;
import com.obmenix.isxc.alert.ui.model.thresholds.policyclasses.BelowForTimePolicyClass;
import com.obmenix.isxc.alert.ui.model.thresholds.policyclasses.IPolicyClass;
import com.obmenix.isxc.alert.ui.model.thresholds.policyclasses.MaxValuePolicyClass;
import com.obmenix.isxc.alert.ui.model.thresholds.policyclasses.MinValuePolicyClass;
import com.obmenix.isxc.alert.ui.model.thresholds.policyclasses.RangePolicyClass;
import com.obmenix.isxc.alert.ui.model.thresholds.policyclasses.RateOfDecreasePolicyClass;
import com.obmenix.isxc.alert.ui.model.thresholds.policyclasses.RateOfIncreasePolicyClass;
import com.obmenix.isxc.alert.ui.model.thresholds.policyclasses.StateForTimePolicyClass;
import com.obmenix.isxc.alert.ui.model.thresholds.policyclasses.StateMatchPolicyClass;
import com.obmenix.isxc.alert.ui.model.thresholds.policyclasses.StateMismatchForTimePolicyClass;
import com.obmenix.isxc.alert.ui.model.thresholds.policyclasses.StateMismatchPolicyClass;
import com.obmenix.isxc.alert.ui.model.thresholds.policyclasses.eras.DoorForcedAccessPolicyClass;
import com.obmenix.isxc.alert.ui.model.thresholds.policyclasses.eras.HandleForcedAccessPolicyClass;
import com.obmenix.isxc.alert.ui.model.thresholds.policyclasses.eras.LockAccessPolicyClass;
import com.obmenix.isxc.alert.ui.model.thresholds.policyclasses.eras.LockCardAccessPolicyClass;
import com.obmenix.isxc.alert.ui.model.thresholds.policyclasses.eras.LockKeyAccessPolicyClass;
import com.obmenix.isxc.alert.ui.model.thresholds.policyclasses.eras.LockRemoteAccessPolicyClass;
import com.netbotz.parser.variable.NbPolicyBlock;
import com.netbotz.parser.variable.sensor.NbSensor;
import com.netbotz.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Master side is a single combo of IPolicyClass instances; details side holds one page per policy
 * class, keyed by that class.
 */
public class ThresholdTypesMasterDetailsBlock extends MasterDetailsBlock {

	/*
	 * Class objects
	 */
	private ComboViewer thresholdTypesCombo;
	/**
	 * Keyed by policy display name, the same text the combo shows; a kind with no entry yields
	 * null, which is passed to its details page as is.
	 */
	private final Map<String, List<Pair<NbSensor, NbPolicyBlock>>> sensorMap;
	/**
	 * Only read in createMasterPart to choose between addNumericTypes and addStateTypes.
	 */
	private final boolean isNumericType;
	/**
	 * Set in createMasterPart and used as the source part of every selection event fired to the
	 * form.
	 */
	private SectionPart spart;
	/**
	 * Kept from createMasterPart so registerPages, which gets only the details part, can fire the
	 * first selection.
	 */
	private IManagedForm managedForm;
	/**
	 * Passed to every details page and scanned in addStateTypes to decide whether door forced
	 * access is offered.
	 */
	private final List<NbSensor> allSensors;
	/**
	 * Compared by exact equality against fixed paths in addStateTypes, and passed to every details
	 * page.
	 */
	private final String sensorClasspath;

	/**
	 * Constructor, this will create the criteria master/details block for
	 * thresholds
	 * 
	 * @param sensorMap
	 *            - a mapping of all the thresholds
	 * @param isNumericType
	 *            - indicator that shows if these are numeric types or not
	 */
	public ThresholdTypesMasterDetailsBlock(
			Map<String, List<Pair<NbSensor, NbPolicyBlock>>> sensorMap,
			List<NbSensor> allSensors, boolean isNumericType, String sensorClasspath) {
		// The map and list references are stored as given, with no copy made here.
		this.sensorMap = sensorMap;
		this.isNumericType = isNumericType;
		this.allSensors = allSensors;
		this.sensorClasspath = sensorClasspath;
	}

	/**
	 * This is the main method that will create the display of the page This
	 * will set the master section of the page (i.e. combo box options to
	 * create) However, for addition of action buttons on the right side use the
	 * createToolBarActions(managedForm) method
	 */
	@Override
	public void createContent(IManagedForm managedForm) {
		// The superclass creates sashForm with the master and details parts, so the weights can
		// only be set afterwards.
		super.createContent(managedForm);
		// Weights 100 and 600 give the master part 1/7 of the space; since createMasterPart makes
		// the sash vertical, that is the top seventh of the height.
		sashForm.setWeights(new int[] { 100, 600 });
	}

	/**
	 * This will create the master part of the block (i.e. the combobox, that
	 * contains the options for thresholding)
	 */
	@Override
	protected void createMasterPart(final IManagedForm managedForm,
			Composite parent) {
		// One column so the section stacks under the sash's master pane.
		parent.setLayout(new GridLayout(1, false));
		// Stored for registerPages, which fires the initial selection after the pages exist.
		this.managedForm = managedForm;

		// create a section for the threshold combo pane box
		final Section thresholdSection = new Section(parent,
				Section.NO_TITLE);
		// Client composite that fills the untitled section and holds the label/combo row.
		final Composite c = new Composite(thresholdSection, SWT.NONE);
		c.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		c.setLayout(new GridLayout(1, false));
		// force the section to not have a title bar
		thresholdSection.setClient(c);
		// configure the sash form
		sashForm.setOrientation(SWT.VERTICAL);
		// Matches the sash background to the widget background so the split area does not stand
		// out.
		sashForm.setBackground(Display.getDefault().getSystemColor(
				SWT.COLOR_WIDGET_BACKGROUND));

		// create the section part
		spart = new SectionPart(thresholdSection);
		// Registering the part with the form lets it be the source of selection events that the
		// details part listens for.
		managedForm.addPart(spart);

		// create all the items
		final Composite dropDownComposite = new Composite(c, SWT.NONE);
		// Two columns: the label on the left, the combo on the right.
		dropDownComposite.setLayout(new GridLayout(2, false));
		dropDownComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false));

		// combo box
		final Label comboLabel = new Label(dropDownComposite, SWT.READ_ONLY);
		// Label keeps its natural size so the combo sits right next to it.
		comboLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
				false));
		comboLabel.setText(Messages.thresholds);
		// READ_ONLY keeps the user from typing, so the selection is always one of the listed
		// policy objects.
		thresholdTypesCombo = new ComboViewer(dropDownComposite, SWT.DROP_DOWN
				| SWT.READ_ONLY);
		thresholdTypesCombo.getCombo().setLayoutData(
				new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		// The label provider shows each policy by its display name.
		thresholdTypesCombo
				.setLabelProvider(new ThresholdComboLabelProvider());
		// The content provider turns the List given to setInput into the combo's elements.
		thresholdTypesCombo
				.setContentProvider(new ThresholdComboContentProvider());

		// Listens on the raw SWT combo; each user choice is forwarded to the form.
		thresholdTypesCombo.getCombo().addSelectionListener(
				new SelectionListener() {

					// Default selection (such as pressing Enter) causes no page change.
					public void widgetDefaultSelected(SelectionEvent e) {
						// IGNORE
					}

					public void widgetSelected(SelectionEvent e) {
						// Sends the viewer's structured selection, holding the chosen
						// IPolicyClass, so the details part switches to the page registered for
						// that object's class.
						managedForm.fireSelectionChanged(spart,
								thresholdTypesCombo.getSelection());
					}
				});
		// Exactly one list is installed; the first entry of that list is what select(0) then
		// picks.
		if (isNumericType) {
			addNumericTypes();
		} else {
			addStateTypes();
		}
		// this will set the default: 0
		thresholdTypesCombo.getCombo().select(0);
	}

	/**
	 * This will add all the numeric types to the thresholds combo box the order
	 * in which they appear is as shown below
	 */
	private void addNumericTypes() {
		// numeric policies
		List<IPolicyClass> policyList = new ArrayList<IPolicyClass>();
		// Insertion order is combo order, so min value is the preselected numeric policy.
		policyList.add(new MinValuePolicyClass());
		policyList.add(new MaxValuePolicyClass());
		policyList.add(new RangePolicyClass());
		policyList.add(new BelowForTimePolicyClass());
		policyList.add(new AboveForTimePolicyClass());
		policyList.add(new RateOfIncreasePolicyClass());
		policyList.add(new RateOfDecreasePolicyClass());
		// The viewer asks the content provider for elements and labels each via getDisplayName.
		thresholdTypesCombo.setInput(policyList);
	}

	/**
	 * The four basic state policies are always listed; extras depend on sensorClasspath matching
	 * one of three paths exactly, so a deeper subclass path gets none. Because equals is called on
	 * it, sensorClasspath must not be null when isNumericType is false.
	 */
	private void addStateTypes() {
		// state policies
		List<IPolicyClass> policyList = new ArrayList<IPolicyClass>();
		// Added first, so state match is the preselected state policy.
		policyList.add(new StateMatchPolicyClass());
		policyList.add(new StateMismatchPolicyClass());
		policyList.add(new StateForTimePolicyClass());
		policyList.add(new StateMismatchForTimePolicyClass());

		// BIG ASS IF-ELSE
		if (sensorClasspath
				.equals("/nbSensor/nbStateSensor/nbSwitch/nbAlinkRALockSensor")) {
			// A lock sensor gets four extra lock policies, listed in this order after the basic
			// four.
			policyList.add(new LockAccessPolicyClass());
			policyList.add(new LockRemoteAccessPolicyClass());
			policyList.add(new LockKeyAccessPolicyClass());
			policyList.add(new LockCardAccessPolicyClass());
		} else if (sensorClasspath
				.equals("/nbSensor/nbStateSensor/nbBoolSensor/nbDoorSensor")) {
			// Prefix that marks a remote access door sensor among all sensors.
			String racp = "/nbSensor/nbStateSensor/nbBoolSensor/nbDoorSensor/nbAlinkRADoorSensor";
			// door forced access is only offered if some sensor is a remote access door sensor
			for (NbSensor s : allSensors) {
				// startsWith matches the path itself or any deeper one; break keeps the entry
				// single, e.g. two matching sensors still add one door forced policy, and an empty
				// allSensors adds none.
				if (s.getClassPath().startsWith(racp)) {
					policyList.add(new DoorForcedAccessPolicyClass());
					break;
				}
			}
		} else if (sensorClasspath
				.equals("/nbSensor/nbStateSensor/nbBoolSensor/nbAlinkRAHandleSensor")) {
			// Handle sensors get exactly one extra policy.
			policyList.add(new HandleForcedAccessPolicyClass());
		}
		// END BIG ASS IF-ELSE

		thresholdTypesCombo.setInput(policyList);
	}

	/*
	 * Creates the toolbar actions for each policy, not currently used atm
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.forms.MasterDetailsBlock#createToolBarActions(org.eclipse
	 * .ui.forms.IManagedForm)
	 */
	@Override
	protected void createToolBarActions(IManagedForm managedForm) {
		// empty method, not used
		return;
	}

	/**
	 * This registers all the pages of the type for the thresholding
	 */
	@Override
	protected void registerPages(DetailsPart detailsPart) {
		// setup variables
		IPolicyClass ipc;
		// range
		ipc = new RangePolicyClass();
		// Every policy class gets a page, even kinds absent from the combo for this sensor; the
		// key is the runtime class, which is what the selection's element resolves to.
		detailsPart.registerPage(ipc.getClass(), new RangeThresholdDetailsPage(
				this.sensorMap.get(ipc.getDisplayName()), this.allSensors,
				sensorClasspath));
		// min
		ipc = new MinValuePolicyClass();
		// Each page receives the map entry for its kind, which can be null when the map lacks that
		// display name.
		detailsPart.registerPage(ipc.getClass(),
				new MinValueThresholdDetailsPage(this.sensorMap.get(ipc
						.getDisplayName()), this.allSensors, sensorClasspath));
		// max
		ipc = new MaxValuePolicyClass();
		detailsPart.registerPage(ipc.getClass(),
				new MaxValueThresholdDetailsPage(this.sensorMap.get(ipc
						.getDisplayName()), this.allSensors, sensorClasspath));
		// above for time
		ipc = new AboveForTimePolicyClass();
		detailsPart
				.registerPage(ipc.getClass(),
						new AboveForTimeThresholdDetailsPage(this.sensorMap
								.get(ipc.getDisplayName()), this.allSensors,
								sensorClasspath));
		// below for time
		ipc = new BelowForTimePolicyClass();
		detailsPart
				.registerPage(ipc.getClass(),
						new BelowForTimeThresholdDetailsPage(this.sensorMap
								.get(ipc.getDisplayName()), this.allSensors,
								sensorClasspath));
		// rate of increase
		ipc = new RateOfIncreasePolicyClass();
		detailsPart
				.registerPage(ipc.getClass(),
						new RateOfIncreaseThresholdDetailsPage(this.sensorMap
								.get(ipc.getDisplayName()), this.allSensors,
								sensorClasspath));
		// rate of decrease
		ipc = new RateOfDecreasePolicyClass();
		detailsPart
				.registerPage(ipc.getClass(),
						new RateOfDecreaseThresholdDetailsPage(this.sensorMap
								.get(ipc.getDisplayName()), this.allSensors,
								sensorClasspath));
		// state match
		ipc = new StateMatchPolicyClass();
		// State match uses the alert-state page rather than a page named after the policy.
		detailsPart
				.registerPage(ipc.getClass(),
						new AlertStateThresholdDetailsPage(this.sensorMap
								.get(ipc.getDisplayName()), this.allSensors,
								sensorClasspath));
		// state mismatch
		ipc = new StateMismatchPolicyClass();
		detailsPart.registerPage(ipc.getClass(),
				new StateMismatchThresholdDetailsPage(this.sensorMap.get(ipc
						.getDisplayName()), this.allSensors, sensorClasspath));
		// state match for time
		ipc = new StateForTimePolicyClass();
		detailsPart.registerPage(ipc.getClass(),
				new AlertStateForTimeThresholdDetailsPage(this.sensorMap.get(ipc
						.getDisplayName()), this.allSensors, sensorClasspath));
		// state mis-match for time
		ipc = new StateMismatchForTimePolicyClass();
		detailsPart
				.registerPage(ipc.getClass(),
						new StateMismatchForTimeThresholdDetailsPage(
								this.sensorMap.get(ipc.getDisplayName()),
								this.allSensors, sensorClasspath));
		// lock remote access
		ipc = new LockRemoteAccessPolicyClass();
		detailsPart.registerPage(ipc.getClass(),
				new LockRemoteAccessThresholdDetailsPage(this.sensorMap.get(ipc
						.getDisplayName()), this.allSensors, sensorClasspath));
		// lock key access
		ipc = new LockKeyAccessPolicyClass();
		detailsPart.registerPage(ipc.getClass(),
				new LockKeyAccessThresholdDetailsPage(this.sensorMap.get(ipc
						.getDisplayName()), this.allSensors, sensorClasspath));
		// lock card access
		ipc = new LockCardAccessPolicyClass();
		detailsPart.registerPage(ipc.getClass(),
				new LockCardAccessThresholdDetailsPage(this.sensorMap.get(ipc
						.getDisplayName()), this.allSensors, sensorClasspath));
		// lock any access
		ipc = new LockAccessPolicyClass();
		detailsPart.registerPage(ipc.getClass(),
				new LockAccessThresholdDetailsPage(this.sensorMap.get(ipc
						.getDisplayName()), this.allSensors, sensorClasspath));
		// door forced access
		ipc = new DoorForcedAccessPolicyClass();
		detailsPart.registerPage(ipc.getClass(),
				new DoorForcedThresholdDetailsPage(this.sensorMap.get(ipc
						.getDisplayName()), this.allSensors, sensorClasspath));
		// handle force access
		ipc = new HandleForcedAccessPolicyClass();
		detailsPart.registerPage(ipc.getClass(),
				new HandleForcedThresholdDetailsPage(this.sensorMap.get(ipc
						.getDisplayName()), this.allSensors, sensorClasspath));

		// Programmatic select(0) sends no SWT selection event, so this fire is what makes the
		// details part show the first entry's page when the dialog opens.
		managedForm.fireSelectionChanged(spart, thresholdTypesCombo
				.getSelection());
	}

	/*
	 * Helper class for the Threshold Combo Box
	 */
	private static class ThresholdComboContentProvider implements
			IStructuredContentProvider {

		/**
		 * Returns the policies as an array for a List input and null for anything else; the cast
		 * assumes every list element is an IPolicyClass.
		 */
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof List<?>) {
				return ((List<IPolicyClass>) inputElement)
						.toArray(new IPolicyClass[((List<IPolicyClass>) inputElement)
								.size()]);
			}
			return null;
		}

		public void dispose() {
			// IGNORE
		}

		/**
		 * Nothing to update because the input is read fresh in getElements.
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// IGNORE
		}

	}

	/*
	 * Helper class for the Threshold Combo Box
	 */
	private static class ThresholdComboLabelProvider implements ILabelProvider {

		/**
		 * Entries are text only.
		 */
		public Image getImage(Object element) {
			return null;
		}

		/**
		 * The text is the display name, the same string used as the key into sensorMap; a
		 * non-policy element shows an empty label.
		 */
		public String getText(Object element) {
			String text = "";
			if (element instanceof IPolicyClass) {
				text = ((IPolicyClass) element).getDisplayName();
			}
			return text;
		}

		/**
		 * Labels never change after creation, so no listeners are kept.
		 */
		public void addListener(ILabelProviderListener listener) {
			// IGNORE

		}

		public void dispose() {
			// IGNORE

		}

		/**
		 * Returning false tells the viewer no property change requires a label refresh.
		 */
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void removeListener(ILabelProviderListener listener) {
			// IGNORE

		}
	}
}
