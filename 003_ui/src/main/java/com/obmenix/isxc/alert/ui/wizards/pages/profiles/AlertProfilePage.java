/*
 * Third wizard step, the editor for a single alert profile. createControl creates an
 * AlertProfileComposite and links it back to this page. Every other public method forwards to that
 * composite, so calling one before createControl fails on the null composite. Whether the page
 * counts as complete is decided by the composite's canFinish.
 */
package com.obmenix.isxc.alert.ui.wizards.pages.profiles;

import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.alert.ui.composites.AlertProfileComposite;
import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;
import com.obmenix.varlib.model.devices.Bot;
import com.netbotz.parser.variable.NbAlertProfile;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class AlertProfilePage extends ErrorMessagingWizardPage
{
    public static final String NAME = "alertProfileWizardPage";
    private AlertProfileComposite profileComp;

    public AlertProfilePage()
    {
        super(NAME);
    }

    public void setProfile(NbAlertProfile alertProfile)
    {
        profileComp.setProfile(alertProfile);
    }

    @Override
    public void createControl(Composite parent)
    {
        setMessage(Messages.alertProfileDialogMessage);
        setTitle(Messages.alertProfileDialogTitle);
        Composite pageArea = new Composite(parent, SWT.NONE);
        pageArea.setLayout(new GridLayout(1, false));
        pageArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        profileComp = new AlertProfileComposite(pageArea,
                                             SWT.NONE);
        profileComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // The composite gets a reference to this page so it can reach the page it is shown on.
        profileComp.setPage(this);

        setControl(pageArea);
    }

    public void setBot(Bot bot)
    {
        profileComp.setBot(bot);
    }

    @Override
    public IWizardPage getPreviousPage()
    {
        return getWizard().getPage(null);
    }

    /**
     * Delegates to the composite.
     * @return the new profile.
     */
    public NbAlertProfile getNewProfile()
    {
        return profileComp.getNewProfile();
    }

    public void setInitialFocus()
    {
        profileComp.setFocus();
    }

    @Override
    public boolean isPageComplete()
    {
        // Completion is recomputed from the composite's current contents on every call rather than
        // stored on the page.
        return profileComp.canFinish();
    }
}
