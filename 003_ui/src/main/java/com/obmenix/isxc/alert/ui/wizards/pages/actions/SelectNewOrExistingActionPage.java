package com.obmenix.isxc.alert.ui.wizards.pages.actions;

import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * The Class SelectNewOrExistingActionPage allows the user to choose whether they want to use an
 * alert action that is already defined on a device, or define a new one.
 */
public class SelectNewOrExistingActionPage extends ErrorMessagingWizardPage {

    /** The Constant NAME. */
    public static final String NAME = "selectNewOrExistingActionPage";

    /** The new action button. */
    private Button newActionButton;

    /** The existing action button. */
    private Button existingActionButton;

    /**
     * Instantiates a new select new or existing action page.
     */
    public SelectNewOrExistingActionPage() {
        super(NAME);
    }

    /**
     * The existing-action choice starts selected, so isCreateNewAction returns false until the
     * user picks the new option.
     */
    @Override
    public void createControl(Composite parent) {
        setTitle(Messages.selectNewOrExistingActionTitle);
        setMessage(Messages.selectNewOrExistingActionMessage);
        Composite pageArea = new Composite(parent, SWT.NONE);
        pageArea.setLayout(new GridLayout(1, false));
        pageArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Create radio group
        Group radioButtonGroup = new Group(pageArea, SWT.NONE);
        radioButtonGroup.setLayout(new GridLayout(1, false));
        radioButtonGroup.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, true));
        radioButtonGroup.setText(Messages.selectNewOrExisting);

        // Create radio buttons
        existingActionButton = new Button(radioButtonGroup, SWT.RADIO);
        existingActionButton.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false,
            false));
        existingActionButton.setText(Messages.existingActionText);
        existingActionButton.setSelection(true);
        // Radio buttons in the same group exclude each other, so exactly one of the two is
        // selected.
        newActionButton = new Button(radioButtonGroup, SWT.RADIO);
        newActionButton.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));
        newActionButton.setText(Messages.newActionText);

        setControl(pageArea);
    }

    /**
     * Returns true if the new action button is selected.
     * 
     * @return true if the new action button is selected.
     */
    public boolean isCreateNewAction() {
        return newActionButton.getSelection();
    }

    /**
     * Both choices go to the devices page. The wizard reads the choice through isCreateNewAction.
     */
    @Override
    public IWizardPage getNextPage() {
        IWizardPage nextPage = getWizard().getPage("alertActionDevicesPage");
        return nextPage;
    }

    @Override
    public IWizardPage getPreviousPage() {
        // The page is looked up by name, so this string must match that page's registered name.
        return getWizard().getPage("alertActionClassesPage");
    }

    @Override
    public void setInitialFocus() {
        existingActionButton.setFocus();
    }
}
