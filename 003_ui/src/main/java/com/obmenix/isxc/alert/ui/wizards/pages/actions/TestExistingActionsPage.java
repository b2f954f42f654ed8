/*
 * Lists bot and alert-action pairs in a single-selection table and lets the user send a test of
 * the selected action. The wizard calls setBotActionPairList after createControl, which fills the
 * table, sets the title and completion state, and selects the first row. The test button confirms
 * with a dialog and passes the selected pair's bot and action to the actions service. This is the
 * wizard's last page, and going back returns to the config page.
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
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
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
import org.eclipse.ui.PlatformUI;

/**
 * The Class TestExistingActionsPage.
 */
public class TestExistingActionsPage extends ErrorMessagingWizardPage {

    /** The Constant NAME. */
    public static final String NAME = "testExistingActionsPage";

    /** The bot actions viewer. */
    private TableViewer botzAndActionsViewer;

    /** The bot and action pairs. */
    private List<Pair<Bot, NbAlertAction>> botActionPairList;

    /** The actions service. */
    private final IAlertActionsService actionsService = (IAlertActionsService) PlatformUI.getWorkbench()
        .getService(IAlertActionsService.class);

    /** The device service. */
    private final IDeviceService deviceService = (IDeviceService) PlatformUI.getWorkbench().getService(
        IDeviceService.class);

    /**
     * Instantiates a new test existing actions page.
     */
    public TestExistingActionsPage() {
        // The wizard finds this page by this name.
        super(NAME);
    }

    @Override
    public void createControl(Composite parent) {

        // Set up the page UI.
        Composite pageArea = new Composite(parent, SWT.NONE);
        pageArea.setLayout(new GridLayout(1, false));
        pageArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Create table viewer
        botzAndActionsViewer = new TableViewer(pageArea, SWT.FULL_SELECTION | SWT.BORDER);
        // The table takes all spare space, so the test button stays below it.
        botzAndActionsViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // The content provider turns the List input into one row per Pair.
        botzAndActionsViewer.setContentProvider(new BotzContentProvider());
        botzAndActionsViewer.getTable().setHeaderVisible(true);
        botzAndActionsViewer.getTable().setLinesVisible(true);
        // Builds the device and action columns and starts sorting on the device column.
        setupUsersColumns(botzAndActionsViewer);

        // The button is centered under the table and acts on the currently selected row.
        Button testButton = new Button(pageArea, SWT.PUSH);
        GridData data = new GridData(SWT.CENTER, SWT.CENTER, true, false);
        testButton.setLayoutData(data);
        testButton.setText(Messages.testActions);
        testButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The instanceof check guards the cast before the first selected element is read.
                if (botzAndActionsViewer.getSelection() instanceof IStructuredSelection) {
                    @SuppressWarnings("unchecked")
                    Pair<Bot, NbAlertAction> pair = (Pair<Bot, NbAlertAction>) ((IStructuredSelection) botzAndActionsViewer.getSelection())
                        .getFirstElement();
                    // Nothing to test when no row is selected.
                    if (pair == null) {
                        return;
                    }
                    String message = MessageFormat.format(Messages.confirmTestActionsMessage,
                        new Object[] {pair.second.getDisplayLabel()});
                    // Buttons are Test at index 0 and Cancel at index 1, and index 0 is also the
                    // default button.
                    MessageDialog runTestDialog = new MessageDialog(Display.getDefault().getActiveShell(),
                        Messages.testActions, null, message, MessageDialog.QUESTION,
                        new String[] {Messages.testButtonLabel, Messages.cancelButtonLabel}, 0);

                    // open returns the index of the pressed button, so only Test runs the action.
                    // Cancel or any other close skips it.
                    if (runTestDialog.open() == 0) {
                        actionsService.testAlertAction(pair.first, pair.second);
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

        ColumnLabelProvider[] clps = {new BotzLabelProvider(),
            new ActionNameLabelProvider(),};
        String[] titles = {Messages.deviceNameColumn,
            Messages.actionNameColumn,};
        // Both columns start 200 pixels wide.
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
     * Sets the botz and actions.
     *
     * @param botActionPairList the list of selected botz and actions.
     */
    public void setBotActionPairList(List<Pair<Bot, NbAlertAction>> botActionPairList) {
        // The list is kept by reference and becomes the table's input below.
        this.botActionPairList = botActionPairList;

        // The title needs the config page's display label, so the page must already belong to an
        // AlertActionWizard.
        setTitle(MessageFormat.format(Messages.testAlertActionsPageTitle,
            new Object[] {((AlertActionWizard) getWizard()).getConfigPage().getDisplayLabel()}));
        setMessage(Messages.selectActionToTestMessage);

        // An empty or null list shows a notice and leaves the page incomplete. Otherwise the page
        // is complete before any test is run.
        if (botActionPairList == null || botActionPairList.isEmpty()) {
            MessageDialog.openInformation(Display.getDefault().getActiveShell(),
                Messages.noExistingActionsTitle, Messages.noExistingActionsMessage);
            setPageComplete(false);
        } else {
            setPageComplete(true);
        }
        // Replaces all rows with the new list.
        botzAndActionsViewer.setInput(this.botActionPairList);
        // Selecting index 0 lets the test button work on the first row without a click. On an
        // empty table SWT ignores the index.
        botzAndActionsViewer.getTable().select(0);
    }

    /**
     * Returning null makes this the final page of the flow.
     */
    @Override
    public IWizardPage getNextPage() {
        // No next page. This is the last page.
        return null;
    }

    @Override
    public IWizardPage getPreviousPage() {
        // Going back returns to the config page, the page this one follows.
        return ((AlertActionWizard) getWizard()).getConfigPage();
    }

    @Override
    public void setInitialFocus() {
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
        public String getText(Object element) {
            // A non-Pair element gets an empty label. A pair whose bot equals the device service's
            // server gets a suffix after its hostname.
            String text = "";
            if (element instanceof Pair) {
                @SuppressWarnings("unchecked")
                Pair<Bot, NbAlertAction> record = (Pair<Bot, NbAlertAction>) element;
                text = DeviceHelper.getHostname(record.first);
                if (deviceService.getServer().equals(record.first)) {
                    text += " (" + Messages.infrastruxureCentral + ")";
                }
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
