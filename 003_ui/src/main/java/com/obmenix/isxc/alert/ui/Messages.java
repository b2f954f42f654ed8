/*
 * Supplies localized text as public static String fields, which Eclipse's NLS fills by reflection
 * when the class is first initialized, each from the properties key that has the field's exact
 * name. During the same initialization, a ResourceBundle over the same base name is opened, so
 * getString can fetch any key by name at run time. Loading happens once and in textual order:
 * RESOURCE_BUNDLE is created first, then the static block assigns the fields. AlertTestingTags
 * reads the threshold type name fields as keys of its map, which ties their translations to that
 * class.
 */
package com.obmenix.isxc.alert.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

/**
 * Extends NLS so that the static block can pass this class to NLS.initializeMessages, which
 * assigns the translated text to its static String fields; instances play no part.
 */
public final class Messages extends NLS {
	/**
	 * Base name of the properties bundle, resolved on the classpath as
	 * com/obmenix/isxc/alert/ui/messages.properties with locale-specific variants beside it. The
	 * fields and getString both use it, so they read the same set of files. It is a compile-time
	 * constant, so it already holds its value when the next static initializer runs.
	 */
	private static final String BUNDLE_NAME = "com.obmenix.isxc.alert.ui.messages"; //$NON-NLS-1$

	/**
	 * Created during class initialization with the default locale and kept for the life of the
	 * class. It is declared before the static block, so Java runs this getBundle call first. If no
	 * bundle matches the base name, getBundle throws MissingResourceException, class
	 * initialization fails, and every later use of Messages raises an error instead of returning
	 * text.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * Private and empty, since every member is static and no caller needs an instance.
	 */
	private Messages() {
	}
	
	// alert profile wizard specific strings
	
	public static String sequenceNameError;

	/**
	 * These fields must stay public, static and non-final, because NLS assigns them by reflection
	 * during class initialization and skips a final field. Each field receives the value of the
	 * key spelled exactly like the field, so renaming a field without renaming its key leaves it
	 * without its translated text.
	 */
	public static String profileNameError;
	
	public static String addProfileButtonText;


	public static String addProfileButtonToolTip;


	public static String removeProfileButtonText;


	public static String editProfileListTitle;


	public static String editProfileListMessage;


	public static String alertProfileWizardTitle;


	public static String alertProfileDialogTitle;


	public static String alertProfileDialogMessage;


	public static String alertProfileNameLabel;

	/**
	 * NLS matches by name only, so the grouping and order of these fields mean nothing to it. A
	 * field can move between groups, or a new one can go anywhere, as long as the properties file
	 * gains the matching key.
	 */
	public static String alertSequenceIntervalColumn;
	public static String alertSequenceStartColumn;
	public static String alertSequenceNameColumn;
	public static String alertSequenceRepeatsColumn;
	public static String alertSequenceRepeatForever;
	public static String enableMaintenanceMode;
	public static String alertProfile;
	
	//Alert Action Wizard strings

	public static String alertActionWizardTitle;
	
	public static String selectAlertActionClassType;

	public static String alertActionClassTitle;
	
	public static String alertActionDevicesTitle;
	
	public static String selectDevicesForNewAction;
	
	public static String selectDevicesForExistingAction;
	
	public static String deleteActions;
	
	public static String noMoreActions;
	
	public static String columnNetbotzAppliance;
	
	public static String confirmDeleteActionsMessage;

	public static String noMoreActionsMessage;
	
	public static String noExistingDevicesMessage;
	
	public static String noBotSupportTheActionMessage;
	
	public static String noBotSupportTheActionTitle;
	
	public static String noExistingDevicesTitle;
	
	public static String alertActionConfigPageTitle;
	
	public static String selectAlertActionsPageTitle;
	
	public static String testAlertActionsPageTitle;
	
	public static String testActions;

	public static String confirmTestActionsMessage;
	
	public static String selectActionToTestMessage;
	
	public static String noblankActionNameTitle;
	
	public static String blankActionNameMessage;
	
	public static String actionNameColumn;

	public static String deviceNameColumn;
	
	public static String selectActionsToConfigureMessage;
	
	public static String noExistingActionsMessage;

	public static String noExistingActionsTitle;
	
