package com.obmenix.isxc.clipplayer.wizard;

import com.obmenix.isxc.clipplayer.Messages;
import com.obmenix.isxc.clipplayer.player.IClipContainer;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.Pod;
import com.netbotz.surveillance.model.SurveillanceCamera;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.preference.StringButtonFieldEditor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

/**
 * Page that offers export formats as radio buttons and builds the target path from a remembered
 * folder, a file name and the format's extension.
 */
public class ExportClipsPage extends WizardPage {
    private static final String WILDCARD_PREFIX = "*.";
    private static final String WILDCARD = WILDCARD_PREFIX + "*";
    private static final String DOT = ".";

    public static final String PAGE_NAME = "ExportClips";
    private static final String EXTENSION_KEY = "FILE_EXTENSION";
    public static final String FILE_EXT_MPEG = "mpg";
    public static final String FILE_EXT_AVI = "avi";
    public static final String FILE_EXT_AUDIO = "ogg";
    public static final String FILE_EXT_IMAGE = "jpg";
    public static final String PELCO_SPECTRA_MODEL = "Spectra";
    public static final String PELCO_LABEL = "Pelco";
    /**
     * Static, so the folder last chosen in the file dialog carries over to later instances of this
     * page; it starts at the user's home folder.
     */
    private static final AtomicReference<String> CHOSEN_FILE_PATH = new AtomicReference<String>(
            System.getProperty("user.home"));

    // the clip to export
    private final IClipContainer cameraClip;

    // the radio button choices
    private Map<String, Button> buttons;
    
    // the field editor for the file browse
    private StringButtonFieldEditor sbfe;
    
    // the composite holding the field editor
    private Composite sbfeContent;

    // file name chosen by the user
    private String chosenFileName;
    
    // file extension chosen by the user
    private String chosenExtension;

    // whether the camera supports audio
    boolean supportsAudio = true;

    /**
     * Creates a new ExportClipsPage instance.
     * 
     */
    protected ExportClipsPage(IClipContainer cameraClip) {
        super(PAGE_NAME);
        this.cameraClip = cameraClip;
        
        // initialize fields to defaults
        chosenFileName = Messages.defaultFileName;
        // Matches the MPG radio, which is the one selected by default.
        chosenExtension = FILE_EXT_MPEG;
    }

    public void createControl(Composite parent) {
        // build a master content for the page
        Composite content = new Composite(parent, SWT.NONE);
        content.setLayoutData(new GridData(SWT.CENTER, SWT.DEFAULT, false, false, 1, 1));
        GridLayout layout = new GridLayout();
        // Three columns fit the spacer, group and spacer row from makeRadios and the label, text
        // and button of the field editor.
        layout.numColumns = 3;
        content.setLayout(layout);
        
        // build the radio button part of the page
        makeRadios(content);
        
        // build the save button part of the page
        makeBrowse(content);
        
        // set up the base page
        setControl(content);
        setMessage(Messages.exportclipspageMessage);
        setTitle(Messages.exportclipspageTitle);
        
        // set enablement of the buttons
        setEnablement();
    }

    /**
     * Returns the key of the first selected button in creation order, or null when none is
     * selected.
     */
    public String getSelected() {
        String selected = null;
        for (Map.Entry<String, Button> entry : buttons.entrySet()) {
            if (entry.getValue().getSelection()) {
                selected = entry.getKey();
                break;
            }
        }
        return selected;
    }
    
    public String getFilePath() {
    	return sbfe.getStringValue();
    }

    /**
     * Enabling or disabling a button leaves its selection unchanged. Only a disabled MPG choice
     * hands its selection to the current image.
     */
    private void setEnablement() {
        // keep a reference to a button
        Button b;

        // Signed version of AVI
        b = buttons.get("SIGNED_AVI_KEY");
        b.setEnabled(cameraClip.isSigned());

        String cameraIDs = "";

        // Disable AVI under Linux and for Pelco cameras
        b = buttons.get("AVI_KEY");
        Pod pod = null;
        // The pod is taken from the camera's surveillance device, or is the camera itself when
        // that is a Pod.
        if (cameraClip.getCamera() instanceof SurveillanceCamera) {
        	pod = ((SurveillanceCamera)cameraClip.getCamera()).getSurveillanceDevice().getPod();
        }else if (cameraClip.getCamera() instanceof Pod) {
        	pod = (Pod) cameraClip.getCamera();
        }
        
        // Full model, model and label are joined into one string, so a single contains check finds
        // "Pelco" or "Spectra" in any of them.
        cameraIDs = ((Device)pod).getProductData().getValue("fullmodel") + ((Device)pod).getModel() + ((Device)pod).getLabel();
        boolean isPelco = cameraIDs.contains(PELCO_LABEL) || cameraIDs.contains(PELCO_SPECTRA_MODEL);
        
        // This runs after the isSigned check, so Linux or a Pelco pod disables signed AVI even for
        // a signed clip.
        if (System.getProperty("os.name").toLowerCase().contains("linux") || isPelco) {
            b.setEnabled(false);

            b = buttons.get("SIGNED_AVI_KEY");
            b.setEnabled(false);
        }

        // Radio for Audio depends on whether camera supports it.
        b = buttons.get("AUDIO_KEY");
        b.setEnabled(cameraClip.hasAudio());

        // MPG cannot be selected if just one frame has been selected.
        b = buttons.get("MPG_KEY");
        // A frame count of 0 or 1 disables MPG.
        b.setEnabled(cameraClip.getFrameCount() > 1);
        if (!b.getEnabled()) {
            b.setSelection(false);
            buttons.get("IMAGE_KEY").setSelection(true);
            buttons.get("IMAGE_KEY").notifyListeners(SWT.Selection, new Event());
        }
    }

