/*
 * Configures a threshold whose only own setting is the boolean "allowhandle" parameter, set by a
 * checkbox on the advanced tab. The title, message and default name come from the constructor, so
 * one class serves several thresholds. createConfigurableValuesControls adds nothing, and
 * validation always passes. addThreshSpecifigSettings reads the checkbox created in
 * createAdvancedTab, so that tab must be built first.
 */
package com.obmenix.isxc.alert.ui.dialogs.thresholds.configpages;

import com.obmenix.isxc.alert.ui.Messages;
import com.netbotz.parser.datatype.BoolType;
import com.netbotz.parser.variable.NbPolicyBlock;
import com.netbotz.parser.variable.sensor.NbSensor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class DoorERASThresholdConfigPage extends BaseThresholdConfigPageDialog
{

	private final static String ALLOWHANDLE = "allowhandle";
	
	private final String title;
	private final String message;
	private final String name;

	// widgets for configuration
	private Button handleDown;

	public DoorERASThresholdConfigPage(Shell parentShell, String title, String message, String name)
	{
		super(parentShell);
		this.title = title;
		this.message = message;
		this.name = name;
	}

	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(title);
	}

	@Override
	void addThreshSpecifigSettings(NbPolicyBlock policyBlock)
	{
		// Updates the existing parameter's setting in place; otherwise it adds one holding the
		// checkbox state.
		NbPolicyBlock.Parameter param = policyBlock.getParameter(ALLOWHANDLE);
		if (param != null)
		{
			((BoolType) param.getSetting()).setValue(handleDown.getSelection());
		}
		else
		{
			policyBlock.addParameter(ALLOWHANDLE, new BoolType(handleDown.getSelection()));
		}
	}


	@Override
	void createConfigurableValuesControls(Composite parent)
	{
		// Not used
	}

	@Override
	void setTitleAndMessage()
	{
		setTitle(title);
		NbSensor sensor = getFirstNbSensor();
		if (sensor != null)
		{
			setMessage(message);
		}
	}

	@Override
	boolean isDataValid()
	{
		// Nothing here can be entered wrongly, since a checkbox is always true or false.
		return true;
	}

	@Override
	public String getDefaultThresholdName()
	{
		return name;
	}

	@Override
	protected void createAdvancedTab(TabFolder tabFolder)
	{
		TabItem advancedConfigTab = new TabItem(tabFolder, SWT.NONE);
		advancedConfigTab.setText(Messages.advancedGroupText);
		advancedConfigTab.setData("name", "advancedtab");
		Composite tabComp = new Composite(tabFolder, SWT.NONE);
		tabComp.setLayout(new GridLayout(3, false));
		// Three columns: a spacer takes the first, and the checkbox spans the other two.
		tabComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		// create the spacer and the allow-handle checkbox
		Label spacer = new Label(tabComp, SWT.NONE);
		spacer.setLayoutData(new GridData());
		handleDown = new Button(tabComp, SWT.CHECK);
		handleDown.setText(Messages.allowHandle);
		handleDown.setLayoutData(new GridData(SWT.DEFAULT, SWT.DEFAULT, false, false, 2, 1));
		// Set the initial values of the config settings
		NbPolicyBlock policyBlock = getFirstPolicyBlock();
		if (policyBlock != null)
		{
			NbPolicyBlock.Parameter hdown = policyBlock.getParameter(ALLOWHANDLE);
			// Without a stored parameter the checkbox keeps its default unchecked state.
			if (hdown != null)
			{
				boolean b = ((BoolType) hdown.getSetting()).getValue();
				handleDown.setSelection(b);
			}
		}
		// create advanced tab common stuff
		createAdvancedTabCommon(tabComp);
		advancedConfigTab.setControl(tabComp);
	}

}
