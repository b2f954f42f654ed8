/*
 * Workbench view that shows firmware update progress. A filterable tree of per-device update
 * statuses sits on one side of a sash, and a counter panel with a progress bar and a cancel button
 * sits on the other. createPartControl builds both sides, seeds the counters from the firmware
 * update service's current progress and uses that service as the tree's input. Only then does it
 * register the view as a progress and status listener. Service notifications are posted to the UI
 * thread through Display.asyncExec before they touch widgets. The cancel button runs a server
 * request and reports how many pending updates were cancelled, and dispose unregisters both
 * listeners.
 */
package com.obmenix.isxc.firmwareupdate.ui.views;

import com.obmenix.firmwareUpdate.UpdateProgress;
import com.obmenix.firmwareUpdate.UpdateStatus;
import com.obmenix.isxc.firmwareupdate.model.IFirmwareUpdateService;
import com.obmenix.isxc.firmwareupdate.model.IUpdateProgressListener;
import com.obmenix.isxc.firmwareupdate.model.IUpdateStatusListener;
import com.obmenix.isxc.firmwareupdate.ui.Messages;
import com.obmenix.isxc.firmwareupdate.ui.internal.FirmwareUpdateColumnsInfo;
import com.obmenix.isxc.firmwareupdate.ui.providers.UpdateStatusContentProvider;
import com.obmenix.isxc.firmwareupdate.ui.requesters.CancelUpdatesRequester;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.util.Host;
import com.obmenix.isxc.widgetutils.export.ExportMenuAction;
import com.obmenix.isxc.widgetutils.export.ExportTreeCSVAction;
import com.obmenix.isxc.widgetutils.export.ExportTreeTxtAction;
import com.obmenix.isxc.widgetutils.export.IViewerExportProvider;
import com.obmenix.isxc.widgetutils.views.ColumnViewerFilter;
import com.obmenix.isxc.widgetutils.views.CustomViewerFilterBar;
import com.obmenix.isxc.widgetutils.views.columns.ColumnInfo;
import com.obmenix.varlib.model.devices.Device;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;

