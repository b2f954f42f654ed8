/*
 * Holds fixed tag strings for alert UI widgets, threshold trees and maintenance controls, plus one
 * shared map from the localized threshold type names in Messages to the tree tags. The constants
 * are compile-time strings, so code can use them without an instance. The map exists only on the
 * object that getInstance returns, which builds it once from Messages fields on the first call.
 * Because the map keys come from the loaded message bundle, they differ by locale, and a lookup
 * must use the same Messages text rather than a literal.
 */
package com.obmenix.isxc.alert.ui;

import java.util.HashMap;
import java.util.Map;

public final class AlertTestingTags {
	
	// Common widget name key
	public static final String WIDGET_NAME_KEY = "name";

	// General Device Bot Tags
	public static final String SELECT_DEVICES_TREE = "selectdevicestree"; 
	public static final String SELECT_DEVICES_FILTER = "selectdevicesfilter";
	public static final String SELECT_THRESHOLDS_COMBO = "selectthresholdscombo";
	
	// TabItem tags
	public static final String BASIC_TAB = "basictab";
	public static final String CURRENT_VALUE = "currentvalue";
	public static final String ENABLED_BUTTON = "enabledbutton";
	public static final String PROFILE_COMBO  = "profilecombo";
	public static final String PROFILE_BUTTON = "profilebutton";
	public static final String THRESHOLD_NAME = "thresholdname";	
	
	// Advanced Tab tags
	public static final String ADVANCED_TAB = "advancedtab";
	public static final String RETURN_TO_NORMAL = "rtn";
	public static final String RTN_USER_INPUT = "rtn_input";
	public static final String USER_URL = "userurl";
	public static final String USER_DESCRIPTION = "userdesription";
	public static final String CAMERAS_TO_TRIGGER1 = "camerastotrigger1"; // For Camera Trigger Threshold
	public static final String CAMERAS_TO_TRIGGER_TEXT = "camerastotriggertext";

	// Email tab tags
	public static final String EMAIL_TAB = "emailtab";
	public static final String EMAIL_TEXT = "emailtext";

	// Threshold trees
	public static final String ABOVE_THRESHOLD_TREE = "abovethreshold";
	public static final String ALERT_STATE_THRESHOLD_TREE = "asthreshold";
	public static final String ALERT_STATE_TIME_THRESHOLD_TREE = "astimethreshold";
	public static final String BELOW_THRESHOLD_TREE = "belowthreshold";
	public static final String MAX_VALUE_THRESHOLD_TREE = "maxthreshold";
	public static final String MIN_VALUE_THRESHOLD_TREE = "minthreshold";
	public static final String RANGE_THRESHOLD_TREE = "rangethreshold";
	public static final String ROD_THRESHOLD_TREE = "rodthreshold";
	public static final String ROI_THRESHOLD_TREE = "roithreshold";
	public static final String STATE_MISMATCH_THRESHOLD_TREE = "statemismatchthreshold";
	public static final String STATE_MISMATCH_FORTIME_THRESHOLD_TREE = "statemismatchfortimethreshold";

	// Threshold Widgets
	public static final String RANGE_MIN_TEXT = "rangemintext";
	public static final String RANGE_MAX_TEXT = "rangemaxtext";
	public static final String BELOW_MIN_TEXT = "belowmintext";
	public static final String BELOW_TIME_TEXT = "belowtimetext";
	public static final String ABOVE_MAX_TEXT = "abovemaxtext";
	public static final String ABOVE_TIME_TEXT = "abovetimetext";
	public static final String MAX_INCREASE_TEXT = "maxincreasetext";
	public static final String MAX_DECREASE_TEXT = "maxdecreasetext";
	public static final String TIME_PERIOD_INCREASE_TEXT = "timeperiodincreasetext";
	public static final String TIME_PERIOD_DECREASE_TEXT = "timeperioddecreasetext";
	public static final String ALERT_STATE_COMBO = "alertstatecombo";
	public static final String NORMAL_STATE_COMBO = "normalstatecombo";
	public static final String ALERT_STATE_4T_COMBO = "alertstate4tcombo";
	public static final String NORMAL_STATE_4T_COMBO = "normalstate4tcombo";
	public static final String ALERT_STATE_4T_TEXT = "alertstate4ttext";
	public static final String NORMAL_STATE_4T_TEXT = "normalstate4ttext";
	public static final String SEVERITY_COMBO = "severity";