	public static String actionSavedOnNextClick;
	
	public static String emailActionLabel;


	public static String emailTab;

	public static String advancedGroupText;

	public static String basicGroupText;
	
	public static String emailMaxCameraPics;

	public static String emailIncludeGraph;

	public static String emailIncludeRelatedMaps;

	public static String emailIncludeSound;

	public static String includeThresholdSpecificAddr;

	public static String addAddressText;

	public static String removeAddressText;

	public static String addNewEmailAddressMessage;

	public static String addNewEmailAddressTitle;

	public static String configureMultipleEmailAddresses;

	public static String configureSingleEmailAddress;
	
	public static String invalidEmailDialogTitle;

	public static String invalidEmailDialogMessage;

	public static String advancedThresholdSchedulingDialog;

	public static String advancedAlertActionSchedulingDialog;

	public static String advancedAlertActionScheduling;

	public static String advancedThresholdScheduling;

	public static String advancedSchedulingDialog;

	public static String advancedSchedulingDialogTitle;

	public static String advancedSchedulingDialogMessage;

	public static String advancedSchedulingTimesColumn;

	public static String advancedSchedulingSundayColumn;

	public static String advancedSchedulingMondayColumn;

	public static String advancedSchedulingTuesdayColumn;

	public static String advancedSchedulingWednesdayColumn;
	
	public static String advancedSchedulingThursdayColumn;
	
	public static String advancedSchedulingFridayColumn;
	
	public static String advancedSchedulingSaturdayColumn;
	
	public static String advancedSchedulingEnable;

	public static String advancedSchedulingDisable;
	
	public static String advancedSchedulingEnableAll;

	public static String advancedSchedulingDisableAll;
	
	public static String advancedSchedulingLegend;

	public static String dontSendReturnToClear;

	public static String minimizeHeaderUsage;

	/**
	 * The severity labels are five independent fields; nothing in this class ties them to severity
	 * values or ranks them.
	 */
	public static String severitiesGroup;
	
	public static String infoSeverity;
	
	public static String warningSeverity;
	
	public static String errorSeverity;
	
	public static String criticalSeverity;
	
	public static String failureSeverity;

	//sms strings
	
	public static String smsEmailActionLabel;

	public static String smsMessageSubject;

	public static String smsMessageBody;

	public static String sendHtmlAndPlainText;

	public static String smsMssageSizeLimit;

	public static String macroSMSHelpLabel;

	public static String wirelessSMSActionLabel;

	public static String wirelessSMSMessageBody;

	public static String wirelessSMSMssageSizeLimit;
	
	public static String wirelessSMSValidityPeriod;

	public static String configureSingleWirelessSMS;

	public static String configureMultipleWirelessSMS;

	public static String wirelessSMSWarningMessage;

	public static String includeThresholdSpecificSMSAddr;

	public static String addNewDestinationMessage;

	public static String addDestinationAddressTitle;

	public static String macroWirelessSMSHelpLabel;
	
	public static String wirelessValidityFiveMins;
	
	public static String wirelessValidityThirtyMins;
	
	public static String wirelessValidityOneHour;

	public static String wirelessValidityTwelveHours;

	public static String wirelessValidityOneDay;
	
	public static String wirelessValidityThreeDays;
	
	public static String handleForcedEntryName;

	public static String handleForcedThresholdMessage;

	public static String handleForcedThresholdTitle;

	
	//http post strings
	public static String httpActionLabel;
	
	public static String httpPostGroup;

	public static String primaryConfig;

	public static String backupHttpConfig;

	public static String targetHttpUrl;

	public static String targetHttpUserId;

	public static String targetHttpPassword;

	public static String targetHttpVerifyPassword;

	public static String sslVerifyOptions;
	
	public static String sslNoVerification;

	public static String sslVerifyCertificate;

	public static String sslVerifyCertificateAndHostname;

	public static String configureSingleHttpPost;

	public static String configureMultipleHttpPost;
	
	public static String configureSingleFtpPost;
	
	public static String configureMultipleFtpPost;

	public static String ftpPostGroup;

	public static String ftpServerLabel;
	
	public static String ftpUserId;
	
	public static String ftpPassword;
	
	public static String ftpVerifyPassword;
	
