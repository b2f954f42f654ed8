/*
 * Second step of the alert profile wizard: shows the chosen bot's alert profiles in a table and
 * lets the user add a new one or delete an existing one. setProfiles must be called after
 * createControl, because it fills the viewer and the shared profileList, puts the default profile
 * first and reads the bot from BotSelectionPage. The add and remove handlers change profileList in
 * place and then update the viewer. Adding jumps to AlertProfilePage, and deleting also removes
 * saved profiles for that bot through IAlertProfilesService.
 */
package com.obmenix.isxc.alert.ui.wizards.pages.profiles;

import com.obmenix.isxc.alert.model.IAlertProfilesService;
import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.alert.ui.wizards.AlertProfileWizard;
import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;
import com.obmenix.varlib.model.devices.Bot;
import com.ibm.icu.text.DateFormat;
import com.netbotz.parser.variable.NbAlertProfile;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Alert profile wizard page that lists the existing profiles of the
 * selected bot and lets profiles be added or removed.
 */
public class AlertProfileListPage extends ErrorMessagingWizardPage
{
    public static final String NAME = "alertProfileListDialog";
    public final static String NBC_CONFIG_PROFILE = "nbc.config.profile";

    private TableViewer profileViewer;
    /**
     * Turns the List passed to setInput into an array for the viewer; this single instance serves
     * the page for its whole lifetime.
     */
    private final ProfilesContentProvider contentProvider
            = new ProfilesContentProvider();
    /**
     * Looked up from the workbench when the page object is constructed, so the workbench must
     * already be running by then.
     */
    private final IAlertProfilesService profileService
            = (IAlertProfilesService) PlatformUI.getWorkbench().getService(
                    IAlertProfilesService.class);

    private Button addProfileButton;
    private Button removeProfileButton;
    /**
     * Bot whose profiles are shown; captured in setProfiles and used as the target when a saved
     * profile is deleted.
     */
    private Bot theBot;
    /**
     * Backing list of the viewer, changed directly by the add and remove handlers, so the viewer
     * is refreshed or given its input again after each change; null until setProfiles runs.
     */
    private List<NbAlertProfile> profileList;

    public AlertProfileListPage()
    {
        super(NAME);
    }

    @Override
    public void createControl(Composite parent)
    {
        setTitle(Messages.editProfileListTitle);
        setMessage(Messages.editProfileListMessage);
        Composite composite = new Composite(parent,
                                            SWT.NONE);
        composite.setLayout(new GridLayout(1,
                                            false));
        GridData data = new GridData(SWT.FILL,
                                     SWT.FILL,
                                     true,
                                     true);
        composite.setLayoutData(data);
        // SWT.BORDER without SWT.MULTI gives a single-selection table, so the first element is the
        // whole selection.
        profileViewer = new TableViewer(composite, SWT.BORDER);
        profileViewer.getTable().setLayoutData(new GridData(SWT.FILL,
                                                            SWT.FILL,
                                                            true,
                                                            true));

        profileViewer.setLabelProvider(new ProfilesLabelProvider());
        profileViewer.setContentProvider(contentProvider);
        // Keeps the remove button disabled while the default profile is selected; an empty
        // selection leaves the button as it was, because the instanceof check fails on a null
        // first element.
        profileViewer.addSelectionChangedListener(new ISelectionChangedListener()
            {
                @Override
                public void selectionChanged(SelectionChangedEvent event)
                {
                    if (((IStructuredSelection) event.getSelection()).getFirstElement()
                        instanceof NbAlertProfile)
                    {
                        removeProfileButton.setEnabled(!((NbAlertProfile)
                            ((IStructuredSelection) event.getSelection()).getFirstElement())
                                            .isDefault());
                    }
                }               
            });

        createButtons(composite);
        setControl(composite);
    }

