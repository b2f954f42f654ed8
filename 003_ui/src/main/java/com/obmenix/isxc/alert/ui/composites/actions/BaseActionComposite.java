/*
 * A base SWT composite for editing the parameters of one alert action class. It holds state shared
 * with subclasses: the action class, a bot list, an error list, the name text field, and the image
 * formats that every listed bot supports, which it gets from the workbench's alert actions
 * service. Subclasses implement populateFields to fill their widgets from an action and
 * configureActionParams to write the widgets back to it. The typed setter helpers update a named
 * parameter in place when it exists, or otherwise add a new one at the given index. setBotList
 * recomputes the shared image formats and then calls setupImageFormats, an empty hook.
 */
package com.obmenix.isxc.alert.ui.composites.actions;

import com.obmenix.isxc.alert.model.IAlertActionsService;
import com.obmenix.isxc.widgetutils.ObservableErrorList;
import com.obmenix.varlib.model.devices.Bot;
import com.netbotz.parser.datatype.BoolType;
import com.netbotz.parser.datatype.Int32Type;
import com.netbotz.parser.datatype.PasswordType;
import com.netbotz.parser.datatype.StringListType;
import com.netbotz.parser.datatype.StringType;
import com.netbotz.parser.variable.NbAlertAction;
import com.netbotz.parser.variable.NbAlertActionClass;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public abstract class BaseActionComposite extends Composite {

	protected NbAlertActionClass alertActionClass;
	protected boolean isNameEditable = true;
	protected ObservableErrorList observableErrorList;
	protected Text actionText;
	protected List<Bot> botList;
	protected List<String> imageFormats;
	protected IAlertActionsService actionsService;

	/**
	 * @param parent
	 * @param style
	 * @param actionClass
	 * @param botList
	 */
	public BaseActionComposite(Composite parent, int style, NbAlertActionClass actionClass, List<Bot> botList) {
		super(parent, style);
		this.alertActionClass = actionClass;
		this.botList = botList;

		// The service must be looked up before getImageFormats, because that method queries it
		// once for each bot.
		this.actionsService = (IAlertActionsService)PlatformUI.getWorkbench().getService(IAlertActionsService.class);
		getImageFormats();
	}
	
	/**
	 * @param parent
	 * @param style
	 * @param actionClass
	 */
	public BaseActionComposite(Composite parent, int style, NbAlertActionClass actionClass) {
		// No bot list is taken here, so botList and imageFormats stay null until setBotList is
		// called.
		super(parent, style);
		this.alertActionClass = actionClass;

		this.actionsService = (IAlertActionsService)PlatformUI.getWorkbench().getService(IAlertActionsService.class);
	}

	/**
	 * 
	 * @param action
	 */
	public abstract void populateFields(NbAlertAction action);

	/**
	 * 
	 * @param observableErrorList
	 */
	public void setErrorList(ObservableErrorList observableErrorList) {
		this.observableErrorList = observableErrorList;
	}

	/**
	 * 
	 * @param action
	 */
	public abstract void configureActionParams(NbAlertAction action);

	public abstract String getActionName();
	
	public abstract String getActionClassId();
	
	/**
	 * 
	 * @param bots
	 */
	public void setBotList(List<Bot> bots) {
		this.botList = bots;
		getImageFormats();
		// The hook runs after the recomputation, so an override sees the new imageFormats
		// contents.
		setupImageFormats();
	}
	
	/**
	 * 
	 * @param editable
	 */
	public void setNameEditable(boolean editable) {
		isNameEditable = editable;
		// The flag is stored even when the field does not exist yet, so the value is kept for
		// later; only a field that already exists is updated here.
		if (actionText != null) {
			actionText.setEditable(isNameEditable);
			actionText.setEnabled(isNameEditable);
		}
	}
	
	/**
	 * Adds the image formats supported by all bots in the bot list to imageFormats.
	 */
	private void getImageFormats() {
		// The list object is kept across calls, but its contents are replaced with the formats
		// of the current bots, without duplicates.
		if (imageFormats == null) {
			imageFormats = new ArrayList<String>();
		}
		imageFormats.clear();

		List<List<String>> masterList = new ArrayList<List<String>>();
		// One supported-format list is collected per bot, in bot order.
		for (Bot nextBot : botList) {
			List<String> nextSupportedList = actionsService.getSupportedImageFormats(nextBot, this.alertActionClass);
			masterList.add(nextSupportedList);
		}
		
		List<String> finalList = new ArrayList<String>();
		// With no bots the intersection stays empty, so imageFormats ends up empty and not "all
		// formats".
		if (!masterList.isEmpty()) {
			finalList.addAll(masterList.get(0));
			if (masterList.size() > 1) {
				for (int i = 1; i < masterList.size(); i++) {
					List<String> nextMasterList = masterList.get(i);
					// This narrows the result to the intersection and keeps the first bot's order:
					// for example, [jpg, png] and [png, gif] leave [png].
					finalList.retainAll(nextMasterList);
				}
			}
		}

		for (String nextString : finalList) {
			if (!imageFormats.contains(nextString)) {
				imageFormats.add(nextString);
			}
		}
	}

	public void setupImageFormats() {

	}

	/**
	 * 
	 * @param action
	 * @param paramName
	 * @param stringValue
	 * @param paramIndex
	 */
	public void setStringParameter(NbAlertAction action, String paramName, String stringValue, int paramIndex) {
		// Each setter below follows the same pattern. It looks the parameter up by name and, if
		// found, changes its setting in place. Otherwise it creates a new typed value and inserts
		// it at paramIndex, with null as the second argument.
		NbAlertAction.Parameter nextParam = action.getParameter(paramName);
		if (nextParam != null) {
			nextParam.getSetting().setStringValue(stringValue);
		}
		else {
			StringType strParam = new StringType(stringValue);
			action.addParameter(paramIndex, null, paramName, strParam);
		}
	}

	/**
	 * 
	 * @param action
	 * @param paramName
	 * @param stringValue
	 * @param paramIndex
	 */
	public void setStringListParameter(NbAlertAction action, String paramName, String stringValue, int paramIndex) {
		NbAlertAction.Parameter nextParam = action.getParameter(paramName);
		if (nextParam != null) {
			// An existing parameter must already hold a StringListType, or this cast fails; its
			// old items are cleared before the new ones are added.
			StringListType strListParam = (StringListType)nextParam.getSetting();
			strListParam.clear();
			// The split does not trim: "a, b" gives "a" and " b", and String.split drops trailing
			// empty items, so "a,b," gives two items.
			String[] aStringValues = stringValue.split(",");
			for (int i = 0; i < aStringValues.length; i++) {
				strListParam.add(new StringType(aStringValues[i]));
			}
		}
		else {
			StringListType strListParam = new StringListType();
			String[] aStringValues = stringValue.split(",");
			for (int i = 0; i < aStringValues.length; i++) {
				strListParam.add(new StringType(aStringValues[i]));
			}
			action.addParameter(paramIndex, null, paramName, strListParam);
		}
	}

	/**
	 * 
	 * @param action
	 * @param paramName
	 * @param boolValue
	 * @param paramIndex
	 */
	public void setBoolParameter(NbAlertAction action, String paramName, boolean boolValue, int paramIndex) {
		NbAlertAction.Parameter nextParam = action.getParameter(paramName);
		if (nextParam != null) {
			// An existing parameter's setting must be a BoolType for this cast to succeed.
			BoolType booleanParam = (BoolType)nextParam.getSetting();
			booleanParam.setValue(boolValue);
		}
		else {
			BoolType booleanParam = new BoolType(boolValue);
			action.addParameter(paramIndex, null, paramName, booleanParam);
		}
	}

	/**
	 * 
	 * @param action
	 * @param paramName
	 * @param intValue
	 * @param paramIndex
	 */
	public void setIntParameter(NbAlertAction action, String paramName, int intValue, int paramIndex) {
		NbAlertAction.Parameter nextParam = action.getParameter(paramName);
		if (nextParam != null) {
			// An existing parameter's setting must be an Int32Type for this cast to succeed.
			Int32Type intParam = (Int32Type)nextParam.getSetting();
			intParam.setValue(intValue);
		}
		else {
			Int32Type intParam = new Int32Type(intValue);
			action.addParameter(paramIndex, null, paramName, intParam);
		}
	}

	/**
	 * 
	 * @param action
	 * @param paramName
	 * @param pwordValue
	 * @param paramIndex
	 */
	public void setPasswordParameter(NbAlertAction action, String paramName, String pwordValue, int paramIndex) {
		NbAlertAction.Parameter nextParam = action.getParameter(paramName);
		if (nextParam != null) {
			// An existing parameter's setting must be a PasswordType; the value is passed in as a
			// char array made from the string.
			PasswordType pwdParam = (PasswordType)nextParam.getSetting();
			pwdParam.setValue(pwordValue.toCharArray());
		}
		else {
			PasswordType pwdParam = new PasswordType(pwordValue.toCharArray());
			action.addParameter(paramIndex,  null, paramName, pwdParam);
		}
	}
}
