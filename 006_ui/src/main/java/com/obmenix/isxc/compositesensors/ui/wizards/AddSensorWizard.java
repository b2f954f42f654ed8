package com.obmenix.isxc.compositesensors.ui.wizards;

import com.obmenix.isxc.compositesensors.ui.Messages;
import com.obmenix.isxc.device.model.device.IUnitsService;
import com.obmenix.isxc.sensors.model.compositesensors.ICompositeSensorService;
import com.obmenix.isxc.sensors.model.sensors.ISensorHelperService;
import com.obmenix.isxc.sensors.model.sensors.ISensorService;
import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter;
import com.obmenix.isxc.widgetutils.IContextHelpFocus;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.obmenix.varlib.model.devices.DeviceGroup;
import com.obmenix.varlib.model.sensors.Sensor;
import com.netbotz.model.customsensor.CompositeSensorType;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * The Add Sensor Wizard.
 *
 */
public class AddSensorWizard extends Wizard implements   IPageChangedListener
{
    /**
     * The limit of sensors used in composite sensors.
     */
    public static final int SENSOR_LIMIT = 1025;

    private SensorTypeFilter.IFilter filter;
    private String                   unitsId;
    private Collection<Sensor>       sensors; //the sensors chosen in the wizard

    private IUnitsService            unitsService    = (IUnitsService) PlatformUI
        .getWorkbench()
        .getService(IUnitsService.class);
    private ISensorService           sensorService   = (ISensorService) PlatformUI
        .getWorkbench()
        .getService(ISensorService.class);
    private ICompositeSensorService  compositeSensorService   = (ICompositeSensorService) PlatformUI
        .getWorkbench()
        .getService(ICompositeSensorService.class);
    private ISensorHelperService     shs = (ISensorHelperService) PlatformUI
        .getWorkbench()
        .getService(ISensorHelperService.class);
    
    private String                   startPage = "choosedevicegroupspage";
    private CompositeSensorType      type;
    private boolean                  isCreate  = false;
    private String                   sensorName = null;
    private DeviceGroup              destinationDeviceGroup = null;
    
    /**
     * Kept so pageChanged can switch help on the same container that createPageControls received.
     */
    private Composite        pageContainer;       

    /**
     * Constructor.
     *
     * @param filter Sensor type filter
     * @param unitsId Sensor units
     * @param type The composite sensor type
     */
    public AddSensorWizard(SensorTypeFilter.IFilter filter, String unitsId, CompositeSensorType type ) {
        super();
        this.unitsId = unitsId; //cannot limit by units if this is missing
        this.filter  = filter;
        this.type    = type;
        setDefaultPageImageDescriptor(ImageDescriptor.createFromImage(WidgetUtils.overlayOnTitleAreaImage(shs.getImage(filter, true))));
    }

