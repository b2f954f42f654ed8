/*
 * Shows a checkbox table of bot and alert-action pairs so the user can pick existing actions to
 * configure or delete. The wizard fills the table through setBotActionPairList, which needs
 * createControl to have run and the page to be attached to an AlertActionWizard. Checkbox changes
 * drive the page-complete state, the delete button and the select-all box. Delete removes the
 * checked pairs through the actions service and from the same list the wizard passed in, and
 * finishes the wizard once that list is empty. getBotActionPairList later hands the checked pairs
 * to the config page, which getNextPage always returns.
 */
package com.obmenix.isxc.alert.ui.wizards.pages.actions;

import com.obmenix.isxc.alert.model.IAlertActionsService;
import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.alert.ui.sorters.AlertActionLabelSorter;
import com.obmenix.isxc.alert.ui.sorters.BotNameLabelSorter;
import com.obmenix.isxc.alert.ui.wizards.AlertActionWizard;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.ui.utils.DeviceHelper;
import com.obmenix.isxc.widgetutils.ErrorMessagingWizardPage;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.isxc.widgetutils.sorters.TableSortSelectionListener;
import com.obmenix.varlib.model.devices.Bot;
import com.netbotz.parser.variable.NbAlertAction;
import com.netbotz.util.Pair;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;

/**
 * The Class SelectExistingActionsPage.
 */
public class SelectExistingActionsPage extends ErrorMessagingWizardPage {

    /** The Constant NAME. */
    public static final String NAME = "selectExistingActionsPage";

    /** The bot actions viewer. */
    private CheckboxTableViewer botzAndActionsViewer;

    /** The select all. */
    private Button selectAll;

    /** The delete button. */
    private Button deleteButton;

    /** The actions service. */
    private final IAlertActionsService actionsService = (IAlertActionsService) PlatformUI.getWorkbench()
        .getService(IAlertActionsService.class);

    /** The devices model. */
    private final IDeviceService deviceModel = (IDeviceService) PlatformUI.getWorkbench()
        .getService(IDeviceService.class);

    /** The list of botz and actions. */
    private List<Pair<Bot, NbAlertAction>> botActionPairList;

    /**
     * Instantiates a new select bot and actions wizard page.
     */
    public SelectExistingActionsPage() {
        // The wizard finds this page by this name.
        super(NAME);
    }