	public static String ftpTargetDirectory;
	
	public static String ftpBaseFilename;
	
	public static String backup;

	public static String ftpActionLabel;

	public static String defaultFtpFilename;
	
	public static String defaultLabel;
	
	public static String snmpV1ActionLabel;
	
	public static String configureSingleSNMPV1Trap;
	
	public static String configureMultipleSNMPV1Trap;
	
	public static String settingsGroupText;

	public static String snmpV1TargetHost;
	
	public static String communityNameString;
	
	public static String trapPortString;
	
	public static String snmpV3ActionLabel;
	
	public static String configureSingleSNMPV3Inform;
	
	public static String configureMultipleSNMPV3Inform;
	
	public static String authProtocol;
	
	public static String authProtocolMD5;
	
	public static String authProtocolSHA1;
	
	public static String encrProtocolNone;
	
	public static String encrProtocolDES;
	
	public static String encrProtocolAES;
	
	public static String authUserId;
	
	public static String authPasswordLabel;
	
	public static String verifyPasswordLabel;
	
	public static String informPortString;
	
	public static String encrProtocol;
	
	public static String encrPasswordLabel;
	
	public static String setSwitchOutputActionLabel;
	
	public static String configureSingleSetSwitchOutput;

	public static String configureMultipleSetSwitchOutput;

	public static String on;

	public static String off;

	public static String unchanged;
	
	public static String unscheduledAccessThresholdMessage;

	public static String unscheduledAccessThresholdTitle;
	
	public static String unscheduledCardAccessThresholdMessage;

	public static String unscheduledCardAccessThresholdTitle;

	public static String unscheduledKeyAccessThresholdMessage;

	public static String unscheduledKeyAccessThresholdTitle;

	public static String unscheduledRemoteAccessThresholdMessage;

	public static String unscheduledRemoteAccessThresholdTitle;
	
	public static String switchStateOnAlert;

	public static String switchStateOnClear;

	public static String switchSettingsGroupText;

	public static String switchRelayPort;

	public static String sequenceName;
	
	public static String delayLabel;
	
	public static String intervalLabel;	

	public static String repeatLabel;	

	public static String repeatUntilNormal;
	
	public static String captureGroupName;
	
	public static String captureGraph;
	
	public static String capturePictures;
	
	public static String captureIfRequested;
	
	public static String alwaysCapture;
	
	public static String neverCapture;
	
	public static String captureMaps;
	
	public static String actionGroupName;
	
	public static String addButton;
	
	public static String removeActionButton;
	
	public static String addActionButton;
	
	public static String viewActionButton;
	
	public static String editButton;
	
	public static String removeSequenceButton;

	public static String editSequenceTitle;

	public static String addSequenceTitle;

	public static String editSequenceMessage;

	public static String addActionsMessage;

	public static String addActionsTitle;
	
	// the following strings used by alert profiles editting on netbotz nodes
	
	public static String profileError;
	
	public static String profileDisableDateInPast;
	
	public static String profileDuplicateName;
	
	public static String selectNewOrExisting;
	
	public static String newActionText;
	
	public static String existingActionText;
	
	public static String selectNewOrExistingActionTitle;
	
	public static String selectNewOrExistingActionMessage;
	
	public static String configAnotherActionText;
	
	public static String gotoProfilesConfigText;
	
	public static String doNothingText;
	
	public static String doorForcedEntryName;

	public static String doorForcedThresholdMessage;

	public static String doorForcedThresholdTitle;
	
	public static String selectNextMoveTitle;

	public static String selectNextActionMoveMessage;
	
	public static String selectBotForProfileTitle;
	
	public static String selectBotForProfileMessage;
	
	public static String disabledUntil;
	
	public static String newProfileLabel;

	public static String confirmDeleteProfile;

	public static String deleteProfile;

	public static String cannotDeleteDefaultProfile;

	public static String selectAll;

	public static String selectImageFormat;
	
	public static String blankPasswordMessage;
	
	public static String loadingActionClasses;

	public static String loadingActionDevices;
	
	public static String loadingAlertProfiles;
	
	public static String savingAlertActions;
	
	public static String initializingActionWizard;
		
