/*
 * Shows a checkbox table of alert actions and, when OK is pressed, appends every checked one to a
 * list owned by the caller. The constructor takes the actions to offer and the list to fill.
 * createDialogArea shows the first list, okPressed writes into the second, and cancelling leaves
 * the caller's list untouched.
 */
package com.obmenix.isxc.alert.ui.dialogs;

import com.obmenix.isxc.alert.ui.Messages;
import com.netbotz.parser.variable.NbAlertAction;

import java.util.List;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

public class ChooseActionsDialog extends TitleAreaDialog {

	/**
	 * The actions offered in the table; this dialog never changes the list.
	 */
	private final List<NbAlertAction> alertActions;
	private TableViewer actionsViewer;
	/**
	 * The caller's list; okPressed appends the checked actions to it and does not check for
	 * duplicates.
	 */
	private final List<NbAlertAction> selectedAlertActions;
	
	public ChooseActionsDialog(Shell parentShell, List<NbAlertAction> availableAlertActions, List<NbAlertAction> selectedAlertActions) {
		super(parentShell);
		setShellStyle(parentShell.getStyle() | SWT.RESIZE | SWT.APPLICATION_MODAL);
		this.alertActions = availableAlertActions;
		this.selectedAlertActions = selectedAlertActions;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.addActionsTitle);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		
		setTitle(Messages.addActionsTitle);
		setMessage(Messages.addActionsMessage);
		
		Composite dialogArea = new Composite(parent, SWT.NONE);
		dialogArea.setLayout(new GridLayout(1, false));
		dialogArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// A check-list viewer gives each row its own checkbox, and okPressed reads those checks
		// directly from the table items.
		actionsViewer = CheckboxTableViewer.newCheckList(dialogArea, SWT.FULL_SELECTION | SWT.BORDER);
		actionsViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		actionsViewer.setContentProvider(new ActionsContentProvider());
		actionsViewer.setLabelProvider(new ActionsLabelProvider());
		actionsViewer.setInput(alertActions);
		
		return dialogArea;
	}
	
	@Override
	protected Control createContents(Composite parent) {
		
		// Must run before super.createContents, which builds the button bar, so no help button is
		// added.
		setHelpAvailable(false);
		
		return super.createContents(parent);
	}
	
	@Override
	protected void okPressed() {
		
		// Each item's data is the element supplied by the content provider, so the cast to
		// NbAlertAction holds for every row. Checked actions are appended in table order.
		TableItem[] items = actionsViewer.getTable().getItems();
		for(int i = 0; i < items.length; i++) {
			if(items[i].getChecked()) {
				selectedAlertActions.add((NbAlertAction) items[i].getData());
			}
		}
		
		super.okPressed();
	}

	private static class ActionsContentProvider implements IStructuredContentProvider {

		@Override
		public void dispose() {
			//vacant
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			//vacant
		}

		@Override
		public Object[] getElements(Object inputElement) {
			// Copies the List input into an array of actions for the table; any other input yields
			// null.
			if(inputElement instanceof List<?>) {
				return ((List<?>)inputElement).toArray(new NbAlertAction[((List<?>)inputElement).size()]);
			}
			
			return null;
		}

		
	}
	
	private static class ActionsLabelProvider implements ILabelProvider {

		@Override
		public void addListener(ILabelProviderListener listener) {
			//vacant
		}

		@Override
		public void dispose() {
			//vacant
		}

		@Override
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		@Override
		public void removeListener(ILabelProviderListener listener) {
			//vacant
		}

		@Override
		public Image getImage(Object element) {
			return null;
		}

		@Override
		public String getText(Object element) {
			// Rows that are not actions show an empty string; otherwise the action's label is
			// shown.
			String text = "";
			if(element instanceof NbAlertAction) {
				text = ((NbAlertAction)element).getLabel();
			}
			return text;
		}
		
	}
}
