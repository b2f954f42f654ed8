package com.obmenix.isxc.compositesensors.ui.wizards;

import com.obmenix.isxc.compositesensors.ui.Messages;
import com.obmenix.isxc.sensors.model.compositesensors.ICompositeSensorService;
import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;
import com.obmenix.isxc.widgetutils.IContextHelpFocus;
import com.obmenix.isxc.widgetutils.ObservableErrorList;
import com.obmenix.isxc.widgetutils.WidgetUtils;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Name page for the creation of Composite Sensors
 */
public class SensorNamePage extends ErrorMessagingWizardPage implements IPageChangedListener, IContextHelpFocus {

    /** The Unique name of this page */
    public static final String NAME = "sensornamepage";

    /** The text field for the sensor's name */
    private Text name;

    /** The Composite Sensor Service */
    private final ICompositeSensorService compositeSensorService =
            (ICompositeSensorService) PlatformUI.getWorkbench().getService(ICompositeSensorService.class);

    /** The list of errors for this page */
    private final ObservableErrorList errorList = new ObservableErrorList();

    /** The unique key for a blank name error */
    private static final String BLANK_NAME_ERROR = "blankName"; //$NON-NLS-1$

    /** The unique key for a not unique name error */
    private static final String NAME_NOT_UNIQUE = "notUnique"; //$NON-NLS-1$

    /**
     * Sole Constructor
     */
    public SensorNamePage() {
        super(NAME);
        setTitle(Messages.virtualSensorInputNameTitle);
        setMessage(Messages.virtualSensorInputNameMessage);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void createControl(Composite parent) {

        Composite pageArea = new Composite(parent, SWT.NONE);
        // Two columns: the label, then the text field, which takes the spare width.
        pageArea.setLayout(new GridLayout(2, false));
        pageArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        Label nameLabel = new Label(pageArea, SWT.READ_ONLY);
        nameLabel.setText(Messages.compositeSensorNameLabel + ':');
        nameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true));

        name = new Text(pageArea, SWT.BORDER);
        name.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
        name.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                // Both checks run on every edit, so each error appears or clears as soon as the
                // text changes.
                toggleError(
                        BLANK_NAME_ERROR,
                        Messages.compositeSensorBlankNameError,
                        name.getText().trim().isEmpty());

                toggleError(
                        NAME_NOT_UNIQUE,
                        Messages.compositeSensorNotUniqueError,
                        !compositeSensorService.isNameUnique(null, name.getText()));

                // Refreshes the wizard buttons once both error states are settled, since
                // isPageComplete reads the error list.
                getContainer().updateButtons();
            }
        });

        WidgetUtils.addTabHighlighting(pageArea);
        setControl(pageArea);
    }

    /**
     * Retrieves the sensors specified name
     *
     * @return the sensor name
     */
    public String getSensorName() {
        // Only valid after createControl, because the field is null until then.
        return name.getText();
    }

    /**
     * Sets an Error
     *
     * @param id the error id
     * @param error the error text
     */
    public void setError(String id, String error) {
        errorList.addError(id, error);
        // The page message is rebuilt from the whole list, so removing one error still shows any
        // other that remains.
        setErrorMessage(errorList.getErrorMessage());
        getContainer().updateButtons();
    }

    /**
     * Removes an error
     *
     * @param id the error id
     */
    public void removeError(String id) {
        errorList.remove(id);
        setErrorMessage(errorList.getErrorMessage());
        getContainer().updateButtons();
    }

    /**
    * Adds an error to the list of possessed errors if
    * state is true, or removes one if state is false
    *
    * @param key the error code
    * @param error the error message
    * @param state the desired error state
    */
    private void toggleError(String key, String error, boolean state) {
        if (state) {
            setError(key, error);
        } else {
            removeError(key);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isPageComplete() {
        // The error list stays empty until the first keystroke fires the modify listener, so the
        // empty-text check is what keeps the page incomplete on first display. Whitespace-only
        // text passes this check but is held back by the blank-name error.
        return errorList.getErrors().isEmpty() && !name.getText().isEmpty();
    }

    /**
     * Forces focus onto the name field
     */
    public void setFocus() {
        name.forceFocus();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void pageChanged(PageChangedEvent event) {
        Object page = event.getSelectedPage();
        if (page instanceof SensorNamePage) {
            // This listener sees every page change in the wizard, so focus is taken only when this
            // page becomes the selected one.
            setFocus();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setInitialFocus() {
        name.setFocus();
    }
}
