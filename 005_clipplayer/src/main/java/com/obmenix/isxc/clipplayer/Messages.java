/*
 * Holds the clip player's user-visible strings as public static fields, which Eclipse's NLS fills
 * from a properties resource bundle when the class is first loaded. Each field receives the bundle
 * entry whose key equals the field's name, so the class is only read through its static fields and
 * is never instantiated.
 */
package com.obmenix.isxc.clipplayer;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS {
    
    /**
     * Base name of the bundle, resolved by NLS to a messages properties file in this package plus
     * any locale-specific variants of it.
     */
    private static final String BUNDLE_NAME = "com.obmenix.isxc.clipplayer.messages";	//$NON-NLS-1$
    
	/**
	 * Field names act as bundle keys and are matched exactly, case included, so renaming a field
	 * also means renaming its key in every bundle file.
	 */
	public static String audioLabel;
    public static String aviLabel;
    public static String clipcontainsaudio;
    public static String currentImageLabel;
    public static String defaultFileName;
    public static String descriptionLabel;
    public static String durationlabel;
    public static String EncodeToAVIMessage;
    public static String EncodeToMpegMessage;
    public static String exportAudio;
    public static String exportclipspageGroupText;
    public static String exportclipspageMessage;
    public static String exportclipspageTitle;
    public static String exportclipwindowtitle;
    public static String exportErrorMessage;
    public static String exportErrorTitle;
    public static String exporttooltiptext;
    public static String fileChooseLabel;
    public static String filenameLabel;
    public static String scaleVideoToWindow;
    public static String framecountlabel;
    public static String mpegLabel;
    public static String nameLabel;
    public static String noDescription;
    public static String noTags;
    public static String pausetooltip;
    public static String playtooltip;
    public static String saveLabel;
    public static String signedaviLabel;
    public static String statuslabel;
    public static String statusloading;
    public static String statusloadingcomplete;
    public static String tagclipToolTipText;
    public static String tagLabel;
    public static String tooltipnoaudio;
    public static String tooltipnosigning;
    public static String tooltipsigned;

    /**
     * Texts for the dialog shown when a clip cannot be loaded.
     */
    public static String errorLoadingClip;
    public static String errorLoadingClipMessage;
    public static String errorLoadingClipTitle;

    /**
     * Texts for asking whether an existing file should be overwritten.
     */
    public static String askOverwriteFileTitle;
    public static String askOverwriteFileMessage;
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
    
    /**
     * Private so that nothing can create an instance of this class.
     */
    private Messages() {
    }
}
