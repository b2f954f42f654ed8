/*
 * Holds the localized texts for the composite-sensor menus, wizards, dialogs and table columns as
 * public static fields. The static initializer gives this class to Eclipse NLS, which loads the
 * properties bundle named by BUNDLE_NAME and sets each field to the value whose key equals the
 * field's name. Callers such as the sensor-type menu contributions read the fields directly. The
 * first access to any field therefore triggers class initialization and loads the whole bundle
 * before the value is returned.
 */
package com.obmenix.isxc.compositesensors.ui;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS {
	/**
	 * Base name of the properties bundle, resolved as messages.properties in this package plus any
	 * locale-specific variants, so it must match the resource's package path and file base name.
	 */
	private static final String BUNDLE_NAME = "com.obmenix.isxc.compositesensors.ui.messages"; //$NON-NLS-1$
	/**
	 * Each field name is also its bundle key, so renaming a field means renaming that key in every
	 * properties file as well.
	 */
	public static String airflow;
	public static String audio;
	public static String current;
	public static String dewpoint;
	public static String door;
	public static String drycontact;
	public static String energyKWH;
	public static String humidity;
	public static String motionsensor;
	public static String othernumeric;
	public static String powerva;
	public static String powerkva;
	public static String powerwatts;
	public static String powerkwatts;
	public static String temperature;
	public static String voltage;
	/**
	 * Mnemonic fields are paired with the display-name fields by position in the average menu's
	 * parallel arrays, not by their declaration order here.
	 */
	public static String airflowMnemonic;
	public static String audioMnemonic;
	public static String currentMnemonic;
	public static String dewpointMnemonic;
	public static String doorMnemonic;
	public static String drycontactMnemonic;
	public static String energyKWHMnemonic;
	public static String humidityMnemonic;
	public static String motionMnemonic;
	public static String othernumericMnemonic;
	public static String powerVAMnemonic;
	public static String powerkVAMnemonic;
	public static String powerWattsMnemonic;
	public static String powerkWattsMnemonic;
	public static String voltageMnemonic;
	public static String tempMnemonic;
	public static String columnSensor;
	public static String columnCurrentReading;
	public static String columnHostname;
	public static String columnUnitOfMeasure;
	public static String columnDeviceType;
	public static String columndeviceModel;
	public static String columnDeviceLabel;
	public static String columnParentDevice;
	/**
	 * The sensor-type menus use these: noneBrackets labels the single entry shown when the
	 * selection resolves to no devices, and the two submenu labels title the grouped power
	 * entries.
	 */
	public static String deviceTypeNavigation;
	public static String infrastruxureCentral;
	public static String noneBrackets;
	public static String powervaSubmenuLabel;
	public static String powerwattsSubmenuLabel;
	public static String retrievingSensors;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is never instantiated; every text is reached through the static fields.
	 */
	private Messages() {
	}

	/**
	 * Fields declared after the static block have no initializers, so they keep the values NLS
	 * assigned. An initializer added here would run after the bundle load, in textual order, and
	 * overwrite the loaded text.
	 */
	public static String createCompositeSensorLabel;

	public static String unknownValue;

	public static String unitsMustBeTheSameTitle;
	
	public static String unitsMustBeTheSameMessage;
	
	public static String unitsMustMatchSensorTitle;
	
	public static String unitsMustMatchSensorMessage;
	
	public static String cannotExceed1024SensorsTitle;
	
	public static String cannotExceed1024SensorsMessage;
	
	public static String addSensorsWizardTitle;
	
	public static String chooseDeviceGroupsTitle;
	
	public static String chooseDeviceGroupsMessage;
	
	public static String chooseDevicesTitle;
	
	public static String chooseDevicesMessage;
	
	public static String chooseDeviceGroupToGoTitle;
	
	public static String chooseDeviceGroupToGoMessage;
	
	public static String devicesFilterFormat;
	
	public static String selectDeselectAll;
	public static String typeColumnLabel;
	public static String hostnameColumnLabel;
	public static String labelColumnLabel;
	public static String locationColumnLabel;
	public static String modelColumnLabel;
	public static String parentDeviceColumnLabel;
	
	public static String chooseSensorsTitle;
	public static String chooseSensorsMessage;
	public static String sensorsFilterFormat;
	public static String sensorsLoadingMessage;
	public static String sensorsLoadingTitle;
	public static String editCompositeSensorTitle;
	public static String editCompositeSensorMessage;
	
	public static String createCompositeSensorMessage;
	public static String createVirtualSensorTitle;

	public static String compositeSensorNameLabel;

	public static String compositeTypeLabel;
	
	public static String addSensorsButton;
	public static String removeSensorsButton;
	
	public static String compositeSensorsCompositeLabel;
	
	public static String compositeSensorNameColumn;

	public static String compositeSensorLastValueColumn;

	public static String compositeSensorTimestampColumn;

	public static String compositeTypeColumn;

	public static String compositeSensorTypeColumn;

	public static String compositeSensorGroupsColumn;

	public static String compositeSensorBlankNameError;

	public static String compositeSensorEmptyError;

	public static String compositeSensorNotUniqueError;

	public static String confirmDeleteTitle;

	public static String confirmDeleteMessage;

	public static String averageMenuLabel;

	public static String averageMenuMnemonic;

	public static String totalMenuLabel;

	public static String totalMenuMnemonic;

	public static String virtualSensorInputNameTitle;

	public static String virtualSensorInputNameMessage;

	public static String customPropertyDeviceColumnHeader;

	public static String customPropertySensorColumnHeader;

	public static String noAdminAccessToContainedSensorsErrorTitle;

	public static String noAdminAccessToContainedSensorsErrorMessage;

	public static String containedSensorsNotLoadedErrorMessage;

	public static String noSensorsSelectedErrorTitle;

	public static String noSensorsSelectedErrorMessage;
}
