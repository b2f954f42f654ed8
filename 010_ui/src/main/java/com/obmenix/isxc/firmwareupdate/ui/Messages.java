/*
 * Holds the translated UI strings for the firmware update screens as public static fields that the
 * Eclipse NLS class fills in once, from the static initializer, when the class is first loaded.
 * Each field name must match a key in the bundle named by BUNDLE_NAME, because NLS reflects over
 * the fields and assigns each its text. Renaming a field without renaming its key therefore breaks
 * the link. Callers read the fields directly, sometimes as MessageFormat patterns, and never
 * construct the class.
 */
package com.obmenix.isxc.firmwareupdate.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Messages for the Firmware Update UI.
 * These might be replaceable by use of the defined
 * strings in resources.
 */
public final class Messages extends NLS {
	/**
	 * Base name of the properties bundle that NLS loads: messages.properties in this package, with
	 * locale-specific variants such as messages_de.properties taking precedence for matching
	 * locales.
	 */
	private static final String BUNDLE_NAME = "com.obmenix.isxc.firmwareupdate.ui.messages";
	
	/**
	 * Private because the class only holds static fields, and NLS sets those fields without
	 * needing an instance.
	 */
	private Messages() {}
	
	//-- job names
	public static String updateDeviceFirmwareTitle;
	public static String deviceFirmwareUpdateError;
	public static String loadFirmwareUpdatesTitle;
	public static String checkUpdates;
	public static String loadUpdates;
	public static String updateTransferSettings;
	public static String applyUpdates;
	public static String contactingUpdateServer;
	public static String noFirmwareUpdatesAvailable;
	public static String firmwareUpdatesAvailable;
	public static String checkingForFirmwareUpdates;
	public static String unableToAccessServer;
	public static String downloadInProgress;
	public static String uploadingCatalog;
	public static String errorRetrievingUpdates;
	
	//-- firmware updatable items selection dialog
	public static String selectFirmwareUpdatesTitle;
	public static String selectFirmwareUpdatesDesc;
	public static String deviceUpdateColumnHeader;
	public static String versionColumnHeader;
	public static String modelColumnHeader;
	public static String locationColumnHeader;
	public static String typeColumnHeader;
	public static String lastUpdatedColumnHeader;
	public static String labelColumnHeader;
	public static String ipAddressColumnHeader;
	public static String groupsColumnHeader;
	public static String maintenanceModeColumnHeader;
	public static String selectAll;
	public static String botzwareVersion;
	public static String updateDescriptionTitle;
	public static String updateDefaultDescription;
	
	public static String scheduleUpdateCheckTitle;
	public static String scheduleUpdateCheckDesc;
	public static String date;
	public static String time;
	public static String recurrence;
		/**
		 * once, daily, weekly and monthly become the recurrence combo entries and also the keys
		 * under which the schedule dialog stores each interval. The dialog later looks the
		 * interval up from the combo's text, so their translations must differ from one another.
		 */
		public static String once;
		public static String daily;
		public static String weekly;
		public static String monthly;
	public static String checkForUpdates;
	public static String serviceIsDisabled;
	/**
	 * Used as a MessageFormat pattern with the long-style date as {0} and the short-style time as
	 * {1}; a translation may reorder them but must keep both indexes.
	 */
	public static String nextCheck;
	public static String apply;
	public static String close;
		public static String scheduleCheckFailed;
		/**
		 * Shown in an error dialog when the server reports that the requested schedule date is
		 * already past; scheduleCheckFailed covers every other failed set.
		 */
		public static String dateIsInThePast;
	
	//-- progress verification dialog
	public static String hostnameColumnHeader;
	public static String statusColumnHeader;
	public static String appVersionColumnHeader;
	public static String aosVersionColumnHeader;
	public static String timeCompletedColumnHeader;
	public static String progressComponentTitle;
	public static String updatesInProgress;
	public static String updatesCancelled;
	public static String updatesCompleted;
	public static String successfulUpdates;
	public static String cancelPendingUpdatesButton;
	public static String updateCancelled;	//-- status values
	public static String updatePending;		//-- status values
	public static String updateStarted;		//-- status values
	public static String failedToConnect;	//-- status values
	public static String failedToConnectRetrying;	//-- status values
	public static String failedToLogin;		//-- status values
	public static String failedToLoginRetrying;	//-- status values
	public static String attemptingTransfer;	//-- status values
	public static String failedToTransfer;		//-- status values
	public static String failedToTransferRetrying;	//-- status values
	public static String waitingToLoad;			//-- status values
	public static String attemptingToVerify;	//-- status values
	public static String successfullyVerified;	//-- status values
	public static String failedToVerify;		//-- status values
	public static String failedToVerifyRetrying;	//-- status values
	public static String badCertificate;
	public static String updateComplete;		//-- status values
	public static String updateFailed;			//-- status values
	public static String updateNoComm;			//-- status values
	public static String waitingForComm;		//-- status values
	public static String deviceFirmwareUpdate;
	public static String cancelMessageConfirmation;
	public static String cancelUpdateQuery;
	
	//-- Notification service
	public static String updatesAvailablePopupTitle;
	public static String updatesAvailablePopupMsg;
	public static String loadingFirmwareUpdateNotifier;
	
	//-- botz update
	public static String botUpdateTransfer;
	public static String botWaitForUpdate;
	
	public static String yes;
	public static String no;
	
	/** Errors from ATS */
	public static String atsErrorMessageTitle;
	public static String atsErrorMessage1;
	public static String atsErrorMessage2;
	public static String atsErrorMessage3;

	public static String firmwareUpdateDefaultFilename;
	public static String exportLabel;
	/**
	 * Title and body of the information dialog that the firmware update command shows, instead of
	 * opening its dialog, when the license check fails.
	 */
	public static String licenseInvalidTitle;
	public static String licenseInvalidMessage;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

}