	// Threshold Labels
	public static final String MIN_BOUNDS_LABEL = "minboundslabel";
	public static final String MAX_BOUNDS_LABEL = "maxboundslabel";
	public static final String TIME_BOUNDS_LABEL = "timeboundslabel";
	public static final String MAX_INCREASE_LABEL = "maxincreaselabel";
	public static final String MAX_DECREASE_LABEL = "maxdecreaselabel";
	public static final String TIME_PERIOD_INCREASE_LABEL = "timeperiodincreaselabel";
	public static final String TIME_PERIOD_DECREASE_LABEL = "timeperioddecreaselabel";

	// Maintenance tags
    public static final String PROFILE_NAME = "profilename";
    public static final String PROFILE_NAME_COMP = "profilenamecomp";
    public static final String PROFILE_SEQUENCE = "profilesequence";
    public static final String SUPPRESS_NOTIFCATIONS = "supressnotifications";
    public static final String ADD_SEQUENCE = "addsequence";
    public static final String REMOVE_SEQUENCE = "removesequence";
    public static final String EDIT_SEQUENCE = "edit sequence";
    public static final String SUPPRESS_DATE = "suppressdate";
    public static final String SUPPRESS_TIME = "suppresstime";
    
    
	// Maps threshold type display names to their tree tags
	public Map<String, String> thresholdTypes = new HashMap<String, String>();	
	
	/**
	 * Reads Messages fields, and the first access to them runs Messages' static initializer, so
	 * the keys hold loaded text. If two names translate to the same text, HashMap keeps only the
	 * later put: equal rateOfDecreaseThreshold and rateOfIncreaseThreshold texts would leave that
	 * key mapped to ROI_THRESHOLD_TREE.
	 */
	private AlertTestingTags() {
		thresholdTypes.put(Messages.aboveForTimeThreshold, ABOVE_THRESHOLD_TREE);
		thresholdTypes.put(Messages.alertStateThreshold, ALERT_STATE_THRESHOLD_TREE);
		thresholdTypes.put(Messages.alertStateForTimeThreshold, ALERT_STATE_TIME_THRESHOLD_TREE);
		thresholdTypes.put(Messages.belowForTimeThreshold, BELOW_THRESHOLD_TREE);
		thresholdTypes.put(Messages.maxValueThreshold, MAX_VALUE_THRESHOLD_TREE);
		thresholdTypes.put(Messages.minValueThreshold, MIN_VALUE_THRESHOLD_TREE);
		thresholdTypes.put(Messages.rangeValueThreshold, RANGE_THRESHOLD_TREE);
		thresholdTypes.put(Messages.rateOfDecreaseThreshold, ROD_THRESHOLD_TREE);
		thresholdTypes.put(Messages.rateOfIncreaseThreshold, ROI_THRESHOLD_TREE);
		thresholdTypes.put(Messages.stateMismatchThreshold, STATE_MISMATCH_THRESHOLD_TREE);
		thresholdTypes.put(Messages.stateMismatchForTimeThreshold, STATE_MISMATCH_FORTIME_THRESHOLD_TREE);
	}
	
	/**
	 * Null until the first getInstance call; after that, every call returns this one object.
	 */
	private static AlertTestingTags instance;
	
	/**
	 * Creates the instance on first use, so the Messages-based map is built no earlier than the
	 * first request, and returns the cached object on every later call.
	 */
	public static AlertTestingTags getInstance() {
		if (instance == null) {
			instance = new AlertTestingTags();
		}
		return instance;
	}	

}