	/**
	 * The AlertTestingTags constructor reads the eleven plain threshold type names as keys of
	 * thresholdTypes, so their translated texts need to differ from each other in every locale for
	 * each to keep its own entry. The constructor puts them in a fixed order, and a duplicate text
	 * keeps only the later tree tag. For example, if minValueThreshold and maxValueThreshold
	 * translated alike, that key would map to MIN_VALUE_THRESHOLD_TREE, since minValueThreshold is
	 * put after maxValueThreshold.
	 */
	public static String minValueThreshold;

	public static String maxValueThreshold;

	public static String rangeValueThreshold;

	public static String belowForTimeThreshold;

	public static String aboveForTimeThreshold;

	public static String rateOfIncreaseThreshold;

	public static String rateOfDecreaseThreshold;
	
	public static String alertStateThreshold;
    
	public static String stateMismatchThreshold;
	
	public static String alertStateForTimeThreshold;
	
	public static String stateMismatchForTimeThreshold;
	
	/**
	 * The Config variants are separate keys and are not keys of thresholdTypes; looking one up
	 * there returns null unless its text happens to equal one of the eleven plain names.
	 */
	public static String	minValueThresholdConfig;
	
	public static String	maxValueThresholdConfig;

	public static String	rangeValueThresholdConfig;
	
	public static String	belowForTimeThresholdConfig;
	
	public static String	aboveForTimeThresholdConfig;
	
	public static String	rateOfIncreaseThresholdConfig;
	
	public static String	rateOfDecreaseThresholdConfig;

	public static String	alertStateThresholdConfig;
    
	public static String stateMismatchThresholdConfig;
	
	public static String alertStateForTimeThresholdConfig;
	
	public static String stateMismatchForTimeThresholdConfig;
	
	public static String selectThresholdsTitle;
	
	public static String	existingThresholdsDialogMessage;

	public static String thresholds;
	
	public static String thresholdsType;

	public static String addThresholdButtonText;

	public static String editThresholdButtonText;

	public static String removeThresholdButtonText;

	public static String thresholdName;
	
	public static String loadingExistingThresholds;

	public static String loadingThresholdData;

	public static String lockUnscheduledAccessName;
	
	public static String lockUnscheduledCardAccessName;

	public static String lockUnscheduledKeyAccessName;

	public static String lockUnscheduledRemoteAccessName;

	public static String infrastruxureCentral;

	public static String	selectDevicesForThresholdTitle;
	
	public static String	selectDevicesForThresholdMessage;

	public static String	selectSensorsForThresholdTitle;

	public static String	selectSensorsForThresholdMessage;

	public static String	deviceLocation;
	
	public static String	deviceType;

	public static String	deviceModel;

	public static String	parentDevice;
	
	public static String	deviceHostname;

	public static String	deviceLabel;

	public static String monitoredDevice;

	public static String	sensorName;
	
	public static String	sensorType;
	
	public static String	sensorCurrentReading;
		
	public static String	sensorCurrentreadingColumnHeader;

	public static String	sensorMaxValue;

	public static String	sensorMinValue;
	
	public static String	threshEmailAddrs;

	public static String	threshEnabled;
	
	public static String timePeriodHeading;
	
	public static String sensorMaxIncrease;
	
	public static String sensorMaxDecrease;
	
	public static String aboveForTimeHeading;

	public static String belowForTimeHeading;

	public static String alertStateValue;
	
	public static String normalStateValue;
	
	public static String timeAllowedInState;
	
	public static String timeAllowedInAbnormalState;
	
	/**
	 * These hold translated text, so comparing them with fixed literals gives different results
	 * under different locales.
	 */
	public static String no;
	
	public static String yes;
	
	public static String notAvailable;
	
	public static String minimum;

	public static String maximum;
	
	public static String enabled;

	public static String severity;

	/**
	 * The Message fields are a third set of keys for each threshold type, beside the plain names
	 * and the Config variants; AlertTestingTags reads only the plain names, so translating these
	 * freely cannot disturb its map.
	 */
	public static String rangeThresholdMessage;
	
	public static String minValueThresholdMessage;
	
	public static String	maxValueThresholdMessage;
	
	public static String	aboveForTimeThresholdMessage;
	
	public static String	belowForTimeThresholdMessage;
	
