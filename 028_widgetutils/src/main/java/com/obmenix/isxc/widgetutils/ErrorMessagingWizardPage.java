package com.obmenix.isxc.widgetutils;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.wizard.WizardPage;

/**
 * A wizard page that shows the oldest error of its error list and is not complete while the list
 * holds an error.
 */
@SuppressWarnings("deprecation")
public abstract class ErrorMessagingWizardPage extends WizardPage implements Observer {

	private final ObservableErrorList	errorList	= new ObservableErrorList();

	public ErrorMessagingWizardPage(String pageName) {
		super(pageName);
		errorList.addObserver(this);
	}

	/**
	 * The errors of this page.
	 */
	public ObservableErrorList getErrorList() {
		return errorList;
	}

	/**
	 * Sets the page's title and message; the pages that have one override this.
	 */
	public void createHeader() {
	}

	/**
	 * Puts the focus on the page's first control; the pages that have one override this.
	 */
	public void setInitialFocus() {
	}

	/**
	 * The message to show for a failed progress run: the localized message of the exception's
	 * cause (or of the exception itself when it has none), else that throwable's text.
	 */
	protected static String messageOf(Exception e) {
		Throwable cause = e.getCause() != null ? e.getCause() : e;
		return cause.getLocalizedMessage() != null ? cause.getLocalizedMessage() : cause.toString();
	}

	@Override
	public boolean isPageComplete() {
		return errorList.getErrors().isEmpty() && super.isPageComplete();
	}

	@Override
	public void update(Observable observable, Object argument) {
		setErrorMessage(errorList.getErrorMessage());
		if (getContainer() != null && getContainer().getCurrentPage() != null) {
			getContainer().updateButtons();
		}
	}
}
