/*
 * Builds an SWT form for an alert action that drives a button-type output sensor: a name field, a
 * combo of matching sensors, an activate-on-return-to-normal checkbox, an advanced scheduling
 * button and five severity checkboxes. Both constructors call init, which fetches the threshold
 * and device services from the workbench and builds the widgets. setBotList and populateFields
 * rebuild the combo by scanning the sensors of each bot's child devices. They fill
 * outputButtonList and the combo items together, so both hold the same sensors in the same order.
 * populateFields copies an existing NbAlertAction into the widgets, and configureActionParams
 * writes the widgets back, finding the chosen sensor again by rebuilding its label and comparing
 * it with the combo text.
 */
package com.obmenix.isxc.alert.ui.composites.actions;

import com.obmenix.isxc.alert.model.IAlertThresholdsService;
import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.ui.utils.DeviceHelper;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.Severity;
import com.obmenix.varlib.model.sensors.Sensor;
import com.netbotz.parser.datatype.BoolType;
import com.netbotz.parser.variable.NbAlertAction;
import com.netbotz.parser.variable.NbAlertActionClass;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class ActivateOutputButtonComposite extends BaseActionComposite
{
   /**
    * Matched with startsWith, so sensors whose class path continues below this prefix are offered
    * too.
    */
   private static final String SWITCH_SENSOR_CLASSPATH = "/nbSensor/nbStateSensor/nbButton";
   /**
    * Parameter ids used both when reading an action in populateFields and when writing one in
    * configureActionParams.
    */
   private static final String ACTIVATE_ON_RTN = "setonrtn";
   private static final String BUTTON_ID = "buttonid";
   /**
    * Optional sensor string property; when present it is appended to the combo label.
    */
   private static final String PORT_LABEL = "nbPortLabel";
   
   private Button infoSeverityButton;
   private Button warningSeverityButton;
   private Button errorSeverityButton;
   private Button criticalSeverityButton;
   private Button failureSeverityButton;
   private Combo switchPortCombo;
   
   private IAlertThresholdsService thresholdsService;
   private IDeviceService deviceModel;
   /**
    * Filled in the same loop as the combo, so index i here is the sensor shown as combo item i;
    * the "not available" placeholder has no entry here.
    */
   private ArrayList<Sensor> outputButtonList;
   private Button activateOnReturnToNormalButton;
   private AdvSchedulingButton advSchedulingButton;

   public ActivateOutputButtonComposite(Composite parent, int style, NbAlertActionClass actionClass, List<Bot> botList)
   {
      super(parent, style, actionClass, botList);
      init();
   }
   
   public ActivateOutputButtonComposite(Composite parent, int style, NbAlertActionClass actionClass)
   {
      super(parent, style, actionClass);
      init();
   }

   private void init()
   {
      this.thresholdsService = PlatformUI.getWorkbench().getService(IAlertThresholdsService.class);
      this.deviceModel = PlatformUI.getWorkbench().getService(IDeviceService.class);
      this.setLayoutData(new GridData());
      GridLayout gridLayout = new GridLayout(1, false);
      gridLayout.marginHeight = 0;
      this.setLayout(gridLayout);
      
      Composite dialogComp = new Composite(this, SWT.NONE);
      dialogComp.setLayout(new GridLayout(1, false));
      dialogComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      
      Composite actionLabelComp = new Composite(dialogComp, SWT.NONE);
      actionLabelComp.setLayout(new GridLayout(2, false));
      actionLabelComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
      Label switchActionLabel = new Label(actionLabelComp, SWT.READ_ONLY);
      switchActionLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
      switchActionLabel.setText(Messages.activateButtonOutputName);
      
      // actionText is inherited; getActionName returns its text as the action name.
      this.actionText = new Text(actionLabelComp, SWT.BORDER);
      this.actionText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

      addSettingsGroup(dialogComp);
      addSeveritiesGroup(dialogComp);
      
      WidgetUtils.addTabHighlighting(this.getParent());
   }
   
   private void addSettingsGroup(Composite parent)
   {
      Group advancedGroup = new Group(parent, SWT.NONE);
      advancedGroup.setLayout(new GridLayout(1, false));
      advancedGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
      advancedGroup.setText(Messages.buttonSettingsGroupText);

      Composite centerAdvancedItems = new Composite(advancedGroup, SWT.NONE);
      centerAdvancedItems.setLayout(new GridLayout(1, false));
      centerAdvancedItems.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

      Composite settingsComposite = new Composite(centerAdvancedItems, SWT.NONE);
      settingsComposite.setLayout(new GridLayout(2, false));
      settingsComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

      Label portLabel = new Label(settingsComposite, SWT.READ_ONLY);
      portLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
      portLabel.setText(Messages.buttonOutputDevice);

      this.switchPortCombo = new Combo(settingsComposite, SWT.READ_ONLY | SWT.DROP_DOWN);
      switchPortCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
      
      // Spans both columns so the checkbox sits on its own row below the label and combo pair.
      this.activateOnReturnToNormalButton = new Button(settingsComposite, SWT.CHECK);
      GridData gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
      gd.horizontalSpan = 2;
      this.activateOnReturnToNormalButton.setLayoutData(gd);
      this.activateOnReturnToNormalButton.setText(Messages.activateOnRTN);
      
      // The button keeps the schedule string itself; populateFields loads it and
      // configureActionParams reads it back.
      this.advSchedulingButton = new AdvSchedulingButton(centerAdvancedItems, Messages.advancedAlertActionSchedulingDialog);
      this.advSchedulingButton.getButton().setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
      this.advSchedulingButton.getButton().setText(Messages.advancedAlertActionScheduling);
   }

	private void addSeveritiesGroup(Composite parent) {
		final Group severitiesGroup = new Group(parent, SWT.NONE);
		// Five columns put all five severity checkboxes on a single row.
		severitiesGroup.setLayout(new GridLayout(5, false));
		severitiesGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		severitiesGroup.setText(Messages.severitiesGroup);

		infoSeverityButton = new Button(severitiesGroup, SWT.CHECK);
		infoSeverityButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		infoSeverityButton.setText(Messages.infoSeverity);
		// Every severity starts checked for a new action; populateFields clears them all and then
		// checks only the stored ones.
		infoSeverityButton.setSelection(true);

		warningSeverityButton = new Button(severitiesGroup, SWT.CHECK);
		warningSeverityButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		warningSeverityButton.setText(Messages.warningSeverity);
		warningSeverityButton.setSelection(true);

		errorSeverityButton = new Button(severitiesGroup, SWT.CHECK);
		errorSeverityButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		errorSeverityButton.setText(Messages.errorSeverity);
		errorSeverityButton.setSelection(true);

		criticalSeverityButton = new Button(severitiesGroup, SWT.CHECK);
		criticalSeverityButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		criticalSeverityButton.setText(Messages.criticalSeverity);
		criticalSeverityButton.setSelection(true);

		failureSeverityButton = new Button(severitiesGroup, SWT.CHECK);
		failureSeverityButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		failureSeverityButton.setText(Messages.failureSeverity);
		failureSeverityButton.setSelection(true);
	}

	@Override
	public void setBotList(List<Bot> bots) {
		// The base call runs first so that botList holds the new bots before the combo is rebuilt
		// from it.
		super.setBotList(bots);
		initButtonListCombo();
	}

	/**
	 * Clears and refills the combo and outputButtonList from the current botList, then selects the
	 * first entry.
	 */
	private void initButtonListCombo() {
		this.switchPortCombo.removeAll();

		// Find all of the selected bot's sensors with class path
		// "/nbSensor/nbStateSensor/nbButton"
		this.outputButtonList = new ArrayList<>();
		for (Bot bot : this.botList) {
			List<Device> deviceList = this.deviceModel.getChildren(bot);

			// A null collection is skipped, so that bot adds no entries.
			Collection<Sensor> allSensors = this.thresholdsService.getSensors(deviceList);
			if (allSensors != null) {
				for (Sensor sensor : allSensors) {
					if (sensor.getClassPath().startsWith(SWITCH_SENSOR_CLASSPATH)) {
						this.switchPortCombo.add(getSensorLabel(sensor));
						this.outputButtonList.add(sensor);
					}
				}
			}
		}
		
		// Packs the combo and lays out its parent and grandparent so the group resizes to the new
		// labels.
		this.switchPortCombo.pack();
		this.switchPortCombo.getParent().layout();
		this.switchPortCombo.getParent().getParent().layout();
		
		// The placeholder has no sensor behind it, so when it is selected configureActionParams
		// finds no match and sets no button id.
		if (this.switchPortCombo.getItemCount() == 0) {
			this.switchPortCombo.add(Messages.notAvailable);
		}
		
		this.switchPortCombo.select(0);
	}

   @Override
   public void populateFields(NbAlertAction emailAction)
   {
      this.advSchedulingButton.setSchedule(emailAction.getSchedule());
      this.actionText.setText(emailAction.getDisplayLabel());
      // Rebuilt before matching so the stored button id is looked up against sensors of the
      // current bot list.
      initButtonListCombo();

      // Walks the parameters the action class defines and looks each up by id in the action; ids
      // the action lacks are skipped.
      for (int i = 0; i < this.alertActionClass.getParameterSize(); i++)
      {
         NbAlertActionClass.Parameter classParm = this.alertActionClass.getParameter(i);
         NbAlertAction.Parameter actionParm =
            emailAction.getParameter(classParm.getId());
         
         if (actionParm != null)
         {
            if (classParm.getId().equals(ACTIVATE_ON_RTN))
            {
               // The setting is cast to BoolType, so this parameter is expected to hold a boolean.
               this.activateOnReturnToNormalButton.setSelection(((BoolType)actionParm.getSetting()).getValue());
            }
            else if (classParm.getId().equals(BUTTON_ID))
            {
               // The stored id has the bot prefix removed by configureActionParams, so it is
               // compared against the end of each full sensor id.
               String sensorId = actionParm.getSetting().getStringValue();
               
               // Search through outputButtonList for any of the sensors' ends matching
               // the sensorId, because device specific IDs are prepended to the setting.
               for (Sensor sensor : this.outputButtonList)
               {
                  // For example, stored "S5" matches sensor id "B1_S5". The outer loop does not
                  // stop at a match, so when several sensors end with the id, the last one found
                  // decides the selection.
                  if (sensor.getId().endsWith(sensorId))
                  {
                     // Search through the switchPortCombo items for any matching labels
                     // to the found sensor
                     for (int j = 0; j < this.switchPortCombo.getItemCount(); j++)
                     {
                        // Items are compared by label text, so among identical labels the first
                        // item is selected.
                        if (this.switchPortCombo.getItem(j).equals(getSensorLabel(sensor)))
                        {
                           this.switchPortCombo.select(j);
                           break;
                        }
                     }
                  }
               }
            }
         }
      }
      // All checkboxes are cleared first, so an empty severity list leaves none checked.
      this.infoSeverityButton.setSelection(false);
      this.warningSeverityButton.setSelection(false);
      this.errorSeverityButton.setSelection(false);
      this.criticalSeverityButton.setSelection(false);
      this.failureSeverityButton.setSelection(false);
      
      Severity[] severityList = emailAction.getSeverityList();
      for(int i = 0; i < severityList.length; i++) {
    	  Severity sev = severityList[i];
    	  if (sev == Severity.INFO) 
    		  this.infoSeverityButton.setSelection(true);
    	  else if (sev == Severity.WARN)
    		  this.warningSeverityButton.setSelection(true);
          else if (sev == Severity.ERROR)
        	  this.errorSeverityButton.setSelection(true);
          else if (sev == Severity.CRITICAL)
        	  this.criticalSeverityButton.setSelection(true);
          else if (sev == Severity.FAIL)
        	  this.failureSeverityButton.setSelection(true); 
      }
   }

   @Override
   public void configureActionParams(NbAlertAction action)
   {
      // The schedule may still be null if none was ever set or chosen.
      action.setSchedule(this.advSchedulingButton.getSchedule());
      
      action.setLabel(this.actionText.getText());
      setBoolParameter(action, ACTIVATE_ON_RTN, this.activateOnReturnToNormalButton.getSelection(), 2);
      
      // The selected sensor is found by rebuilding each sensor's label and comparing it with the
      // combo text; the placeholder matches nothing, so no button id is written.
      for (Sensor sensor : this.outputButtonList)
      {
         if (getSensorLabel(sensor).equals(this.switchPortCombo.getText()))
         {
            // The sensor's pod device is looked up; if it is not a Bot, its parent bot supplies
            // the id prefix.
            Device o = this.deviceModel.getDeviceMap().get(sensor.getPodId());
            
            if (!(o instanceof Bot))
            {
               o = this.deviceModel.getParentBot(o);
            }
            
            String sensorId = sensor.getId();
            // For example, bot id "B1" and sensor id "B1_S5" store "S5". replace removes every
            // occurrence of "B1_", not only the leading one.
            if (sensorId.startsWith((o).getId()))
            {
               sensorId = sensorId.replace((o).getId() + "_", "");
            }
            
            setStringParameter(action, BUTTON_ID, sensorId, 2);
            // Stops at the first sensor whose label matches.
            break;
         }
      }
      
      action.setIncludeSound(false);
      // Severities are added in the fixed order INFO, WARN, ERROR, CRITICAL, FAIL, whatever order
      // they were checked in.
      List<Severity> severityList = new ArrayList<Severity>();
      
      if(this.infoSeverityButton.getSelection()) severityList.add(Severity.INFO);
      if(this.warningSeverityButton.getSelection()) severityList.add(Severity.WARN);
      if(this.errorSeverityButton.getSelection()) severityList.add(Severity.ERROR);
      if(this.criticalSeverityButton.getSelection()) severityList.add(Severity.CRITICAL);
      if(this.failureSeverityButton.getSelection()) severityList.add(Severity.FAIL);
      action.setSeverityList(severityList.toArray(new Severity[severityList.size()]));
   }

   @Override
   public String getActionName()
   {
      return this.actionText.getText();
   }
   
   @Override
   public String getActionClassId()
   {
      return "nbAlertActCls_nbSetSwitchOut";
   }
   
	private String getSensorLabel(Sensor sensor) {
		// A null port label adds nothing, giving for example "Door (host - Rack - Port 2)" with
		// the label or "Door (host - Rack)" without it.
		String portLabel = sensor.getString(PORT_LABEL) == null ? "" : " - " + sensor.getString(PORT_LABEL);
		// The label doubles as the lookup key in populateFields and configureActionParams, so any
		// change to its format must keep both in step.
		Device device = this.deviceModel.getDeviceMap().get(sensor.getPodId());
		return sensor.getLabel() + " (" + DeviceHelper.getHostname(device) + " - " + DeviceHelper.getLabel(device)
				+ portLabel + ")";
	}
}