	public static String	rateOfIncreaseThresholdMessage;
	
	public static String	rateOfDecreaseThresholdMessage;
	
	public static String	alertStateThresholdMessage;
    
	public static String allowHandle;

	public static String stateMismatchThresholdMessage;
	
	public static String stateForTimeThresholdMessage;
	
	public static String stateMismatchForTimeThresholdMessage;
	
	public static String defaultSensorName;
	
	public static String	cantConfigNameForMultipleSensors;
	
	public static String returnToNormalDelay;

	public static String returnToNormalRequiresInput;

	public static String camerasToTrigger;
	
	public static String userSpecifiedURL;
	
	public static String userSpecifiedDescr;
	
	public static String invalidData;

	public static String rangeErrorMessage;

	public static String rangeUnknownBoundsErrorMessage;
	
	public static String rangeMaxLessThanMinError;
	
	public static String minValueErrorMessage;
	
	public static String minUnknownBoundsErrorMessage;

	public static String noSensorsFound;

	public static String noSensorsFoundMessage;

	public static String maxValueErrorMessage;

	public static String maxUnknownBoundsErrorMessage;

	public static String timeFormatErrorMessage;

	public static String timeAllowedAboveMaximum;
	
	public static String timeAllowedBelowMinimum;
	
	public static String timeBounds;

	public static String rateTimeBounds;
	
	public static String timePeriodErrorMessage;

	public static String maximumIncrease;

	public static String maximumDecrease;

	public static String timePeriod;
	
	public static String activateButtonOutputName;

	public static String activateOnRTN;

	public static String buttonOutputDevice;
	
	public static String buttonSettingsGroupText;

	public static String configureSingleActivateOutputButton;

	public static String configureMultipleActivateOutputButton;

	public static String testButtonLabel;

	public static String cancelButtonLabel;
	
	public static String viewProfile;

	public static String cannotSelectProfileWithMultiBots;
	
	public static String sendEmailActionLabel;
	
	public static String ftpPostActionDisplayLabel;
	
	public static String httpPostActionDisplayLabel;
	
	public static String switchOutputStateDisplayLabel;
	
	public static String smsEmailActionDisplayLabel;
	
	public static String snmpV1ActionDisplayLabel;
	
	public static String snmpV3ActionDisplayLabel;
	
	public static String activateOutputButtonDisplayLabel;
	
	public static String wirelessSMSDisplayLabel;
	
	public static String singleSelectDeviceOnly;
	
	public static String noScheduledTimeMessage;
	
	public static String	primaryPasswordMatch;

	public static String backupPasswordMatch;


	public static String	authPasswordMatch;

	public static String encPasswordMatch;

	public static String settingThresholds;

	public static String blankThresholdNameErrorMessage;

	public static String blankThresholdNameErrorTitle;
	
	public static String confirmDeleteSequenceTitle;

	public static String confirmDeleteSequenceMessage;

	/* Filter strings */
	public static String sensorTypeErrorMsg;

	public static String sensorTypeErrorTitle;

	public static String thresholdTypeErrorMsg;

	public static String thresholdTypeErrorTitle;

	public static String noNetbotzAppliancesDiscoveredTitle;
	
	/**
	 * No field here has an initializer, so each stays null until NLS.initializeMessages in the
	 * static block below runs. That call comes after RESOURCE_BUNDLE is created, as the last step
	 * of class initialization.
	 */
	public static String noNetbotzAppliancesDiscoveredMessage;
	
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Looks up a key in RESOURCE_BUNDLE at call time instead of through a field, so it also serves
	 * keys that have no field here. A missing key does not throw; it comes back wrapped in
	 * exclamation marks, so getString("foo") with no foo entry yields "!foo!" and the gap is
	 * visible in the returned text. Only MissingResourceException is handled, so a null key still
	 * throws the NullPointerException that ResourceBundle.getString raises for it.
	 */
	public static String getString(String key) {
		try {
			// ResourceBundle.getString searches the locale-specific bundle and then its parent
			// bundles, so a key present only in the base messages.properties still resolves under
			// any locale.
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// '!' is a char, but adding it to the String key makes Java concatenate text rather
			// than add numbers, so the key "abc" gives "!abc!".
			return '!' + key + '!';
		}
	}
}