    /**
     * Initializes the profile page with a set of existing profiles and
     * remembers the bot selected on the bot selection page.
     *
     * @param profiles a set of existing alert profiles
     */
    public void setProfiles(Set<NbAlertProfile> profiles)
    {
        // A fresh list is built on each call, so a new profile that was only added to the previous
        // list is dropped.
        profileList = new ArrayList<NbAlertProfile>();
        for (NbAlertProfile nbAlertProfile : profiles)
        {
            if (nbAlertProfile.isDefault())
            {
                // Inserting at index 0 keeps the default at the top. For example, iteration order
                // A, D (default), B gives D, A, B; if the set held two defaults, the one met last
                // would end up first.
                profileList.add(0, nbAlertProfile);
            }
            else if (!nbAlertProfile.getId().equals("nbCentralizedAlertProfile"))
            {
                profileList.add(nbAlertProfile);
            }
        }
        profileViewer.setInput(profileList);
        // Row 0 is the default profile when one exists; a programmatic table selection does not
        // fire the viewer's selection listener, so the remove button state is synced by hand
        // below.
        profileViewer.getTable().setSelection(0);
        if (((IStructuredSelection) profileViewer.getSelection()).getFirstElement()
            instanceof NbAlertProfile)
        {
            removeProfileButton.setEnabled(!((NbAlertProfile) ((IStructuredSelection) profileViewer
                            .getSelection()).getFirstElement()).isDefault());
        }

        // Requires BotSelectionPage to be registered under its NAME in the same wizard; reading
        // the bot here means later deletions target the bot whose profiles were loaded.
        theBot = ((BotSelectionPage) getWizard().getPage(
                    BotSelectionPage.NAME)).getSelectedBot();

    }

    /**
     * @return the currently selected profile
     */
    public NbAlertProfile getSelectedProfile()
    {
        // Returns null when nothing is selected; the cast holds because the content provider only
        // supplies NbAlertProfile elements.
        return (NbAlertProfile) ((IStructuredSelection) profileViewer
                        .getSelection()).getFirstElement();
    }

    @Override
    public IWizardPage getNextPage()
    {
        // Fixed navigation that does not depend on the selection.
        return getWizard().getPage(AlertProfilePage.NAME);
    }

    @Override
    public IWizardPage getPreviousPage()
    {
        return getWizard().getPage(BotSelectionPage.NAME);
    }

    /**
     * Creates buttons for adding, removing profiles.
     * @param parent the parent composite
     */
    protected void createButtons(Composite parent)
    {
        Composite buttonsComp = new Composite(parent,
                                              SWT.NONE);
        // Two columns so the add and remove buttons sit side by side, right-aligned under the
        // table.
        buttonsComp.setLayout(new GridLayout(2,
                                             false));
        buttonsComp.setLayoutData(new GridData(SWT.END,
                                               SWT.CENTER,
                                               true,
                                               false));

        addProfileButton = new Button(buttonsComp,
                                         SWT.PUSH);
        addProfileButton.setLayoutData(new GridData(SWT.END,
                                                    SWT.CENTER,
                                                    false,
                                                    false));
        addProfileButton.setText(Messages.addProfileButtonText);
        addProfileButton.setToolTipText(Messages.addProfileButtonToolTip);
        addProfileButton.addSelectionListener(new SelectionListener()
            {
                @Override
                public void widgetDefaultSelected(SelectionEvent e)
                {
                }

                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    // Placeholder id with a wildcard suffix; the new profile is only added to the
                    // local list here, not saved.
                    String id = "nbAlertProfile_*";

                    NbAlertProfile profile = new NbAlertProfile();
                    profile.setLabel(Messages.newProfileLabel);
                    profile.setDisplayLabel(Messages.newProfileLabel);
                    profile.setId(id);
                    // Appending the profile and then selecting the last row makes the new entry
                    // the selection, so getSelectedProfile returns it.
                    profileList.add(profile);
                    profileViewer.refresh();
                    profileViewer.getTable().setSelection(profileList.size() - 1);
                    // The add button is disabled after one click, so the list holds at most one
                    // new profile; nothing in this class enables it again.
                    addProfileButton.setEnabled(false);
                    // Moves straight to the profile editor page instead of waiting for Next.
                    getWizard().getContainer().showPage(((AlertProfileWizard) getWizard())
                                        .getPage(AlertProfilePage.NAME));
                }
    
            });

        removeProfileButton = new Button(buttonsComp,
                                         SWT.PUSH);
        removeProfileButton.setLayoutData(new GridData(SWT.END,
                                                    SWT.CENTER,
                                                    false,
                                                    false));
        removeProfileButton.setText(Messages.removeProfileButtonText);

