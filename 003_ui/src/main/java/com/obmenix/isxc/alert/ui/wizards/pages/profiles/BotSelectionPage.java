/*
 * First wizard step: lists every bot known to the device service in a sortable one-column table
 * and loads all alert profiles, keyed by bot id, so later pages can ask for the selected bot's
 * set. createControl builds the table and then calls initModel. initModel loads the profiles under
 * a progress dialog, filters the device map down to bots, sets up the column and selects the first
 * row. getSelectedBot and getProfiles read the live table selection, and getNextPage always leads
 * to AlertProfileListPage.
 */
package com.obmenix.isxc.alert.ui.wizards.pages.profiles;

import com.obmenix.isxc.alert.model.IAlertProfilesService;
import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.alert.ui.sorters.BotNameLabelSorter;
import com.obmenix.isxc.alert.ui.wizards.pages.BotzLabellProvider;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.isxc.widgetutils.sorters.TableSortSelectionListener;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.netbotz.parser.variable.NbAlertProfile;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class BotSelectionPage extends ErrorMessagingWizardPage
{
    public static final String NAME = "botSelectionPage";
    private IAlertProfilesService profileService;
    /**
     * Profiles per bot id, filled by the background load; stays null if that load fails.
     */
    private Map<String, Set<NbAlertProfile>> profileMap;
    /**
     * Device service looked up in initModel; its device map is the source of the bot list.
     */
    private IDeviceService deviceMap;
    private TableViewer botViewer;

    public BotSelectionPage()
    {
        super(NAME);
    }

    @Override
    public void createControl(Composite parent)
    {
        setTitle(Messages.selectBotForProfileTitle);
        setMessage(Messages.selectBotForProfileMessage);
        Composite composite = new Composite(parent,
                                            SWT.NONE);
        composite.setLayout(new GridLayout(1,
                                            false));
        GridData data = new GridData(SWT.FILL,
                                           SWT.FILL,
                                           true,
                                           true);
        composite.setLayoutData(data);
        // SWT.BORDER without SWT.MULTI gives a single-selection table, so at most one bot is
        // selected.
        botViewer = new TableViewer(composite, SWT.BORDER);
        botViewer.getTable().setLayoutData(new GridData(SWT.FILL,
                                                       SWT.FILL,
                                                       true,
                                                       true));
        botViewer.getTable().setHeaderVisible(true);
        botViewer.setContentProvider(new BotContentProvider());
        // initModel needs botViewer to exist, so it runs after the table is created and before
        // setControl.
        initModel();
        setControl(composite);
    }

    private void initModel()
    {
        profileService = (IAlertProfilesService) PlatformUI
                        .getWorkbench()
                        .getService(IAlertProfilesService.class);
        IProgressService progress = PlatformUI.getWorkbench()
                        .getProgressService();
        // A failed load is shown as the page's error, which keeps the page from completing.
        try
        {
            // fork=true runs the load on a worker thread and cancelable=false means the user
            // cannot stop it; run returns only once the runnable has finished, so profileMap is
            // set or the error is recorded before the table is filled.
            progress.run(true, false, new IRunnableWithProgress()
                {
                    @Override
                    public void run(IProgressMonitor monitor)
                                throws InvocationTargetException,
                            InterruptedException
                    {

                        monitor.beginTask(
                                Messages.loadingAlertProfiles, IProgressMonitor.UNKNOWN);
                        // The only assignment of profileMap; a runtime exception thrown here
                        // reaches the catch wrapped in InvocationTargetException.
                        profileMap = profileService.loadAndGetProfileMap();
                        monitor.done();
                    }
                });
        }
        catch (Exception e)
        {
            getErrorList().addError("profileMap", messageOf(e)); //$NON-NLS-1$
        }
        deviceMap =  (IDeviceService) PlatformUI
                .getWorkbench()
                .getService(IDeviceService.class);
        List<Bot> botz = new ArrayList<Bot>();
        // Only devices that are Bot instances become rows; other device types in the map are
        // skipped.
        for (Device device : deviceMap.getDeviceMap().values())
        {
            if (device instanceof Bot)
            {
                botz.add((Bot) device);
            }
        }

        // The column, its label provider and its sort listener are set up before setInput, so they
        // are in place when the rows are first added.
        setupUsersColumns(botViewer);
        botViewer.setInput(botz);

        // Selects the top row so a bot is chosen by default; with no bots nothing is selected and
        // getSelectedBot returns null.
        botViewer.getTable()
                .setSelection(0);
    }

    public Bot getSelectedBot()
    {
        // Null when no row is selected.
        return (Bot) ((IStructuredSelection) botViewer
                .getSelection()).getFirstElement();
    }

    private void setupUsersColumns(TableViewer viewer)
    {
        // Parallel arrays: entry i of each one describes column i, so all four must keep the same
        // length as clps.
        ColumnLabelProvider[] clps =
        {
                new BotzLabellProvider(),
        };
        String[] titles =
        {
                Messages.columnNetbotzAppliance,
        };
        int[] widths =
        {
                200,
        };

        AbstractInvertableViewerSorter[] sorters =
        {
                new BotNameLabelSorter(),
        };
        for (int i = 0; i < clps.length; i++)
        {
            ColumnLabelProvider columnLabelProvider = clps[i];
            String title = titles[i];
            TableViewerColumn tvc = new TableViewerColumn(viewer,
                                                          SWT.LEFT);
            tvc.setLabelProvider(columnLabelProvider);
            tvc.getColumn()
                    .setText(title);
            tvc.getColumn()
                    .setWidth(widths[i]);
            TableSortSelectionListener tssl = new TableSortSelectionListener(viewer,
                                                                       tvc.getColumn(),
                                                                       sorters[i],
                                                                       SWT.DOWN,
                                                                       false);
            // Only the first column is made the initial sort column, in the SWT.DOWN direction
            // passed above.
            if (i == 0)
            {
                tssl.chooseColumnForSorting();
            }
        }
    }

    /**
     * @return the appropriate profile set.
     */
    public Set<NbAlertProfile> getProfiles()
    {
        // Looks up the set by the selected bot's id; needs a selected bot and a loaded profileMap,
        // and yields null for a bot with no profile entry.
        return profileMap.get(getSelectedBot().getId());
    }

    @Override
    public IWizardPage getNextPage()
    {
        return getWizard().getPage(AlertProfileListPage.NAME);
    }
    
    public void setInitialFocus()
    {
        botViewer.getControl()
                .setFocus();
    }

    /**
     * Basic Bot content provider. Returns elements from a List.
     */
    private static class BotContentProvider implements IStructuredContentProvider
    {
        @Override
        public Object[] getElements(Object inputElement)
        {
            if (inputElement instanceof List)
            {
                // The Bot-typed array requires every element to be a Bot, which the filtering in
                // initModel ensures.
                return  ((List<?>) inputElement).toArray(new Bot[((List<?>) inputElement)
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
