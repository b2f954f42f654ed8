/*
 * Declares the localized UI strings for the IVAN screens and dialogs as public static fields,
 * which Eclipse NLS fills from the message bundle when the class is first loaded. Callers read the
 * fields directly, for example Messages.syncButtonLabel as a shell title. Each field name is the
 * lookup key in the bundle, so renaming a field without renaming its key leaves that field without
 * its bundle text. The fields are not final because NLS assigns them by reflection inside the
 * static initializer, so they hold their values only after the class has been initialized.
 */
package com.obmenix.isxc.ivan.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Retrieve messages from the bundle
 * 
 * 
 */
public final class Messages extends NLS {

	/**
	 * Base name of the properties bundle, resolved relative to the classpath with dots treated as
	 * package separators; the locale suffix is added by NLS when it picks the file to load.
	 */
	private static final String BUNDLE_NAME = "com.obmenix.isxc.ivan.ui.messages"; //$NON-NLS-1$

	/**
	 * Private so the class is never instantiated; all access goes through the static fields.
	 */
	private Messages() {
	}

	/* General strings */
	public static String ivanGenericError;
	/**
	 * Every field from here on must have a key of the same name in the bundle, because NLS matches
	 * fields to keys by exact name, case included.
	 */
	public static String ivanDescription;
	public static String configureIvanTab;
	public static String enableIvanButton;
	public static String enableIvanTitle;
	public static String aboutIvanTitle;
	public static String ivanDialogMessage;
	public static String ivanDialogShellTitle;
	public static String ivanDialogTitle;
	public static String contactList;
	public static String username;
	public static String fullname;
	public static String phoneNumber;
	public static String priority;
	public static String emailAddress;
	public static String emailError;
	public static String addUser;
	public static String removeUser;
	public static String moveUp;
	public static String moveDown;
	public static String addUserTitle;
	public static String addUserMessage;
	public static String ivanRegistrationDialogMessage;
	public static String ivanRegistrationDialogTitle;
	public static String useServerAddressForBilling;
	public static String serverAddress;
	public static String billingAddress;
	public static String companyName;
	public static String street;
	public static String city;
	public static String state;
	public static String zipCode;
	public static String country;
	public static String cannotRunRMSandIvan;
	public static String userWithoutPhoneNumberTitle;
	public static String userWithoutPhoneNumberMessage;
	public static String userWithoutEmailTitle;
	public static String userWithoutEmailMessage;
	/**
	 * The status labels and values below come in groups, a label plus one string per state, and
	 * the bundle must supply each state string separately.
	 */
	public static String enabledStatusLabel;
	public static String enabledStatusEnabled;
	public static String enabledStatusDisabled;
	public static String registrationStatusUnknown;
	public static String registrationStatusRegistered;
	public static String registrationStatusUnregistered;
	public static String registrationStatusPending;
	public static String registrationStatusInvalid;
	public static String registrationStatusLabel;
	public static String registerButton;
	public static String unregisterButton;
	public static String connectionStatusLabel;
	public static String connectionStatusEnabledNotWorking;
	public static String connectionStatusNotEnabled;
	public static String connectionStatusUnknown;
	public static String connectionStatusConnected;
	public static String connectionStatusNotConnected;
	public static String connectionStatusCommunicationError;
	public static String lastCommunicationTime;
	public static String enabledStateChangedTitle;
	public static String enabledStateChangedQuestion;
	public static String registrationError;
	public static String needFullAddress;
	public static String needAtleastOneUserMessage;
	public static String needAtleastOneUserTitle;
	public static String needCompanyNameTitle;
	public static String needCompanyNameMessage;
	public static String mobileNumberLabel;
	public static String editPhoneNumberTitle;
	public static String editPhoneNumberMessage;
	public static String phoneNumberError;
	public static String editPhoneRightClickNote;
	public static String retrievingStatus;
	public static String syncButtonLabel;
	public static String syncButtonQuestion;
	public static String syncErrorTitle;
	public static String syncErrorMessage;
	public static String syncStartedTitle;
	public static String syncStartedMessage;
	/**
	 * Two separate keys, so the visible link text and the link target can be localized
	 * independently.
	 */
	public static String struxureOnHelpLinkText;
	public static String struxureOnHelpLink;
	public static String nonSupportedCountryError;
	public static String talkToIvanMessage;
	public static String talkToIvanTitle;
	public static String registrationGroup;
	public static String errorMessageGroup;
	public static String errorTalkingToIvan;
	public static String errorNoError;
	public static String registrationMessageRegistered;
	public static String registrationMessageNeedCode;
	public static String registrationMessageBlocked;
	public static String claimCodeMessage;
	public static String loadingIvan;
	
	
	/**
	 * Static initializer
	 */
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

}
