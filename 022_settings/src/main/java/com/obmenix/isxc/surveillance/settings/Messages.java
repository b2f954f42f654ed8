/*
 * Binds localized UI strings through Eclipse NLS. When the class loads, the static block fills
 * each public static String field from the properties bundle named by BUNDLE_NAME, matching each
 * field name to a key. Callers read fields such as Messages.cameraErrorTitle directly. getString
 * looks up any key through a separately loaded ResourceBundle with the same base name, so keys
 * with no matching field can still be read.
 */
package com.obmenix.isxc.surveillance.settings;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
    /**
     * Both lookup paths use this base name, so the fields and getString always read the same
     * properties file from the classpath.
     */
    private static final String BUNDLE_NAME = "com.obmenix.isxc.surveillance.settings.messages"; //$NON-NLS-1$

    /**
     * Loaded eagerly during class initialization. If no bundle with this base name exists,
     * ResourceBundle.getBundle throws MissingResourceException and the class fails to initialize.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
    
    public static String advancedScheduling;
    
    public static String advancedSchedulingTitle;

    public static String noClipsWarning;

    public static String notEnoughLicenses;

    public static String surveillanceSettingsText;

    public static String surveillanceSettingsMessage;

    public static String cameraSecPerFrame;

    public static String cameraFramePerSec;

    public static String cameraResolution;

    public static String cameraIncludeAudio;

    public static String framesPerSecond;

    public static String generalSurveillanceGroup;

    public static String surveillanceActivationGroup;

    public static String isCameraLicensed;

    public static String thumbnailResetLabel;

    public static String generateDigitalSignature;

    public static String isxcServerLabel;

    public static String portLabel;

    public static String unlicenseWarningMessage;

    public static String unlicenseWarningTitle;

    public static String useSSL;

    public static String sslNoVerification;

    public static String sslVerifyCertificate;

    public static String sslVerifyCertificateAndHostname;

    public static String surveillancePostMode;

    public static String surveillanceEventSendRetry;

    public static String surveillanceImageCaptureRate;
    
    public static String surveillanceEventDurationTrigger;

    public static String surveillanceDisabled;

    public static String surveillanceAlerts;

    public static String surveillanceMotion;
    
    public static String surveillanceMotionAlerts;

    public static String localRecord;

    public static String parentDeviceName;

    public static String location;

    public static String selectAll;

    public static String serverSettingsGroupName;

    public static String apply;

    public static String model;
    
    public static String podLabel;
    
    public static String cameraLabel;
    
    public static String noCamerasToConfigure;
    
    public static String information;
    
    public static String configuringSurveillanceCameras;
    
    public static String cameraErrorTitle;
    
    /**
     * The handlers append a newline-separated list of failing cameras to this text, so it should
     * read well as a heading for that list.
     */
    public static String cameraErrorMessage;
    
    /**
     * Runs once, when the class is first loaded. Until then the fields above hold no text, so read
     * them only through this class.
     */
    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Looks the key up in RESOURCE_BUNDLE. A key that is not in the bundle returns null rather
     * than throwing, so callers must check the result for null.
     */
    public static String getString(String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
        {
            return null;
        }
    }
}
