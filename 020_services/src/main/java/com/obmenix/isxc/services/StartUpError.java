package com.obmenix.isxc.services;

/**
 * A class that signifies an error has occurred on application startup that
 * should not be recoverable.
 * 
 */
public class StartUpError extends Error {

	/**
	 * Title and description are kept apart for display. The message joins them: title "Load" and
	 * description "failed" give "Load: failed".
	 */
	String	errorTitle;
	String	errorDescription;

	public StartUpError(String errorTitle, String errorDescription) {
		// Constructs the error with no cause.
		this(errorTitle, errorDescription, null);
	}

	public StartUpError(String errorTitle, String errorDescription,
			Throwable cause) {
		super(errorTitle + ": " + errorDescription, cause);

		this.errorTitle = errorTitle;
		this.errorDescription = errorDescription;
	}

	public String getTitle() {
		return errorTitle;
	}

	public String getDescription() {
		return errorDescription;
	}

}