public class FirmwareUpdateProgressView extends ViewPart implements
		IUpdateProgressListener, IUpdateStatusListener,
		IViewerExportProvider {

	/**
	 * Identifier used to open or find this view through the workbench.
	 */
	public static final String ID = "com.obmenix.isxc.firmwareUpdate.ui.firmwareUpdateProgressView"; //$NON-NLS-1$

	public static final String AOS = "AOS";
	/**
	 * Relative widths of the tree side and the counter panel. With 400 and 106, the tree gets
	 * about 79% of the sash (400 of 506). One weight is needed per sash child, and there are two.
	 */
	public static final int[] SASH_FORM_WEIGHTS = { 400, 106 };

	private SashForm sashForm;
	private TreeViewer viewer;
	/**
	 * These counter widgets are created in addProgressCounterPanel. updateProgress checks each one
	 * for null and disposal because queued notifications can run before they exist or after the
	 * view is closed.
	 */
	private Label progressLabel;
	private Label cancelledLabel;
	private Label successLabel;
	private Label completedLabel;
	private ProgressBar progressBar;
	private Button cancelButton;
	private Composite statusComposite;
	private FirmwareUpdateColumnsInfo columnsInfo;
	/**
	 * Set in createPartControl. dispose dereferences it, so it must be non-null by the time the
	 * view is disposed.
	 */
	private IFirmwareUpdateService firmwareUpdateService;
	/**
	 * Shared by the tree, the filter bar and getData, so exports draw their rows from the same
	 * provider that feeds the tree.
	 */
	private UpdateStatusContentProvider contentProvider;

	@Override
	public void createPartControl(Composite parent) {

		// Attaches context help to the whole view under this help context id.
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(
						parent,
						"com.obmenix.isxc.firmwareUpdate.ui.FirmwareUpdateProgressViewContextId");

		// The sash's children are laid out side by side in creation order: first the tree area,
		// then the counter section.
		sashForm = new SashForm(parent, SWT.HORIZONTAL | SWT.SMOOTH);
		sashForm.setLayout(new GridLayout(2, false));
		sashForm.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite upperComposite = new Composite(sashForm, SWT.NONE);
		upperComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));

		GridLayout ucGridLayout = new GridLayout(1, true);

		upperComposite.setLayout(ucGridLayout);

		// The filter bar row sits above the tree in the single-column layout of the upper
		// composite.
		Composite filterComposite = new Composite(upperComposite, SWT.NONE);
		filterComposite.setLayoutData(new GridData(
				GridData.HORIZONTAL_ALIGN_FILL));
		filterComposite.setLayout(new GridLayout(2, false));

		CustomViewerFilterBar filterBar = new CustomViewerFilterBar(
				filterComposite, SWT.NONE);
		filterBar.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

		viewer = new TreeViewer(upperComposite, SWT.MULTI | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.FULL_SELECTION);
		viewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));
		viewer.getTree().setLinesVisible(false);
		viewer.getTree().setHeaderVisible(true);

		contentProvider = new UpdateStatusContentProvider();

		viewer.setContentProvider(contentProvider);

		// The filter bar gets the same provider and a column filter bound to this viewer, so
		// filtering applies to the rows the tree shows.
		filterBar.setContentProvider(contentProvider);
		filterBar.setFilter(new ColumnViewerFilter(viewer));
		filterBar.setViewer(viewer);
		filterBar.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));

		// Creates the tree columns and keeps their description, which getAdapter returns when
		// asked for ColumnInfo.
		columnsInfo = FirmwareUpdateColumnsInfo.createViewColumns(viewer);

		// The service is dereferenced right away without a null check, so it must be registered
		// with the workbench before the view opens.
		firmwareUpdateService = (IFirmwareUpdateService) PlatformUI
				.getWorkbench().getService(IFirmwareUpdateService.class);

		UpdateProgress progress = firmwareUpdateService
				.getUpdateProgress(true);

		// A null progress is replaced by an empty UpdateProgress so the counter panel can still be
		// built and filled.
		if (progress == null) {
			progress = new UpdateProgress();
		}

		// Create a progress counter panel in the sashform
		addProgressCounterPanel(sashForm, progress);
		// Must come after addProgressCounterPanel, because setWeights needs the counter section to
		// exist as the second sash child.
		sashForm.setWeights(SASH_FORM_WEIGHTS);

		// The firmware update service itself is the viewer input
		viewer.setInput(firmwareUpdateService);

		// Listen to the firmware update service for updates on
		// the progress
		firmwareUpdateService.addUpdateProgressListener(this);
		// Listeners are added only after the widgets exist and the input is set, so notifications
		// from here on reach a fully built view.
		firmwareUpdateService.addUpdateStatusListener(this);

		// Publishes the tree selection to the workbench.
		getSite().setSelectionProvider(viewer);
		registerContextMenu();
		addToToolbar(getViewSite().getActionBars().getToolBarManager());
	}

	/**
	 * add the export actions to the Toolbar
	 * 
	 * @param toolBarManager
	 */
	private void addToToolbar(IToolBarManager toolBarManager) {
		// Both export actions take this view as the export provider, which supplies getData and
		// getDefaultFileName.
		getViewSite().getActionBars().updateActionBars();
		ExportMenuAction exportMenuAction = new ExportMenuAction(
				Messages.exportLabel, Messages.exportLabel);

		toolBarManager.add(exportMenuAction);
		exportMenuAction.getMenuManager().add(
				new ExportTreeCSVAction(viewer, this));
		exportMenuAction.getMenuManager().add(
				new ExportTreeTxtAction(viewer, this));
		// A separate CSV action instance is set as the default action of the toolbar entry.
		exportMenuAction.setDefaultAction(new ExportTreeCSVAction(viewer, this));
	}

	@Override
	public void dispose() {
		// Unregistering before super.dispose stops new callbacks. Runnables already queued are
		// covered by the disposal checks in updateProgress and in the refresh runnable.
		firmwareUpdateService.removeUpdateProgressListener(this);
		firmwareUpdateService.removeUpdateStatusListener(this);
		super.dispose();
	}

	@Override
	public void setFocus() {
		viewer.getTree().setFocus();
	}

	/**
	 * Creates the progress counter panel and adds in the sash form provided.
	 * 
	 * @param sashForm
	 *            the sash form to add the panel to.
	 * @param progress
	 *            the update progress that provides the initial values.
	 */
	private void addProgressCounterPanel(SashForm sashForm,
			UpdateProgress progress) {

		// The section made here becomes the second child of the sash, after the tree area.
		final FormToolkit toolkit = new FormToolkit(sashForm.getDisplay());
		Section section = toolkit.createSection(sashForm, Section.TITLE_BAR);
		section.setText(Messages.progressComponentTitle);

		section.setLayoutData(new GridData(GridData.FILL_BOTH));
		section.setLayout(new GridLayout(1, false));
		Composite parentComp;
		parentComp = new Composite(section, SWT.NONE);
		parentComp.setBackground(section.getBackground());
		parentComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		parentComp.setLayout(new GridLayout(1, false));

		final ScrolledComposite scrolledComposite;
		// The counters sit in a scrolled composite so they stay reachable when the sash makes the
		// panel small.
		scrolledComposite = new ScrolledComposite(parentComp, SWT.H_SCROLL
				| SWT.V_SCROLL);
		scrolledComposite.setBackground(section.getBackground());
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		GridData gridData2 = new GridData(GridData.FILL_BOTH);
		gridData2.verticalIndent = 0;
		gridData2.horizontalIndent = 0;
		scrolledComposite.setLayoutData(gridData2);
		scrolledComposite.setLayout(new GridLayout(1, false));

		final Composite content = new Composite(scrolledComposite, SWT.NONE);
		scrolledComposite.setContent(content);
		content.setBackground(section.getBackground());
		content.setLayout(new GridLayout(1, false));
		content.setLayoutData(new GridData(GridData.FILL_BOTH));

		// On each resize the minimum size is recomputed for the current client width, so scroll
		// bars appear once the visible area is smaller than the content needs at that width.
		scrolledComposite.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				Rectangle r = scrolledComposite.getClientArea();
				scrolledComposite.setMinSize(content.computeSize(r.width,
						SWT.DEFAULT));
			}
		});

		// Holds the counter labels, progress bar, spacer and cancel button in one column, top to
		// bottom in creation order.
		statusComposite = new Composite(content, SWT.SINGLE);
		statusComposite.setBackground(content.getBackground());
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL
				| GridData.HORIZONTAL_ALIGN_BEGINNING
				| GridData.VERTICAL_ALIGN_BEGINNING);
		gridData.horizontalSpan = 2;
		gridData.horizontalIndent = 0;
		gridData.verticalIndent = 0;
		statusComposite.setLayoutData(gridData);
		statusComposite.setLayout(new GridLayout(1, false));

		progressLabel = new Label(statusComposite, SWT.NONE);
		progressLabel.setBackground(content.getBackground());
		progressLabel.setLayoutData(new GridData());

		cancelledLabel = new Label(statusComposite, SWT.NONE);
		cancelledLabel.setBackground(content.getBackground());
		cancelledLabel.setLayoutData(new GridData());

		completedLabel = new Label(statusComposite, SWT.NONE);
		completedLabel.setBackground(content.getBackground());
		completedLabel.setLayoutData(new GridData());

		successLabel = new Label(statusComposite, SWT.NONE);
		successLabel.setBackground(content.getBackground());
		successLabel.setLayoutData(new GridData());

		progressBar = new ProgressBar(statusComposite, SWT.NONE);
		progressBar.setBackground(content.getBackground());
		progressBar.setLayoutData(new GridData());

		// Spacer label above the cancel button
		Label emptySpace = new Label(statusComposite, SWT.NONE);
		emptySpace.setBackground(content.getBackground());

		cancelButton = new Button(statusComposite, SWT.NONE);
		cancelButton.setBackground(content.getBackground());
		cancelButton.setLayoutData(new GridData());
		cancelButton.setText(Messages.cancelPendingUpdatesButton);
		// Asks the user to confirm, runs the cancel request, then reports how many devices were
		// cancelled.
		cancelButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Do nothing
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean doIt = MessageDialog.openQuestion(Display.getDefault()
						.getActiveShell(),
						Messages.deviceFirmwareUpdate,
						Messages.cancelUpdateQuery);

				if (!doIt) {
					return;
				}

				// The request runs on the UI thread and its result is read as soon as run returns,
				// so the dialog waits for the server. A failed request yields an empty list and
				// reports zero.
				List<Device> cancelledUpdates = cancelPendingUpdates();

				// For example, three cancelled devices put 3 into the message's single argument.
				String message = MessageFormat.format(
						Messages.cancelMessageConfirmation,
						cancelledUpdates.size());

				MessageDialog.openInformation(Display.getDefault()
						.getActiveShell(),
						Messages.deviceFirmwareUpdate,
						message);
			}
		});

		// Fills the new widgets with the initial counts before the section gets its client.
		updateProgress(progress);

		// Makes the composite the body shown under the section's title bar.
		section.setClient(parentComp);
	}

	/**
	 * Updates the progress labels
	 * 
	 * @param progress
	 *            to update the progress labels to.
	 */
	private void updateProgress(UpdateProgress progress) {

		// Updates still in progress are those neither completed nor cancelled. For example, total
		// 10, completed 4 and cancelled 2 gives 4.
		int inProgress = progress.getTotalCount() - progress.getCompletedCount()
				- progress.getCancelledCount();
		// Clamped so the label never shows a negative number. For example, total 5, completed 4
		// and cancelled 2 would otherwise give -1.
		inProgress = Math.max(0, inProgress);

		// Each widget is checked separately because a queued notification can run after disposal
		// or while the fields are still null.
		if (progressLabel != null && !progressLabel.isDisposed()) {
			progressLabel.setText(MessageFormat.format(
					Messages.updatesInProgress, inProgress));
		}
		if (cancelledLabel != null && !cancelledLabel.isDisposed()) {
			cancelledLabel.setText(MessageFormat.format(
					Messages.updatesCancelled, progress.getCancelledCount()));
		}
		if (completedLabel != null && !completedLabel.isDisposed()) {
			completedLabel.setText(MessageFormat.format(
					Messages.updatesCompleted, progress.getCompletedCount()));
		}
		if (successLabel != null && !successLabel.isDisposed()) {
			successLabel.setText(MessageFormat.format(
					Messages.successfulUpdates, progress.getSuccessfulCount()));
		}
		if (progressBar != null && !progressBar.isDisposed()) {
			// Cancelled updates are left out of the bar's range. With total 10, cancelled 2 and
			// completed 4, the maximum is 8 and the selection is 4, so the bar is half full.
			progressBar.setMaximum(progress.getTotalCount()
					- progress.getCancelledCount());
			progressBar.setMinimum(0);
			progressBar.setSelection(progress.getCompletedCount());
			// The bar and the cancel button are hidden once the progress reports completion.
			progressBar.setVisible(!progress.isComplete());
		}

		if (cancelButton != null && !cancelButton.isDisposed()) {
			cancelButton.setVisible(!progress.isComplete());
			// The button stays visible but disabled while getPendingCount is zero and the progress
			// is not yet complete.
			cancelButton.setEnabled(progress.getPendingCount() > 0);
		}

		// Re-layout the status panel after the label changes
		if (statusComposite != null && !statusComposite.isDisposed()) {
			// Needed because the new label texts can change width and the labels keep their old
			// sizes until the parent lays them out again.
			statusComposite.layout();
		}
	}

	/**
	 * Registers a menu for the viewer
	 */
	private void registerContextMenu() {
		MenuManager menuManager = new MenuManager();
		// The menu is emptied before each showing, so the listener adds the additions group marker
		// again every time. That marker is where items registered for this view's context menu are
		// placed.
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager menuManager) {
				menuManager.add(new GroupMarker("additions")); //$NON-NLS-1$
			}
		});

		Menu createContextMenu = menuManager.createContextMenu(viewer
				.getControl());
		viewer.getControl().setMenu(createContextMenu);
		// Registers the menu with the workbench, using the tree as the selection source, so other
		// plugins can contribute items.
		getViewSite().registerContextMenu(menuManager, viewer);
	}

	/**
	 * Cancels all of the pending updates.
	 * 
	 * @return a list of all of the firmware updates that were pending that were
	 *         just cancelled.
	 */
	protected List<Device> cancelPendingUpdates() {

		// Starts empty and is returned even on failure, so the caller never gets null and a failed
		// request counts as zero cancellations.
		List<Device> cancelledUpdates = new ArrayList<Device>();

		// Uses the host of the current server session.
		Host host = ServerConnectionData.getInstance().getHost();
		CancelUpdatesRequester req = new CancelUpdatesRequester(host);
		req.run();
		if (req.isSuccess()) {
			// isSuccess is true only when the server flag was true, which is the only case in
			// which the requester read a list.
			cancelledUpdates.addAll(req.getCancelledUpdates());
		}

		return cancelledUpdates;
	}

	@Override
	public Object getAdapter(Class clazz) {
		// Return the tree viewer if we are trying to adapt to a tree viewer
		if (TreeViewer.class.equals(clazz)) {
			return viewer;
		}
		// Return the columns if we are trying to adapt to the column info
		else if (ColumnInfo.class.equals(clazz)) {
			// Returns the column list created in createPartControl.
			return columnsInfo.getColumns();
		}

		return super.getAdapter(clazz);
	}

	@Override
	public void updateProgressNotification(final UpdateProgress progress) {
		// Called by the service and may run on any thread. The work is posted to the display so
		// widgets are touched only on the UI thread, and this method returns without waiting.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				updateProgress(progress);
			}
		});
	}

	@Override
	public void updateStatusNotification(Iterable<UpdateStatus> status) {
		// The status list itself is not used. The refresh re-reads the service through the content
		// provider.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				// Guards against a refresh that was queued before the view was closed.
				if (viewer != null && !viewer.getControl().isDisposed()) {
					viewer.refresh();
				}
			}
		});
	}

	@Override
	public Collection getData() {
		// Export rows come from the content provider's filtered data rather than from the tree's
		// own items.
		return contentProvider.getFilteredData();
	}

	@Override
	public String getDefaultFileName() {
		return Messages.firmwareUpdateDefaultFilename;
	}
}