    @Override
    public void createControl(Composite parent) {

        // Set up the page UI.
        Composite pageArea = new Composite(parent, SWT.NONE);
        pageArea.setLayout(new GridLayout(1, false));
        // The page area fills the parent so the table can grow with the dialog.
        pageArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Create table viewer
        botzAndActionsViewer = CheckboxTableViewer.newCheckList(pageArea, SWT.FULL_SELECTION | SWT.BORDER);
        // The table takes all spare space, which keeps the button row below it at its natural
        // height.
        botzAndActionsViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // The content provider turns the List input into one row per Pair, and each TableItem's
        // data is that Pair.
        botzAndActionsViewer.setContentProvider(new BotzContentProvider());
        botzAndActionsViewer.getTable().setHeaderVisible(true);
        botzAndActionsViewer.getTable().setLinesVisible(true);
        // Runs on each selection change of the viewer and recomputes page state from the
        // checkboxes rather than from the selection.
        botzAndActionsViewer.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                boolean atLeastOneChecked = false;
                TableItem[] items = botzAndActionsViewer.getTable().getItems();
                // The scan stops at the first checked row, so setDoneConfiging(false) and
                // updateButtons run at most once per event.
                for (int i = 0; i < items.length; i++) {
                    if (items[i].getChecked()) {
                        atLeastOneChecked = true;
                        ((AlertActionWizard) getWizard()).setDoneConfiging(false);
                        getWizard().getContainer().updateButtons();
                        break;
                    }
                }
                // Example: with 3 rows and 1 checked, the page is complete, delete is enabled and
                // select-all is cleared because 1 does not equal 3.
                setPageComplete(atLeastOneChecked);
                deleteButton.setEnabled(atLeastOneChecked);
                // With an empty table both counts are 0, so the select-all box ends up ticked.
                if (botzAndActionsViewer.getCheckedElements().length == botzAndActionsViewer.getTable().getItemCount()) {
                    selectAll.setSelection(true);

                } else {
                    selectAll.setSelection(false);
                }

            }
        });

        // Builds both columns and starts sorting on the device column.
        setupUsersColumns(botzAndActionsViewer);

        Composite buttonsComp = new Composite(pageArea, SWT.NONE);
        buttonsComp.setLayout(new GridLayout(2, false));
        buttonsComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // A check-style button that ticks or clears every row at once.
        selectAll = new Button(buttonsComp, SWT.CHECK);
        selectAll.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));
        selectAll.setText(Messages.selectAll);
        selectAll.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Each row is set to the box's new state, whether or not it was checked before.
                TableItem[] items = botzAndActionsViewer.getTable().getItems();
                for (int i = 0; i < items.length; i++) {
                    items[i].setChecked(selectAll.getSelection());
                }
                // On an empty table, ticking the box still leaves the page incomplete and delete
                // disabled.
                boolean isDone = selectAll.getSelection() && items.length != 0;
                deleteButton.setEnabled(isDone);
                setPageComplete(isDone);
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        // Delete starts disabled and is enabled only by the listeners above once something is
        // checked.
        deleteButton = new Button(buttonsComp, SWT.PUSH);
        deleteButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        deleteButton.setText(Messages.deleteActions);
        deleteButton.setEnabled(false);
        deleteButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // If the user cancels, nothing is removed and the page state is left as it was.
                boolean doDelete = MessageDialog.openConfirm(Display.getDefault().getActiveShell(),
                    Messages.deleteActions, Messages.confirmDeleteActionsMessage);
                if (doDelete) {
                    // The checked pairs are collected before any removal, so the scan reads the
                    // rows as they were before the list changes.
                    TableItem[] items = botzAndActionsViewer.getTable().getItems();
                    List<Pair<Bot, NbAlertAction>> pairs = new ArrayList<Pair<Bot, NbAlertAction>>();
                    for (int i = 0; i < items.length; i++) {
                        if (items[i].getChecked()) {
                            pairs.add((Pair<Bot, NbAlertAction>) items[i].getData());
                        }
                    }
                    for (Pair<Bot, NbAlertAction> pair : pairs) {
                        // Removes the action through the service and also from botActionPairList.
                        // That is the same list object given to setBotActionPairList, so the
                        // caller sees the removal too.
                        actionsService.removeAction(pair.first, pair.second);
                        botActionPairList.remove(pair);
                    }

                    // After deleting, nothing is checked, so the page is incomplete and the wizard
                    // is marked done configuring before its buttons are updated.
                    setPageComplete(false);
                    ((AlertActionWizard) getWizard()).setDoneConfiging(true);
                    deleteButton.setEnabled(false);
                    getWizard().getContainer().updateButtons();
                    // The refresh rebuilds the rows from the shortened list, so the deleted pairs
                    // disappear.
                    botzAndActionsViewer.refresh();
                    // No actions are left, so finish the wizard and close it.
                    if (botActionPairList.isEmpty()) {
                        // An information dialog appears before performFinish runs and the shell
                        // closes.
                        MessageDialog.openInformation(Display.getDefault().getActiveShell(),
                            Messages.noMoreActions, Messages.noMoreActionsMessage);
                        ((AlertActionWizard) getWizard()).performFinish();
                        getShell().close();
                    }
                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        setControl(pageArea);
    }

    /**
     * Setup users columns.
     *
     * @param viewer the viewer
     */
    private void setupUsersColumns(TableViewer viewer) {

        // The four arrays run in parallel by column index: 0 is the device column and 1 is the
        // action column. They must keep the same length as clps.
        ColumnLabelProvider[] clps = {new BotzLabelProvider(),
            new ActionNameLabelProvider(),};
        String[] titles = {Messages.deviceNameColumn,
            Messages.actionNameColumn,};
        int[] widths = {200, 200,};
        AbstractInvertableViewerSorter[] sorters = {
            new BotNameLabelSorter(), new AlertActionLabelSorter()};

        for (int i = 0; i < clps.length; i++) {

            ColumnLabelProvider columnLabelProvider = clps[i];
            String title = titles[i];
            TableViewerColumn tvc = new TableViewerColumn(viewer, SWT.LEFT);
            tvc.setLabelProvider(columnLabelProvider);
            tvc.getColumn().setText(title);
            tvc.getColumn().setWidth(widths[i]);

            // Clicking the header sorts by this column's sorter, starting in the SWT.DOWN
            // direction.
            TableSortSelectionListener tssl = new TableSortSelectionListener(
                botzAndActionsViewer, tvc.getColumn(), sorters[i], SWT.DOWN, false);
            if (i == 0) // Start sorting on the first column.
                tssl.chooseColumnForSorting();
        }
    }

    /**
     * @param botActionPairList the list of botz and actions.
     */
    public void setBotActionPairList(List<Pair<Bot, NbAlertAction>> botActionPairList) {
        // The list is kept by reference, and the delete button later removes entries from it.
        this.botActionPairList = botActionPairList;

        // The title needs the wizard's config page display label, so the page must already belong
        // to an AlertActionWizard.
        AlertActionWizard wizard = (AlertActionWizard) getWizard();
        setTitle(MessageFormat.format(Messages.selectAlertActionsPageTitle,
            new Object[] {wizard.getConfigPage().getDisplayLabel()}));
        setMessage(Messages.selectActionsToConfigureMessage);

        // A null or empty list only shows a notice; the table input is still replaced below.
        if (botActionPairList == null || botActionPairList.isEmpty()) {
            MessageDialog.openInformation(Display.getDefault().getActiveShell(),
                Messages.noExistingActionsTitle, Messages.noExistingActionsMessage);
        }

        // The page is marked complete only if a row is already checked. This runs before setInput,
        // so it reads the rows of the previous input.
        setPageComplete(false);
        TableItem[] items = botzAndActionsViewer.getTable().getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].getChecked()) {
                setPageComplete(true);
                break;
            }
        }
        // Replaces all rows with the new list.
        botzAndActionsViewer.setInput(this.botActionPairList);
    }

    /**
     * Returns a list of selected botz and actions.
     * 
     * @return the list of all selected botz and actions.
     */
    public List<Pair<Bot, NbAlertAction>> getBotActionPairList() {
        // Builds a new list on each call, holding the checked rows in their displayed, sorted
        // order. An empty result means nothing is checked.
        List<Pair<Bot, NbAlertAction>> botActionPairList = new ArrayList<Pair<Bot, NbAlertAction>>();
        TableItem[] tableItems = botzAndActionsViewer.getTable().getItems();
        for (int i = 0; i < tableItems.length; i++) {
            if (tableItems[i].getChecked()) {
                @SuppressWarnings("unchecked")
                Pair<Bot, NbAlertAction> pair = (Pair<Bot, NbAlertAction>) tableItems[i].getData();
                botActionPairList.add(pair);
            }
        }
        return botActionPairList;
    }

    /**
     * Whatever is checked, the next page is the wizard's config page.
     */
    @Override
    public IWizardPage getNextPage() {
        // There is always a config page after selecting an existing action.
        return ((AlertActionWizard) getWizard()).getConfigPage();
    }

    @Override
    public IWizardPage getPreviousPage() {
        // Goes back to the device page by its registered page name.
        return getWizard().getPage("alertActionDevicesPage");
    }

    @Override
    public void setInitialFocus() {
        // Focus goes to the table so the user can check rows from the keyboard.
        botzAndActionsViewer.getControl().setFocus();
    }

    /**
     * The Class BotzContentProvider.
     */
    private static class BotzContentProvider implements IStructuredContentProvider {

        @Override
        public void dispose() {
        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object[] getElements(Object inputElement) {
            // Any input other than a List yields null instead of rows.
            if (inputElement instanceof List) {
                List<Pair<Bot, NbAlertAction>> botsToActions = (List<Pair<Bot, NbAlertAction>>) inputElement;
                // The array is sized to the list, so the number of rows equals the number of
                // pairs.
                return botsToActions.toArray(new Pair[botsToActions.size()]);
            }

            return null;
        }
    }

    /**
     * The Class BotzLabelProvider.
     */
    private class BotzLabelProvider extends ColumnLabelProvider {
        @Override
        @SuppressWarnings("unchecked")
        public String getText(Object element) {
            // The row shows the bot's hostname, and the central server's row also gets a suffix.
            String text = "";
            if (element instanceof Pair) {
                Pair<Bot, NbAlertAction> record = (Pair<Bot, NbAlertAction>) element;
                text = DeviceHelper.getHostname(record.first);
            }
            // Compared with equals against the device service's server to find the row for the
            // central server.
            if (deviceModel.getServer().equals(((Pair<Bot, NbAlertAction>) element).first)) {
                text += " (" + Messages.infrastruxureCentral + ")";
            }
            return text;
        }
    }

    /**
     * The Class ActionNameLabelProvider.
     */
    private static class ActionNameLabelProvider extends ColumnLabelProvider {
        @Override
        public String getText(Object element) {
            String text = "";
            if (element instanceof Pair) {
                @SuppressWarnings("unchecked")
                Pair<Bot, NbAlertAction> record = (Pair<Bot, NbAlertAction>) element;
                // Shows the action's own display label.
                text = ((NbAlertAction) record.second).getDisplayLabel();
            }
            return text;
        }
    }
}
