/*
 * Lets the user choose which EcoStruxure IT environment the IVAN service posts to, from a
 * read-only combo of three fixed names. On OK the chosen name is mapped to one of three constant
 * URLs and handed to IIvanService.setIvanPostURL. If the service reports success, the dialog asks
 * the service to refresh its IVAN info and closes. If it reports failure, an error box is shown
 * and the dialog stays open so the user can retry or cancel.
 */
package com.obmenix.isxc.ivan.ui.dialogs;

import com.obmenix.isxc.ivan.ui.model.IIvanService;
import com.obmenix.isxc.widgetutils.WidgetUtils;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Allows the user to select the production, demo or development environment
 */
public class ChangeIvanURLDialog extends TitleAreaDialog {
	/* Services */
	private final IIvanService ivanService = (IIvanService) PlatformUI.getWorkbench()
			.getService(IIvanService.class);

	/* Constants */
	private static final String DEMO = "Demo";
	/**
	 * The display names double as the keys that okPressed compares against the combo text, so the
	 * combo entries and the URL mapping stay in step only because both use these constants.
	 */
	private static final String PROD = "Production";
	private static final String DEV = "Development";
	/**
	 * Each URL pairs with the display name above it by position: Production, Demo, Development.
	 */
	private static final String PRODUCTION_URL = "https://us.service.example";
	private static final String DEMO_URL = "https://demo.service.example";
	private static final String DEV_URL = "https://dev.service.example";
	
	/* Controls */
	private Combo envCombo;

	/**
	 * Create a new dialog using the specified shell
	 * 
	 * @param parentShell
	 *            The shell that opened the dialog
	 */
	public ChangeIvanURLDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.TitleAreaDialog#create()
	 */
	@Override
	public void create() {
		// Title and message are set after super.create because the title area widgets only exist
		// once the dialog has been created.
		super.create();
		setMessage("Select the demo environment when performing training or demos");
		setTitle("Select EcoStruxure IT environment");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets
	 * .Shell)
	 */
	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText("Select EcoStruxure IT environment");
		super.configureShell(newShell);
		// Called in configureShell, which runs before the button bar is built, so the help button
		// is left out.
		setHelpAvailable(false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets
	 * .Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);

		Composite phoneComp = new Composite(comp, SWT.NONE);
		phoneComp.setLayout(new GridLayout(3, false));
		// The inner composite has three columns but only two children, the label and the combo, so
		// the third column stays empty.
		phoneComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		((GridData) phoneComp.getLayoutData()).horizontalSpan = 2;

		// Environment label
		Label comboLabel = new Label(phoneComp, SWT.READ_ONLY);
		comboLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, true));
		comboLabel.setText("EcoStruxure IT environment");

		// Select the environment
		envCombo = new Combo(phoneComp, SWT.READ_ONLY);
		envCombo.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, true));
		envCombo.add(PROD);
		envCombo.add(DEMO);
		envCombo.add(DEV);
		// Index 0 is Production, which makes Production the preselected choice each time the
		// dialog opens.
		envCombo.select(0);

		// Pack the components
		comp.pack();

		// Put blue border on components
		WidgetUtils.addTabHighlighting(parent);

		return comp;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed() {
		// Apply the selected environment
		String url = PRODUCTION_URL;
		if(envCombo.getText().equals(PROD)) {
			url = PRODUCTION_URL;
		}
		else if(envCombo.getText().equals(DEMO)) {
			url = DEMO_URL;
		}
		else if(envCombo.getText().equals(DEV)) {
			url = DEV_URL;
		}

		// The service reports whether the new URL was applied; nothing is changed locally before
		// this call.
		boolean success = ivanService.setIvanPostURL(url);

		if (success) {
			// Refresh is requested only after a successful switch, so the status the UI shows
			// reflects the newly selected environment.
			ivanService.getLatestIvanInfo();
			super.close();
		} else {
			// On failure the dialog is not closed, so the user can pick another environment or
			// cancel.
			MessageDialog.openError(Display.getDefault().getActiveShell(),
					"EcoStruxure IT environment",
					"There was an error applying the EcoStruxure IT environment.");
		}
	}

}