    private void makeRadios(Composite parent) {
        // insert spacing to the left of the button group
        new Composite(parent, SWT.NONE);

        // build the button group
        Group content = new Group(parent, SWT.NONE);
        content.setText(Messages.exportclipspageGroupText);
        content.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false, 1, 1));

        // insert spacing to the right of the button group
        new Composite(parent, SWT.NONE);

        // make all the buttons
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        content.setLayout(layout);
        // Insertion order fixes the scan order in getSelected: MPG, AVI, signed AVI, image, audio.
        buttons = new LinkedHashMap<String, Button>();
        boolean selected = true;
        boolean enabled = true;
        // All buttons start enabled and only MPG starts selected; setEnablement adjusts enablement
        // once the page is built.
        buildButton(Messages.mpegLabel, FILE_EXT_MPEG, "MPG_KEY", enabled, selected, content);
        buildButton(Messages.aviLabel, FILE_EXT_AVI, "AVI_KEY", enabled, !selected, content);
        // Signed AVI shares the avi extension with AVI; only the key tells them apart.
        buildButton(Messages.signedaviLabel, FILE_EXT_AVI, "SIGNED_AVI_KEY", enabled, !selected, content);
        buildButton(Messages.currentImageLabel, FILE_EXT_IMAGE, "IMAGE_KEY", enabled, !selected, content);
        buildButton(Messages.audioLabel, FILE_EXT_AUDIO, "AUDIO_KEY", enabled, !selected, content);
    }

    private void buildButton(final String text, final String fileExt, final String key, final boolean defaultEnabled,
            final boolean defaultSelected, Composite content) {
        // build the button and its flags/properties
        final Button button = new Button(content, SWT.RADIO);
        button.setText(text);
        button.setEnabled(defaultEnabled);
        button.setSelection(defaultSelected);
        button.setBounds(10, 55, 75, 30);
        button.setLayoutData(new GridData());

        // stash the extension string with the button
        button.setData(EXTENSION_KEY, fileExt);

        // add the selection listener
        button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                Text text = sbfe.getTextControl(sbfeContent);
                chosenExtension = (String) button.getData(EXTENSION_KEY);
                // Rebuilds the whole path, so anything typed into the field by hand is replaced.
                text.setText(getPath());
            }
        });

        // keep a reference to the button
        buttons.put(key, button);
    }
    
    /**
     * Returns the path for the selected file.
     * @return the path as a string.
     */
    protected String getPath() {
		// For example, folder "/home/u", name "clip" and extension "avi" give "/home/u/clip.avi".
		return CHOSEN_FILE_PATH.get() + File.separator + chosenFileName
				+ DOT + chosenExtension;
	}

    private void makeBrowse(Composite parent) {
        // use the page content as the parent of the field editor
        sbfeContent = parent;
        
        // build the field editor
        sbfe = new StringButtonFieldEditor(Messages.nameLabel, Messages.filenameLabel, sbfeContent) {
            /**
             * Notifies that the get file button has been pressed.
             */
            protected String changePressed() {
                FileDialog fd = new FileDialog(Display.getDefault().getActiveShell(), SWT.SAVE);
                fd.setText(Messages.saveLabel);
                fd.setFilterPath(CHOSEN_FILE_PATH.get());
                // The filter shows files with the current extension first, with all files as the
                // second choice.
                String[] filterExt = { WILDCARD_PREFIX + chosenExtension, WILDCARD };
                fd.setFilterExtensions(filterExt);
                String selected = fd.open();
                // The dialog returns null when cancelled; the name, folder and field then stay as
                // they were.
                if (selected != null) {
                	int index;
                	chosenFileName = fd.getFileName();
                    CHOSEN_FILE_PATH.set(fd.getFilterPath());
                    // Only a matching extension is stripped: "clip.mpg" becomes "clip", which
                    // avoids "clip.mpg.mpg", while "clip.txt" is kept whole and becomes
                    // "clip.txt.mpg".
                    if (chosenFileName.endsWith(DOT + chosenExtension)) {
                		index = chosenFileName.lastIndexOf(DOT);
                		chosenFileName = chosenFileName.substring(0, index);
                	}
                    sbfe.getTextControl(sbfeContent).setText(getPath());
                }
                // Returning null keeps the field editor from setting a value itself; the text was
                // already set above.
                return null;
            }
        };
        sbfe.setChangeButtonText(Messages.fileChooseLabel);

        // set the default text
        Text text = sbfe.getTextControl(sbfeContent);
        text.setText(getPath());
    }
}