    /**
     * Constructor.
     *
     * @param filter Sensor type filter
     * @param unitsId Sensor units
     * @param type The composite sensor type
     * @param startPage The startup page
     */
    public AddSensorWizard(SensorTypeFilter.IFilter filter, String unitsId, CompositeSensorType type, String startPage) {
        super();
        this.unitsId = unitsId; //cannot limit by units if this is missing
        this.filter  = filter;
        this.startPage = startPage;
        this.type = type;
        setDefaultPageImageDescriptor(ImageDescriptor.createFromImage(WidgetUtils.overlayOnTitleAreaImage(shs.getImage(filter, true))));
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.wizard.Wizard#performFinish()
     */
    public boolean performFinish() {
        // Fill up the sensors collection with the actual sensor objects returned,
        // then validate them.
        boolean canFinish = true;
        // Assumes the page named "choosesensorspage" is a ChooseSensorsPage; the cast fails
        // otherwise.
        ChooseSensorsPage csp = (ChooseSensorsPage)getPage("choosesensorspage");
        sensors = csp.getSelectedSensors();
        
        // ensure all selected sensor types have the same units for composite sensors
        Collection<String> sensorIds = new ArrayList<String>();
        boolean matchesUnitsId = true;
        for(Sensor sensor : sensors){
            // An empty unitsId turns off the per-sensor units check. A null unitsId is still
            // checked, and then only sensors with no units at all match.
            if(unitsId != null && unitsId.isEmpty()){
                // do not check units if units is empty
            } else {
                // Display units win, and nbUnitsID is used only when no display units are set.
                String sensorUnitsId = sensor.getString("nbDisplayUnitsID");
                if(sensorUnitsId == null) {
                    sensorUnitsId = sensor.getString("nbUnitsID");
                }
                
                // is this sensor allowed in this composite type as far as units are concerned?
                matchesUnitsId &= (sensorUnitsId == null  && unitsId == null) || (sensorUnitsId != null  && unitsId != null && sensorUnitsId.equals(unitsId));
                
            }
            // Ids are collected even when the units check is skipped, so hasAllSameUnits still
            // sees every sensor.
            sensorIds.add(sensor.getId());
        }
        
        // The two units errors exclude each other: if the measurements differ, only that dialog
        // shows. The size check below is separate, so one attempt can show two dialogs.
        if(!hasAllSameUnits(sensorIds, unitsService)){
            canFinish = false;
            
            MessageDialog.openError(getContainer().getShell(), Messages.unitsMustBeTheSameTitle, Messages.unitsMustBeTheSameMessage);
           
        } else if(!matchesUnitsId){
            canFinish = false;
            MessageDialog.openError(getContainer().getShell(), Messages.unitsMustMatchSensorTitle, Messages.unitsMustMatchSensorMessage);
        }
        
        // Only a count above SENSOR_LIMIT fails; exactly SENSOR_LIMIT passes.
        if(sensors.size() > SENSOR_LIMIT) {
            canFinish = false;
            
            MessageDialog.openError(getContainer().getShell(), Messages.cannotExceed1024SensorsTitle, Messages.cannotExceed1024SensorsMessage);
            
        }

        // These pages exist only in create mode (see addPages). Name and destination are read even
        // when canFinish is false, so the getters can return values from a rejected attempt.
        if(isCreate) {
            SensorNamePage snp = (SensorNamePage) getPage("sensornamepage");
            sensorName = snp.getSensorName();
            
            ChooseDeviceGroupToGoPage cdgtgp = (ChooseDeviceGroupToGoPage) getPage(ChooseDeviceGroupToGoPage.NAME);
            destinationDeviceGroup = cdgtgp.getDestinationDeviceGroup();
            
        }
        return canFinish;
    }
    /**
     * Returns true of all sensors in set have the same units.
     * @param sensorIds Collection of sensor ids
     * @param unitsService Units service
     * @return true if all sensors in the set have the same units
     */
    private boolean hasAllSameUnits(Collection<String> sensorIds, IUnitsService unitsService) {

        // The first sensor's measurement is the reference, and an empty collection gives true.
        // Non-numeric sensors measure as "", so a mix of numeric and non-numeric sensors counts as
        // different unless the numeric label is also empty.
        boolean same = true;
        String found = null;
        for(String sensorId : sensorIds) {
            if(found == null) {
                found = getMeasurement(sensorId, unitsService);
            } else {
                if(!found.equals(getMeasurement(sensorId, unitsService))) {
                    same = false;
                    break;
                }
            }
        }
        return same;
    }

    /**
     * Returns the units measurement.
     * @param element Sensor id
     * @param unitsService Units service
     * @return Returns the units measurement
     */
    private String getMeasurement(String element, IUnitsService unitsService)
    {
        // Returns "" rather than null for a null id, a non-numeric sensor or an unknown sensor, so
        // equals() works in hasAllSameUnits. Two non-numeric sensors both give "" and count as the
        // same.
        StringBuilder measure = new StringBuilder();
        if ( (element != null) && sensorService.isNumericSensor(element) )
        {
            Sensor s = sensorService.getSensor(element);
            if(s != null) {
                measure.append(s.getUnitsShortLabel(unitsService.getSensorValueCalculator(), null));
            }
        }
        return measure.toString();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.wizard.Wizard#addPages()
     */
    public void addPages() {

        // "choosedevicegroupspage" adds the groups and devices pages, "choosedevicepages" adds
        // devices only, and any other value starts at sensor selection.
        if(startPage.equals("choosedevicegroupspage")){
            addPage(new ChooseDeviceGroupsPage(filter));
            addPage(new ChooseDevicesPage(filter));
        }

        if(startPage.equals("choosedevicepages")){
            addPage(new ChooseDevicesPage(filter));
            
        }

        addPage(new ChooseSensorsPage(filter));
        
        // setCreate must be called before pages are added. If it is set later, performFinish asks
        // for the name and destination pages, which were never added.
        if(isCreate){
            addPage(new SensorNamePage());
            addPage(new ChooseDeviceGroupToGoPage());
            
        }
        // filter must be non-null because its label is always in the title. Create mode also shows
        // the composite type name.
        setWindowTitle(!isCreate ? NLS.bind(Messages.addSensorsWizardTitle, filter.getLabel()) : NLS.bind(Messages.createVirtualSensorTitle, compositeSensorService.getCompositeTypeName(type), filter.getLabel()));
    }

    //GETTERS AND SETTERS//
    /**
     * Sets the isCreate flag.
     * @param isCreate true if composite sensor wizard
     */
    public void setCreate(boolean isCreate){
        this.isCreate = isCreate;
    }
    
    /**
     * Returns the selected sensors.
     * @return the selected sensors
     */
    public Collection<Sensor> getSensors() {
        return sensors;
    }

    /**
     * Returns the composite sensor name.
     * @return the composite sensor name
     */
    public String getSensorName() {
        return sensorName;
    }


    /**
     * Returns the destination device group of the new composite sensor.
     * @return the destination device group of the new composite sensor
     */
    public DeviceGroup getDestinationDeviceGroup() {
        return destinationDeviceGroup;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.wizard.Wizard#createPageControls(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public void createPageControls(Composite pageContainer)
    {
        this.pageContainer = pageContainer;
        // Help is attached only for the first page here; pageChanged re-targets it when the user
        // moves on.
        if(startPage.equals("choosedevicegroupspage")) {
            PlatformUI.getWorkbench().getHelpSystem()
                .setHelp(pageContainer, "com.obmenix.isxc.compositesensors.ui.ChooseDeviceGroupsPageContextId");
            setHelpAvailable(true);
        } else if(startPage.equals("choosedevicepages")){
            PlatformUI.getWorkbench().getHelpSystem()
                .setHelp(pageContainer, "com.obmenix.isxc.compositesensors.ui.ChooseDevicesPageContextId");
            setHelpAvailable(true);
        } else if(startPage.equals("choosesensorspage")){
            PlatformUI.getWorkbench().getHelpSystem()
                .setHelp(pageContainer, "com.obmenix.isxc.compositesensors.ui.ChooseSensorsPageContextId");
            setHelpAvailable(true);
        }

        // Help is attached to the container before the page controls are built on it.
        super.createPageControls(pageContainer);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IPageChangedListener#pageChanged(org.eclipse.jface.dialogs.PageChangedEvent)
     */
    @Override
    public void pageChanged(PageChangedEvent event) {
        //set help content based on page
        if(event.getSelectedPage() instanceof ChooseDeviceGroupsPage) {
            PlatformUI.getWorkbench().getHelpSystem()
                .setHelp(pageContainer, "com.obmenix.isxc.compositesensors.ui.ChooseDeviceGroupsPageContextId");
            setHelpAvailable(true);
        } else if(event.getSelectedPage() instanceof ChooseDevicesPage) {
            PlatformUI.getWorkbench().getHelpSystem()
                .setHelp(pageContainer, "com.obmenix.isxc.compositesensors.ui.ChooseDevicesPageContextId");
            setHelpAvailable(true);
        } else if(event.getSelectedPage() instanceof ChooseSensorsPage) {
            PlatformUI.getWorkbench().getHelpSystem()
                .setHelp(pageContainer, "com.obmenix.isxc.compositesensors.ui.ChooseSensorsPageContextId");
            setHelpAvailable(true);
        } else if(event.getSelectedPage() instanceof SensorNamePage) {
            PlatformUI.getWorkbench().getHelpSystem()
                .setHelp(pageContainer, "com.obmenix.isxc.compositesensors.ui.SensorNamePageContextId");
            setHelpAvailable(true);
        } else if(event.getSelectedPage() instanceof ChooseDeviceGroupToGoPage) {
            PlatformUI.getWorkbench().getHelpSystem()
                .setHelp(pageContainer, "com.obmenix.isxc.compositesensors.ui.ChooseDeviceGroupToGoPageContextId");
            setHelpAvailable(true);
        }


        // Every page shown must implement IContextHelpFocus, or this cast throws. Pages not
        // matched above keep the previous help context.
        IContextHelpFocus focuser = (IContextHelpFocus) event.getSelectedPage();
        focuser.setInitialFocus();
    }

}
