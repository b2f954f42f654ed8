/*
 * Lets the user pick either the default sensor or one sensor from a collection supplied by the
 * caller. The sensors are shown sorted by label in a table that is enabled only while the
 * specific-sensor radio is selected. After OK, getSelectedSensor returns the selected row or a
 * placeholder sensor with id "999". Because createDialogArea recognises that same id, passing the
 * result back in reopens the dialog on the default radio.
 */
package com.obmenix.isxc.maps.ui.internal.dialogs;

import com.obmenix.isxc.maps.ui.internal.Messages;
import com.obmenix.isxc.sensors.model.sensors.ISensorHelperService;
import com.obmenix.varlib.model.sensors.CalculatedSensorValue;
import com.obmenix.varlib.model.sensors.ISensorValueTranslator;
import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.varlib.model.sensors.SensorCalculationContext;
import com.obmenix.varlib.model.sensors.SensorValue;
import com.obmenix.varlib.model.sensors.SensorValueCalculator;
import com.obmenix.varlib.model.sensors.UserSensorFormatRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class SelectSensorDialog extends
		TitleAreaDialog
{
	private Button chooseSensorButton;
	private Button useDefaultButton;
	/**
	 * Supplied by the caller and copied into a new list before sorting, so the order of the passed
	 * collection is not changed here.
	 */
	private final Collection<Sensor> sensors;
	private TableViewer viewer;
	/**
	 * Null until OK is pressed, and it stays null if the dialog is cancelled.
	 */
	private Sensor selectedSensor;
	/**
	 * The caller's current choice. Null or the placeholder id both start the dialog on the default
	 * radio.
	 */
	private final Sensor initialSelectedSensor;
	private final ISensorHelperService sensorHelperService;

	public SelectSensorDialog(final Shell parentShell,
			final Collection<Sensor> sensors, final Sensor selectedSensor)
	{
		super(parentShell);
		this.sensors = sensors;
		this.initialSelectedSensor = selectedSensor;
		this.sensorHelperService = (ISensorHelperService) PlatformUI
				.getWorkbench().getService(ISensorHelperService.class);
	}

	/**
	 * Title area is created here.
	 */
	@Override
	public void create()
	{
		super.create();
		this.setTitle(Messages.chooseSensorDialogTitle);
		this.setMessage(Messages.chooseSensorDialogMessage);
	}

	/**
	 * Window name is set here.
	 */
	@Override
	protected void configureShell(final Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(Messages.chooseSensorDialogTitle);

	}

	/**
	 * Create dialog area.
	 * 
	 * @param parent
	 *            Composite
	 * @return Control
	 */
	@Override
	protected Control createDialogArea(final Composite parent)
	{
		PlatformUI
				.getWorkbench()
				.getHelpSystem()
				.setHelp(
						parent,
						"com.obmenix.isxc.device.ui.MapSensorSettingsDialogContextId"); //$NON-NLS-1$
		this.setHelpAvailable(true);

		final Composite content = new Composite(parent, SWT.NONE);
		content.setLayout(new GridLayout(1, true));
		content.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true,
				true));

		this.useDefaultButton = new Button(content, SWT.RADIO);
		this.useDefaultButton.setText(Messages.useDefaultSensorLabel);
		// Each radio listener sets both buttons explicitly and enables the table only for the
		// specific-sensor choice.
		this.useDefaultButton.addSelectionListener(new SelectionListener()
		{

			@Override
			public void widgetDefaultSelected(final SelectionEvent e)
			{
				return;
			}

			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				SelectSensorDialog.this.viewer.getTable().setEnabled(false);
				SelectSensorDialog.this.chooseSensorButton.setSelection(false);
				SelectSensorDialog.this.useDefaultButton.setSelection(true);
			}

		});

		this.chooseSensorButton = new Button(content, SWT.RADIO);
		this.chooseSensorButton.setText(Messages.chooseSpecificSensorLabel);
		this.chooseSensorButton.addSelectionListener(new SelectionListener()
		{

			@Override
			public void widgetDefaultSelected(final SelectionEvent e)
			{
				return;
			}

			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				SelectSensorDialog.this.viewer.getTable().setEnabled(true);
				SelectSensorDialog.this.useDefaultButton.setSelection(false);
				SelectSensorDialog.this.chooseSensorButton.setSelection(true);
			}

		});
		this.viewer = new TableViewer(content, SWT.BORDER | SWT.FULL_SELECTION
				| SWT.V_SCROLL | SWT.H_SCROLL);
		final GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.heightHint = 300;
		this.viewer.getTable().setLayoutData(gridData);
		this.viewer.setContentProvider(new ArrayContentProvider());
		this.viewer.setLabelProvider(new LabelProvider()
		{
			@Override
			public String getText(final Object element)
			{
				if (element instanceof Sensor)
				{
					return SelectSensorDialog.this.sensorHelperService
							.getSensorName((Sensor) element);
				}
				return super.getText(element);
			}
		});

		final List<Sensor> sortList = new ArrayList<Sensor>();
		sortList.addAll(this.sensors);
		// The sort is case-sensitive by getLabel, while the rows display the helper's sensor name,
		// so the visible order need not match the displayed text alphabetically.
		Collections.sort(sortList, new Comparator<Sensor>()
		{

			@Override
			public int compare(final Sensor arg0, final Sensor arg1)
			{
				return arg0.getLabel().compareTo(arg1.getLabel());
			}
		});

		this.viewer.setInput(sortList);

		// Example: an initial sensor with any id other than "999" is preselected in the enabled
		// table, but only if it equals one of the supplied sensors.
		if (this.initialSelectedSensor == null)
		{
			this.chooseSensorButton.setSelection(false);
			this.useDefaultButton.setSelection(true);
			this.viewer.getTable().setEnabled(false);
		}
		else
		{
			// "999" is the id of the placeholder "use default" sensor
			if (!this.initialSelectedSensor.getId().equals("999")) //$NON-NLS-1$
			{
				this.chooseSensorButton.setSelection(true);
				this.useDefaultButton.setSelection(false);
				this.viewer.getTable().setEnabled(true);
				this.viewer.setSelection(new StructuredSelection(
						this.initialSelectedSensor));
			}
			else
			{
				this.chooseSensorButton.setSelection(false);
				this.useDefaultButton.setSelection(true);
				this.viewer.getTable().setEnabled(false);
			}

		}

		return content;
	}

	@Override
	protected void okPressed()
	{
		// A new placeholder is built on every OK. It returns null from each value method, so it
		// carries only the default id and label.
		this.selectedSensor = new Sensor()
		{
			@Override
			public String getId()
			{
				return "999"; //$NON-NLS-1$
			}

			@Override
			public SensorValue<?> getSensorValue()
			{
				return null;
			}

			@Override
			public SensorCalculationContext getCalculatedValueContext(
					final SensorValueCalculator svc,
					final ISensorValueTranslator svt,
					final boolean normalizeValue,
					final UserSensorFormatRequest ufr)
			{
				return null;
			}

			@Override
			public CalculatedSensorValue getCalculatedValue(
					final SensorValueCalculator svc,
					final ISensorValueTranslator svt,
					final SensorCalculationContext calcContext,
					final UserSensorFormatRequest ufr)
			{
				return null;
			}

			@Override
			public String getLabel()
			{
				return Messages.useDefaultSensorLabel;
			}
		};
		// A specific choice replaces the placeholder with the first selected row, which is null if
		// the table was enabled but no row was selected.
		if (!this.useDefaultButton.getSelection())
		{
			this.selectedSensor = (Sensor) ((StructuredSelection) this.viewer
					.getSelection()).getFirstElement();
		}
		super.okPressed();
	}

	/**
	 * Returns null before OK is pressed or after the dialog is cancelled.
	 */
	public Sensor getSelectedSensor()
	{
		return this.selectedSensor;
	}
}
