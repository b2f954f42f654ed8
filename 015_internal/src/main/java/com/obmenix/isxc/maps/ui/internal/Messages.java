/*
 * Binds the localized UI strings of the maps UI bundle to public static fields through Eclipse
 * NLS. The static initializer fills every declared field from the messages bundle once, when the
 * class loads, and other classes then read the fields directly, as DefaultMapIconSettingsDialog
 * does for its titles, labels and preview text.
 */
package com.obmenix.isxc.maps.ui.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Each public static String below is matched to a key of exactly the same name in the bundle, so
 * renaming a field also means renaming its key.
 */
public final class Messages extends NLS {
    /**
     * Base name of the properties bundle, given as a package path, so it resolves to
     * messages.properties in this package, with locale-specific variants picked by NLS.
     */
    private static final String BUNDLE_NAME = "com.obmenix.isxc.maps.ui.internal.messages";

    /**
     * The fields have no initializers on purpose, because initializeMessages in the static block
     * assigns each one by reflection after the declarations run.
     */
    public static String init;
    public static String error;
    public static String chooseImageButton;
    public static String defaultBackgroundLabel;
    public static String iconSizeLabel;
    public static String smallIconsLabel;
    public static String largeIconsLabel;
    public static String showLabelsOptionLabel;
    public static String horizontalLabel;
    public static String verticalLabel;
    public static String iconLabelsLabel;
    public static String mapSettingsMenuLabel;
    /**
     * widthLabel and heightLabel caption the two icon size sliders in the default icon settings
     * dialog.
     */
    public static String widthLabel;
    public static String heightLabel;
    public static String defaultMapIconSettingsButton;
    /**
     * The settings dialog uses this title both as shell text in configureShell and as the title
     * area heading in create, with the message below it as the prompt.
     */
    public static String defaultMapIconSettingsTitle;
    public static String defaultMapIconSettingsMessage;
    public static String useDefaultsButton;
    public static String customBackgroundLabel;
    public static String imageFormatNotSupportedMessage;
    public static String imageTooLargeForOSMessage;
    public static String errorSavingImage;
    public static String findDeviceDialogTitle;
    public static String findDeviceDialogMessage;
    public static String saveImageButton;
    /**
     * Shown above the preview canvas on which the dialog draws its CustomDeviceLabel sample.
     */
    public static String iconPreviewLabel;
    public static String unsupportedImageFormatMessage;
    public static String showSensorLabelsOptionLabel;
    /**
     * Initial text of the dialog's preview label before a column title from the icon label combo
     * replaces it.
     */
    public static String defaultDeviceLabel;
    public static String sensorNameColumnLabel;
    public static String defaultTabLabel;
    public static String selectedTabLabel;
    public static String mapIndividualSettingsDialogTitle;
    public static String mapIndividualSettingsDialogMessage;
    public static String deviceColumnLabel;
    public static String deviceTypeColumnLabel;
    public static String useDefaultSensorLabel;
    public static String useDefaultSensorTemplateLabel;
    public static String chooseSpecificSensorLabel;
    public static String errorTitle;
    public static String noDevicesSelectedMessage;
    public static String noDevicesFoundMessage;
    public static String noDevicesFoundTitle;
    public static String retrievingSensorSettingsMessage;
    public static String noChangeButtonLabel;
    public static String applyingSensorSettingsData;
    public static String mapViewTitle;
    public static String mapViewEditingTitle;
    public static String lastContactDateLabel;
    public static String noSensorsTooltipLabel;
    public static String tooManySensorsTooltipLabel;
    public static String gridBackgroundLabel;
    public static String editMapLabel;
    public static String editMapTooltipLabel;
    public static String saveChangesTitle;
    public static String saveMapChangesMessage;
    public static String exitEditModeLabel;
    public static String addBackToMapDialogMessage;
    public static String addBackToMapDialogTitle;
    public static String tooManyItemsSelected;
    public static String selectAll;
    public static String resetAllButton;
    public static String chooseSensorTypeButton;
    public static String defaultSensorTemplate;
    public static String selectedSensorsMessage;
    public static String chooseSensorTypeDialogTitle;
    public static String chooseSensorTypeDialogMessage;
    public static String chooseSensorDialogTitle;
    public static String chooseSensorDialogMessage;
    public static String selectFileWarningMessage;
    public static String chooseSpecificSensorButtonLabel;
    public static String devicesTabLabel;
    public static String groupsTabLabel;
    public static String sensorsTabLabel;
    public static String deviceLocationColumnLabel;
    public static String parentDeviceLabel;
    public static String parentDeviceLocation;
    public static String mapBackground;
    public static String iconOrientationLabel;
    public static String iconValueLabel;
    public static String valueLabelDescription;
    public static String identifierLabelDescription;
    public static String individualLabelDescription;
    public static String individualIdentifierDescription;
    public static String sensorsShownLabel;
    public static String devicesShownLabel;
    public static String deviceGroupsShownLabel;
    public static String individualSensorMessage;
    public static String parentDeviceColumnLabel;
    public static String noSensorTypesFound;
    public static String loadingAddToMapInfo;
    public static String sensorTypeMustBeSelected;
    public static String customPropertyDeviceColumnHeader;
    public static String customPropertySensorColumnHeader;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so the class serves only as a holder for the static strings and is never
     * instantiated.
     */
    private Messages() {
    }
}