        removeProfileButton.addSelectionListener(new SelectionListener()
            {
                @Override
                public void widgetDefaultSelected(SelectionEvent e)
                {
                }

                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    // The index is read before the list changes, so the row above the deleted one
                    // can be selected afterwards.
                    int selectedIndex = profileViewer.getTable().getSelectionIndex();
                    NbAlertProfile profile = (NbAlertProfile) ((IStructuredSelection)
                                    profileViewer.getSelection()).getFirstElement();
                    // With nothing selected there is no dialog and no change.
                    if (profile == null)
                    {
                        return;
                    }
                    if (!profile.isDefault())
                    {
                        if (MessageDialog.openConfirm(Display.getDefault()
                                                              .getActiveShell(),
                                                      Messages.deleteProfile,
                                                      Messages.confirmDeleteProfile))
                        {
                            // Only profiles the service reports as saved are removed from the bot;
                            // a new, unsaved profile exists only in profileList.
                            if (profileService.isSavedProfile(profile))
                            {
                                profileService.removeProfile(theBot,
                                                             profile);
                            }
                            profileList.remove(profile);
                            // Setting the input again rebuilds the rows from the shortened list.
                            profileViewer.setInput(profileList);
                            profileViewer.getTable().setSelection(selectedIndex - 1);
                            ((AlertProfileWizard) getWizard()).setDoneConfiging(true);
                        }
                     }
                    else
                    {
                        // The default profile cannot be deleted; the user gets an error dialog
                        // instead of having the click ignored.
                        MessageDialog.openError(Display.getDefault()
                                .getActiveShell(),
                                Messages.deleteProfile, Messages.cannotDeleteDefaultProfile);
                    }
                }
            });
    }

    public void setInitialFocus()
    {
        profileViewer.getControl().setFocus();
    }
    
    /**
     * Simple label provider for the alert profile list.
     */
    private static class ProfilesLabelProvider implements
                    ILabelProvider, ITableColorProvider
    {
        @Override
        public Image getImage(Object element)
        {
            // No icons; the table shows text only.
            return null;
        }

        @Override
        public String getText(Object element)
        {
            // Elements that are not profiles get an empty label.
            String text = "";
            if (element instanceof NbAlertProfile)
            {
                NbAlertProfile profile = (NbAlertProfile) element;
                text = profile.getDisplayLabel();
                if (profile.isDefault())
                {
                    // An asterisk marks the default profile.
                    text += "*";
                }
                // disableUntil is treated as seconds since the epoch, and zero means not disabled.
                // For example, a value of 120 becomes 120000 ms, which is long past, so no suffix
                // is added; only a future time appends the disabled-until text in the ICU default
                // date-time format.
                if (profile.getDisableUntil() != 0)
                {
                    Date date = new Date();
                    date.setTime(profile.getDisableUntil() * 1000);
                    if (date.getTime() > (new Date()).getTime())
                    {
                        text += "  " + Messages.disabledUntil
                              + DateFormat.getDateTimeInstance().format(date);
                    }
                }
            }
            return text;
        }

        @Override
        public void addListener(ILabelProviderListener listener)
        {
        }

        @Override
        public void dispose()
        {
        }

        @Override
        public boolean isLabelProperty(Object element, String property)
        {
            // Returning false means a property change never makes the viewer relabel an element.
            return false;
        }

        @Override
        public void removeListener(ILabelProviderListener listener)
        {
        }

        @Override
        public Color getBackground(Object element, int columnIndex)
        {
            return null;
        }

        @Override
        public Color getForeground(Object element, int columnIndex)
        {
            // The color is black by default and red for a profile whose disable time is still in
            // the future, using the same seconds-to-milliseconds rule as getText; system colors
            // belong to the display and must not be disposed.
            Color color = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
            if (element instanceof NbAlertProfile)
            {
                if (((NbAlertProfile) element).getDisableUntil() != 0)
                {
                    Date date = new Date();
                    date.setTime(((NbAlertProfile) element).getDisableUntil() * 1000);
                    if (date.getTime() > (new Date()).getTime())
                    {
                        color = Display.getDefault()
                                       .getSystemColor(SWT.COLOR_RED);
                    }
                }
            }
            return color;
        }
    }

    /**
     * Simple content provider for the alert profile list.
     */
    private static class ProfilesContentProvider implements
                    IStructuredContentProvider
    {
        @Override
        public Object[] getElements(Object inputElement)
        {
            if (inputElement instanceof List)
            {
                // The typed array requires every list element to be an NbAlertProfile; any other
                // element makes toArray throw ArrayStoreException.
                return  ((List<?>) inputElement).toArray(new NbAlertProfile[((List<?>) inputElement)
                                .size()]);
            }
            // Any input other than a List yields null.
            return null;
        }

        @Override
        public void dispose()
        {
        }

        @Override
        public void inputChanged(Viewer viewer,
                                 Object oldInput,
                                 Object newInput)
        {
        }
    }
}
