/*
 * Builds an SWT panel that edits the surveillance settings of one or more cameras at once and
 * writes them back through the surveillance service. The constructor records the cameras, splits
 * their devices into public and private sets, and takes the first camera as the source of every
 * shown value. createContents then builds three groups and runs setSelections, checkPostMode and
 * validateFields to set enabled states and dialog messages. Licensing, capability checks over all
 * cameras and the REST camera type decide which controls are enabled, and most values are copied
 * into the settings only from enabled controls when performOk applies them. setCameraList repeats
 * the device mapping and validation when the selection changes, without rebuilding the widgets.
 */
package com.obmenix.isxc.surveillance.settings.composites;

import com.obmenix.isxc.alert.ui.composites.actions.AdvSchedulingButton;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.ui.utils.DeviceHelper;
import com.obmenix.isxc.settings.model.network.INetworkSettingsService;
import com.obmenix.isxc.surveillance.model.ISurveillanceService;
import com.obmenix.isxc.surveillance.model.SurveillanceHelper;
import com.obmenix.isxc.surveillance.settings.Messages;
import com.obmenix.isxc.surveillance.settings.dialogs.SurveillanceSettingsDialog;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.Pod;
import com.netbotz.camera.CameraMode;
import com.netbotz.camera.CameraRate;
import com.netbotz.camera.Nb750FrameRateSettings;
import com.netbotz.camera.SurveillanceCameraSettings;
import com.netbotz.camera.SurveillancePostMode;
import com.netbotz.ssl.SSLMode;
import com.netbotz.surveillance.model.SurveillanceCamera;
import com.netbotz.surveillance.model.SurveillanceDevice;
import com.netbotz.surveillance.model.SurveillanceRestCamera;
import com.netbotz.surveillance.model.SurveillanceRestDevice;
import com.netbotz.util.Pair;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Keeps every control as a field so that the listeners, validateFields and setSettingsToCamera can
 * read and toggle them after creation; the widget fields are null until createContents has run,
 * which is why many uses check for null.
 */
public class SurveillanceSettingsComposite extends Composite {
    
    /**
     * Substring searched for by isPelco in the combined model and label text; a match turns off
     * the digital signature option.
     */
    public static final String PELCO_SPECTRA_MODEL = "Spectra";
    /**
     * Second substring checked by isPelco; either constant found anywhere in the text is enough.
     */
    public static final String PELCO_LABEL = "Pelco";
    
    // CHECKSTYLE:OFF
    
    /** The combo with the resolution (Medium, Large, etc.) */
    private Combo modeCombo;
    
    /** The composite with the combo or the spinner for the capture rate. */
    private Composite rateComposite;

    /** The layout object for the composite with the spinner or combo. */
    private StackLayout rateLayout;

    /**
     * Viewer over the rates array; it is created only when the first camera offers at least one
     * rate, so every use checks it for null.
     */
    private ComboViewer rateComboViewer;
    
    /**
     * Holds the frames-per-second spinner and its label; it becomes the StackLayout's top control
     * when every selected camera is a SurveillanceRestCamera.
     */
    private Composite rateSpinnerComposite;
    
    /**
     * Frames per second rate spinner, per NB750. 
     */
    private Spinner rateSpinner;
    
    /** A check box if audio should be captured. */
    private Button includeAudioButton;
    
    /** The possible rates for the current mode. */
    private CameraRate[] rates;
    
    /** The first of the selected cameras, used to fill in the shown values. */
    private SurveillanceCamera firstSurvCamera;
    
    /** A Combo with different levels of SSL support. */
    private Combo sslCombo;
    
    /** A button for whether or not to use SSL. */
    private Button useSSLButton;

    /** A check box if the camera is licensed. */
    private Button isCameraLicensedButton;
    
    /** The spinner for the thumbnail capture reset. */
    private Spinner thumbnailSpinner;
    
    /** A check box if thumbnail pictures should have digital signature */
    private Button generateDigitalSignatureButton;
    
    /**
     * if the camera is not configured (e.g. through the console), the 
     * host name, port and SSL settings need to be re-entered.
     */
    private Text isxcServerText;
    /**
     * Port field paired with isxcServerText; the SSL check box overwrites it with 443 or 80, and
     * setSettingsToCamera parses it as an integer.
     */
    private Text portText;
    
    /**
     * Spinner for the event/error retry interval. 
     */
    private Spinner eventRetrySpinner;
    
    /**
     * Spinner for the event duration trigger interval in seconds. 
     */
    private Spinner eventDurationSpinner;
    
    /**
     * Button for the field to enable local recording
     */
    private Button localRecord;
    
    /**
     * The cameras being edited; setCameraList replaces it, and every capability check iterates it,
     * so the checks follow the current selection.
     */
    private Collection<SurveillanceCamera> survCameras;
    /**
     * Gathers every camera configured through this panel; setSettingsToCamera adds to it without
     * duplicates and passes the whole collection to updateSurveillanceCameras.
     */
    private Collection<SurveillanceCamera> configuredCameraList;
    
    /** A button that brings up an Advanced Scheduling dialog. */
    private AdvSchedulingButton advSchedulingButton;
    
    /**
     * Activation group, assigned in createActivationSettingsGroup; createGeneralSurveillanceGroup
     * uses a local variable of the same name for its own group.
     */
    private Group cameraCaptureSettingsGroup;
    
    /** An array of buttons for the Post Modes. */
    private final Button[] postModeButtons = new Button[4];
    
    /**
     * Fetched from the workbench in the constructor; supplies the free license count and receives
     * the new camera settings.
     */
    private final ISurveillanceService surveillanceService; 
    /**
     * Used after an apply to rescan the devices of all edited cameras.
     */
    private final IDeviceService deviceService;
    /**
     * Message restored on the parent dialog whenever checkPostMode finds no warning to show.
     */
    private final String normalMessage; 
    
    /**
     * Devices of the cameras as split by DeviceHelper: applyData reads first as the public devices
     * and second as the private ones. Both being non-empty makes isMixed true.
     */
    private Pair<Set<Device>, Set<Device>> mappedDevices; 
    
    // CHECKSTYLE:ON
    
    private static final int PORT = 80;
    /**
     * Ports written into portText when the SSL check box is turned on (443) or off (80).
     */
    private static final int SSL_PORT = 443;
    /**
     * Receives the error and warning messages and the OK/Apply enablement computed by
     * checkLicenses and checkPostMode.
     */
    private final SurveillanceSettingsDialog parentDialog;
    
    /**
     * Determines if the warning that cameras are being unlicensed has been displayed yet.
     */
    private boolean displayedUnlicenseMessage;

    /** 
     * The composite for the Surveillance Settings. 
     *  
     * @param parent the parent composite
     * @param style the style
     * @param surveillanceCameras The cameras to configure.
     * @param parentDialog The parent dialog.
     */
    public SurveillanceSettingsComposite(final Composite parent, final int style, 
            final Collection<SurveillanceCamera> surveillanceCameras, 
            final SurveillanceSettingsDialog parentDialog) {
        super(parent, style);
        
        // Lets the panel fill and grow with the dialog in both directions.
        final GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL
                | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_FILL);
        setLayoutData(gd);
        
        GridLayout gl = new GridLayout(1, false);
        gl.marginBottom = 0;
        gl.marginTop = 0;
        gl.marginLeft = 0;
        gl.marginRight = 0;
        setLayout(gl);
        
        // Every field here must be set before createContents runs at the end, because building the
        // widgets reads the cameras, the device mapping, the rates and both services.
        survCameras = surveillanceCameras;
        this.parentDialog = parentDialog;
        this.normalMessage = Messages.surveillanceSettingsMessage;

        // A REST device is identified by its pod and any other device by its bot; applyData uses
        // the same rule, so its lookups in mappedDevices match these entries.
        Collection<Device> devicesFromCameras = new ArrayList<Device>();
        for (SurveillanceCamera camera : survCameras) {
        	SurveillanceDevice sDevice = camera.getSurveillanceDevice();
        	Device device = sDevice instanceof SurveillanceRestDevice ? sDevice.getPod() : sDevice.getBot();
        	devicesFromCameras.add(device);
        }

        INetworkSettingsService networkService = 
      		  (INetworkSettingsService) PlatformUI.getWorkbench().
      		  getService(INetworkSettingsService.class);
      // The public/private split decides in validateFields whether server, port and SSL can be
      // edited, and in applyData how cameras are grouped.
      mappedDevices = DeviceHelper.getPublicPrivateDevices(networkService, 
      		devicesFromCameras);
        
        // use the first camera in the collection as the May Apply object
        firstSurvCamera = survCameras.isEmpty() ? null : survCameras.iterator().next();
        
        // Get the rates that are possible for the camera
        if (firstSurvCamera != null) {
        	// Rates for the first camera's current mode; they fill the rate combo and decide in
        	// createActivationSettingsGroup whether that combo is created.
        	rates = firstSurvCamera.getCapabilities().getSurveillanceRates(
        			firstSurvCamera.getSurveillanceCameraSettings().getMode());
        }
        surveillanceService = (ISurveillanceService) PlatformUI.getWorkbench().getService(
                ISurveillanceService.class);
        deviceService = (IDeviceService) PlatformUI.getWorkbench().getService(IDeviceService.class);
        // Starts empty; a caller can replace it through setGetConfiguredCamerasList.
        configuredCameraList = new ArrayList<SurveillanceCamera>();
        // Runs last, after the services and the device mapping exist, since validateFields and
        // checkPostMode use them.
        createContents(this);
    }
    
    /**
     * Sets the list of configured cameras that is updated when the settings are applied.
     * @param surveillanceCameras
     */
    public void setGetConfiguredCamerasList(Collection<SurveillanceCamera> surveillanceCameras) {
    	// The collection is kept by reference, so cameras that setSettingsToCamera adds during an
    	// apply show up in the caller's own collection.
    	this.configuredCameraList = surveillanceCameras;
    }
    
    /**
     * Builds the three groups in screen order, then sets enablement in two passes: setSelections
     * turns everything on or off by the licensed state, and validateFields narrows that by camera
     * capabilities. Swapping the two calls would let the blanket pass re-enable controls a camera
     * cannot support.
     */
    protected Control createContents(final Composite parent) {
        Composite dialogArea = new Composite(parent, SWT.FILL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        dialogArea.setLayoutData(data);
        final GridLayout gl = new GridLayout(1, false);
        gl.marginHeight = 0;
        dialogArea.setLayout(gl);
        createGeneralSurveillanceGroup(dialogArea);
        createServerSettings(dialogArea);
        createActivationSettingsGroup(dialogArea);
        
        // Uses the same licensed flags that set the check box, so the initial enablement matches
        // the box.
        setSelections(areAnyCamerasLicensed());
        
        checkPostMode();
        validateFields(survCameras);

        WidgetUtils.addTabHighlighting(parent);

        return dialogArea;
    }
    
    /**
     * Creates the General Settings group with all GUI objects in it.
     * @param dialogArea
     */
    private void createGeneralSurveillanceGroup(final Composite dialogArea){
    	// Local variable that shadows the cameraCaptureSettingsGroup field; the field is kept for
    	// the activation group.
    	Group cameraCaptureSettingsGroup = new Group(dialogArea, SWT.NONE);
    	cameraCaptureSettingsGroup.setLayout(new GridLayout(1, false));
    	cameraCaptureSettingsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    	cameraCaptureSettingsGroup.setText(Messages.generalSurveillanceGroup);
    	
    	final Composite captureSettingsArea = new Composite(cameraCaptureSettingsGroup,
    			SWT.NONE);
    	captureSettingsArea.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, true));
    	captureSettingsArea.setLayout(new GridLayout(2, false));
    	
    	isCameraLicensedButton = new Button(captureSettingsArea, SWT.CHECK);
    	GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
    	gd.horizontalSpan = 2;
    	isCameraLicensedButton.setLayoutData(gd);
    	isCameraLicensedButton.setText(Messages.isCameraLicensed);
    	
    	// Checked when at least one camera is licensed, even if others are not.
    	boolean licensed = areAnyCamerasLicensed();
    	isCameraLicensedButton.setSelection(licensed);
    	isCameraLicensedButton.addSelectionListener(new SelectionAdapter() {
    		@Override
    		public void widgetSelected(final SelectionEvent e) {
    			// Re-runs the whole chain on each click: blanket enable or disable, the license
    			// count check, the post mode warning and the capability narrowing. validateFields
    			// must come after setSelections for the narrowing to stick.
    			setSelections(isCameraLicensedButton.getSelection());
    			checkLicenses(isCameraLicensedButton.getSelection());
    			checkPostMode();
    			validateFields(survCameras);
    		}
    	});
    	
		// Thumbnail capture idle timeout
		Label thumbnailReset = new Label(captureSettingsArea, SWT.READ_ONLY);
		thumbnailReset.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		thumbnailReset.setText(Messages.thumbnailResetLabel);
		thumbnailSpinner = new Spinner(captureSettingsArea, SWT.BORDER);
		thumbnailSpinner.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		// Range 10 to 120 seconds with a default of 30, no decimal digits, step 1 and page 10.
		thumbnailSpinner.setValues(30, 10, 120, 0, 1, 10);
		
		// A stored timeout under 10 seconds keeps the default of 30; setSettingsToCamera writes
		// the value back in milliseconds.
		int timeout = SurveillanceHelper.getIdleTimeoutInSeconds(firstSurvCamera);
		if (timeout >= 10) {
			thumbnailSpinner.setSelection(timeout);
		}
		
		//Include Audio
        includeAudioButton = new Button(captureSettingsArea, SWT.CHECK);
        gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
    	gd.horizontalSpan = 2;
    	includeAudioButton.setLayoutData(gd);
        includeAudioButton.setText(Messages.cameraIncludeAudio);
        // Check state comes from the first camera; the box is enabled only when every camera
        // supports audio.
        includeAudioButton.setSelection(firstSurvCamera.getSurveillanceCameraSettings().isAudio());
        includeAudioButton.setEnabled(areAllCamerasAudioCapable());
        
        // Generate Digital Signature for Thumbnails
        generateDigitalSignatureButton = new Button(captureSettingsArea, SWT.CHECK);
        gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
    	gd.horizontalSpan = 2;
    	generateDigitalSignatureButton.setLayoutData(gd);
        generateDigitalSignatureButton.setText(Messages.generateDigitalSignature);
        generateDigitalSignatureButton.setSelection(
        		firstSurvCamera.getSurveillanceCameraSettings().isSignPictures());
        // Enabled only when every camera supports signing and none matches isPelco.
        generateDigitalSignatureButton.setEnabled(areAllCamerasSigningCapable());
    	
        // Local Record
        localRecord = new Button(captureSettingsArea, SWT.CHECK);
        gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
    	gd.horizontalSpan = 2;
    	localRecord.setLayoutData(gd);
    	localRecord.setText(Messages.localRecord);
    	localRecord.setSelection(
        		firstSurvCamera.getSurveillanceCameraSettings().isLocalRecord());
    	// Enabled only when every camera reports local recording support.
    	localRecord.setEnabled(isLocalRecordSupported());
    }
    
    private void createServerSettings(Composite parent) {
    	Group group = new Group(parent, SWT.NONE);
    	group.setLayout(new GridLayout(1, false));
    	group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    	group.setText(Messages.serverSettingsGroupName);
    	
    	final Composite captureSettingsArea = new Composite(group,
    			SWT.NONE);
    	captureSettingsArea.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, true));
    	// Four columns put server label, server field, port label and port field on one row, with
    	// the SSL check box and combo on the next.
    	captureSettingsArea.setLayout(new GridLayout(4, false));
    	
		// Server text field
		Label isxcServerLabel = new Label(captureSettingsArea, SWT.READ_ONLY);
		isxcServerLabel.setText(Messages.isxcServerLabel + ':');
		isxcServerText = new Text(captureSettingsArea, SWT.BORDER);
		isxcServerText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Shows the first non-null hostname among the cameras, or an empty field when none has
		// one.
		isxcServerText.setText(getIsxcServerText());
		
		// Port text field
		Label portLabel = new Label(captureSettingsArea, SWT.READ_ONLY);
		portLabel.setLayoutData(new GridData(SWT.DEFAULT, SWT.CENTER, false, false));
		portLabel.setText(Messages.portLabel + ':');
		portText = new Text(captureSettingsArea, SWT.BORDER);
		portText.setLayoutData(new GridData(SWT.DEFAULT, SWT.CENTER, true, false));
		((GridData) portText.getLayoutData()).widthHint = 30;
		// Shows the first non-zero port among the cameras, or an empty field when every port is 0.
		portText.setText(getIsxcPortText());
		
		
		// Include use SSl checkbox
		useSSLButton = new Button(captureSettingsArea, SWT.CHECK);
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		gd.horizontalSpan = 1;
		useSSLButton.setLayoutData(gd);
		useSSLButton.setText(Messages.useSSL);
		useSSLButton.setSelection(firstSurvCamera.getSurveillanceCameraSettings().isSSL());
		
		// SSL combo for Verification mode, i.e. verification off,
		// certificate only, or certificate and hostname
		sslCombo = new Combo(captureSettingsArea, SWT.READ_ONLY | SWT.DROP_DOWN);
		sslCombo.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		sslCombo.add(Messages.sslNoVerification);
		sslCombo.add(Messages.sslVerifyCertificate);
		sslCombo.add(Messages.sslVerifyCertificateAndHostname);
		// Index 0 is the default and stays selected when the mode is null or matches neither
		// verify value; the combo order must match the indexes that SSLMode.getInstance receives
		// on apply.
		sslCombo.select(0);
		if (firstSurvCamera.getSurveillanceCameraSettings().getSSLMode() != null) {
			if (firstSurvCamera.getSurveillanceCameraSettings().getSSLMode().equals(SSLMode.VERIFY_CERT)) {
				sslCombo.select(1);
			} else if (firstSurvCamera.getSurveillanceCameraSettings().getSSLMode().
					equals(SSLMode.VERIFY_CERT_HOSTNAME)) {
				sslCombo.select(2);
			}
		}
		// The verification mode can only be chosen while SSL is checked.
		sslCombo.setEnabled(useSSLButton.getSelection());
		
		// Toggling SSL replaces whatever port was typed with 443 when turned on or 80 when turned
		// off.
		useSSLButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				boolean isSelected = useSSLButton.getSelection();
				sslCombo.setEnabled(isSelected);
				if (isSelected) {
					portText.setText(String.valueOf(SSL_PORT));
				} else {
					portText.setText(String.valueOf(PORT));
				}
			}
		});
		// hide the ssl combo box for the NB 5
		useSSLButton.setVisible(isSSLSupported() && !isNB5Selected());
		sslCombo.setVisible(isSSLSupported() && !isNB5Selected());
    }
    
    /**
     * True when the selection has cameras on both public and private devices; validateFields then
     * disables the server, port and SSL fields, and an apply keeps each camera's own values for
     * them.
     */
    private boolean isMixed() {
    	return !mappedDevices.first.isEmpty() && !mappedDevices.second.isEmpty();
    }
    
    /**
     * Licenses already held by the selected cameras are added to the free count. Example: 5
     * cameras, 2 already licensed, 2 free gives 5 > 4, so the error is shown and OK/Apply is
     * disabled; with 3 free, 5 > 5 is false and they are enabled. An empty selection disables
     * OK/Apply without an error, and turning licensing off always clears the error and enables
     * them.
     */
    public void checkLicenses(boolean enable) {
		if (enable) {
			int availableLicenses = surveillanceService.getNumberOfAvailableLicenses();
			int numberOfCameras = survCameras.size();
			int usedLicenses = 0;
			for (SurveillanceCamera survCam : survCameras) {
				if (survCam.getSurveillanceCameraSettings().isLicensed()) {
					usedLicenses++;
				}
			}
			if (numberOfCameras > availableLicenses + usedLicenses) {
				parentDialog.setErrorMessage(Messages.notEnoughLicenses);
				parentDialog.enableOkApply(false);
			} else if (numberOfCameras == 0) {
				parentDialog.setErrorMessage(null);
				parentDialog.enableOkApply(false);
			} else {
				parentDialog.setErrorMessage(null);
				parentDialog.enableOkApply(true);
			}
		} else {
			parentDialog.setErrorMessage(null);
			parentDialog.enableOkApply(true);
		}
    }
    
    /**
     * Checks if the message about clip retrieval should be displayed.
     */
    protected void checkPostMode() {
    	// Needs postModeButtons to exist, so it is only called after createActivationSettingsGroup
    	// has run.
    	boolean isLicensed = isCameraLicensedButton.getSelection();
    	if (isLicensed) {
    		// Index 3 is the button labelled with the disabled post mode; the warning appears only
    		// while the camera is licensed and that button is selected.
    		boolean warn = postModeButtons[3].getSelection();
        	if (warn) {
    			parentDialog.setMessage(Messages.noClipsWarning, IMessageProvider.WARNING);
    		} else {
    			parentDialog.setMessage(normalMessage, IMessageProvider.NONE);
    		}
    	} else {
    		parentDialog.setMessage(normalMessage, IMessageProvider.NONE);
    	}
    }
    
    /**
     * Sets the disabled states of the Surveillance Settings. 
     * @param licensed the licensed state of the camera.
     */
    private void setSelections(final boolean licensed) {
    	// Enable/disable a bunch of stuff
    	if (postModeButtons != null) {
    		// Enables or disables the radio buttons by the licensed state only; validateFields
    		// later turns them off again when any REST camera is selected.
    		for (int i = 0; i < postModeButtons.length; i++) {
                postModeButtons[i].setEnabled(licensed);
            }
    	}
    	if (eventRetrySpinner != null) {
    		eventRetrySpinner.setEnabled(licensed);
    	}
    	if (modeCombo != null) {
    		modeCombo.setEnabled(licensed);
    	}
    	if (rateComboViewer != null) {
    		rateComboViewer.getCombo().setEnabled(licensed);
    	}
    	if (rateSpinner != null) {
    		rateSpinner.setEnabled(licensed);
    	}
    	if (eventDurationSpinner != null) {
    		eventDurationSpinner.setEnabled(licensed);
    	}
    	if (advSchedulingButton != null) {
    		advSchedulingButton.getButton().setEnabled(licensed);
    	}
    	if (thumbnailSpinner != null) {
    		thumbnailSpinner.setEnabled(licensed);
    	}
    	if (includeAudioButton != null) {
    		includeAudioButton.setEnabled(licensed);
    	}
    	if (generateDigitalSignatureButton != null) {
    		generateDigitalSignatureButton.setEnabled(licensed);
    	}
    	if (localRecord != null) {
    		localRecord.setEnabled(licensed);
    	}
    	if (isxcServerText != null) {
    		isxcServerText.setEnabled(licensed);
    	}
    	if (portText != null) {
    		portText.setEnabled(licensed);
    	}
    	if (useSSLButton != null) {
    		useSSLButton.setEnabled(licensed);
    	}
    	if (sslCombo != null) {
    		// The verification combo also needs the SSL box to be checked, matching the SSL check
    		// box listener.
    		sslCombo.setEnabled(useSSLButton.getSelection() && licensed);
    	}
    }

    /**
     * Creates the Surveillance Settings group with all the GUI objects in it.
     */
    private void createActivationSettingsGroup(final Composite dialogArea) {
        // Assigns the field, unlike the general group, so this group can be reached after
        // creation.
        cameraCaptureSettingsGroup = new Group(dialogArea, SWT.NONE);
        GridLayout gl = new GridLayout(1, false);
        gl.marginHeight = 0;
		cameraCaptureSettingsGroup.setLayout(gl);
		cameraCaptureSettingsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        cameraCaptureSettingsGroup.setText(Messages.surveillanceActivationGroup);
        
        final Composite captureSettingsArea = new Composite(
                cameraCaptureSettingsGroup, SWT.NONE);
        captureSettingsArea.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, true));
        captureSettingsArea.setLayout(new GridLayout(2, false));
        
        // Post Mode settings

        // Make a Post Mode composite with a nested grid layout
        final Composite postModeSettingsComposite = new Composite(captureSettingsArea,
                SWT.NONE);
        GridData gridData = new GridData(SWT.LEFT, SWT.FILL, true, false);
        gridData.horizontalSpan = 2;
        postModeSettingsComposite.setLayoutData(gridData);
        GridLayout gl2 = new GridLayout(2, false);
		postModeSettingsComposite.setLayout(gl2);
        
        // Make the Post Mode label
        final Label postModeLabel = new Label(postModeSettingsComposite,
        		SWT.READ_ONLY);
		// The label spans four rows so it sits beside the four post mode radio buttons.
		postModeLabel.setLayoutData(new GridData(SWT.END, SWT.TOP, false, false, 1, 4));
        postModeLabel.setText(Messages.surveillancePostMode);

        // Make the post mode buttons
        makePostModeButtons(postModeSettingsComposite);
        
        // Event retry spinner
        final Label eventRetryLabel = new Label(captureSettingsArea, SWT.READ_ONLY);
		eventRetryLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER,
		        false, false));
        eventRetryLabel.setText(Messages.surveillanceEventSendRetry);

        eventRetrySpinner = new Spinner(captureSettingsArea, SWT.BORDER);
        eventRetrySpinner.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
                false, false));
        // Value from the first camera; range 5 to 60 with step 1 and page 5.
        eventRetrySpinner.setValues(firstSurvCamera.getSurveillanceCameraSettings().getErrorRetry(), 
        		5, 60, 0, 1, 5);

        // end retry spinner
		// Capture settings

        // Capture resolution
        final Label modeLabel = new Label(captureSettingsArea, SWT.READ_ONLY);
		modeLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        modeLabel.setText(Messages.cameraResolution);

        modeCombo = new Combo(captureSettingsArea, SWT.READ_ONLY | SWT.DROP_DOWN);
        modeCombo.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        // Lists the first camera's mode labels and selects the entry equal to its stored mode.
        for (int i = 0; i < firstSurvCamera.getCapabilities().getModes().length; i++) {
        	modeCombo.add(firstSurvCamera.getCapabilities().getModes()[i].getLabel());
        	if ((firstSurvCamera.getSurveillanceCameraSettings().getMode() != null) && 
        			(firstSurvCamera.getSurveillanceCameraSettings().getMode().
        	            equals(firstSurvCamera.getCapabilities().getModes()[i]))) {
        		modeCombo.select(i);
        	}
        }
        // Falls back to the first mode when the stored mode is null or not in the list.
        if (modeCombo.getSelectionIndex() == -1) {
        	modeCombo.select(0);
        }
        // Looks up the rates for the newly chosen mode index through the first camera's
        // capabilities; the previous rate stays selected when it is in the new list, otherwise
        // resetRatesCombo picks the last rate, and the parent is laid out again to fit the new
        // labels.
        modeCombo.addSelectionListener(new SelectionAdapter() {
        	@Override
        	public void widgetSelected(final SelectionEvent e) {
        		// rates can change because of different resolutions
        		rates = firstSurvCamera.getCapabilities().getSurveillanceRates(
        				firstSurvCamera.getCapabilities().getModes()[modeCombo.getSelectionIndex()]);
        		if (rateComboViewer != null) {
        			resetRatesCombo((StructuredSelection) rateComboViewer.getSelection());
        			rateComboViewer.getCombo().getParent().layout();
        		}
        	}
        });

        // Capture rate label
        final Label maxRateLabel = new Label(captureSettingsArea, SWT.READ_ONLY);
		maxRateLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        maxRateLabel.setText(Messages.surveillanceImageCaptureRate);

        // Capture rate composite. 
        rateComposite = new Composite(captureSettingsArea, SWT.NONE);
        rateLayout = new StackLayout();
        rateLayout.marginHeight = 0;
        rateLayout.marginWidth = 0;
        rateComposite.setLayout(rateLayout);
        rateComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        
        // Rate combo
    	if (rates.length > 0) {
    		rateComboViewer = new ComboViewer(rateComposite, SWT.READ_ONLY | SWT.DROP_DOWN);
    		rateComboViewer.getCombo().setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

    		// Set the Content Provider
    		rateComboViewer.setContentProvider(new ArrayContentProvider());

    		// Set the Label Provider (to display the formatted rate).
    		rateComboViewer.setLabelProvider(new LabelProvider() {
    			@Override
    			public String getText(final Object obj) {
    				// Each CameraRate is shown through formatCameraRate instead of its toString.
    				return formatCameraRate((CameraRate) obj);
    			}
    		});

    		// Set the initial list of rates.
    		rateComboViewer.setInput(rates);

    		// A null selection makes resetRatesCombo select the rate matching the camera's stored
    		// interval.
    		resetRatesCombo(null);
    	}
        
    	// The Capture rate spinner and fps label for the NB 750
    	rateSpinnerComposite = new Composite(rateComposite, SWT.NONE);
    	rateSpinnerComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    	GridLayout rslayout = new GridLayout(2, false);
    	rslayout.marginWidth = 0;
		rslayout.marginHeight = 0;
		rateSpinnerComposite.setLayout(rslayout);
    	// When the first camera has no such settings, the spinner keeps its SWT defaults.
    	Nb750FrameRateSettings frSettings = firstSurvCamera.getSurveillanceCameraSettings().
    			getNb750FrameRateSettings();
    	rateSpinner = new Spinner(rateSpinnerComposite, SWT.BORDER);
    	rateSpinner.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    	// Current, minimum and maximum frame rate come from the camera's own settings; step 1 and
    	// page 10.
    	if (frSettings != null) {
    		rateSpinner.setValues(frSettings.getRate(), frSettings.getMin(), 
    				frSettings.getMax(), 0, 1, 10);
    	}
    	Label fpsLabel = new Label(rateSpinnerComposite, SWT.READ_ONLY);
    	fpsLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
    	fpsLabel.setText(Messages.framesPerSecond);
    	
    	// StackLayout shows only topControl. A selection made up only of REST cameras gets the
    	// frames-per-second spinner; all other selections get the rate combo, if there is one.
    	rateLayout.topControl = areAllNB5() ? rateSpinnerComposite
    			: (rateComboViewer == null ? null : rateComboViewer.getControl());
        
        // Event Duration trigger spinner
        // Each camera can have a capture limit, this is the event duration
        final Label eventDurationLabel = new Label(captureSettingsArea, SWT.READ_ONLY);
		eventDurationLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER,
		        false, false));
		eventDurationLabel.setText(Messages.surveillanceEventDurationTrigger);

        eventDurationSpinner = new Spinner(captureSettingsArea, SWT.BORDER);
        eventDurationSpinner.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
                false, false));
        // Stored in milliseconds and shown in whole seconds: 3000 becomes 3 and 2500 truncates to
        // 2. Range 0 to 10; setSettingsToCamera multiplies the value back by 1000.
        eventDurationSpinner.setValues(firstSurvCamera.getSurveillanceCameraSettings().getMinimumEventDuration() / 1000, 
        		0, 10, 0, 1, 1);

        // end spinner
        
    	// The advanced scheduling button
		this.advSchedulingButton = new AdvSchedulingButton(captureSettingsArea, 
		        Messages.advancedSchedulingTitle);
		GridData gd = new GridData(SWT.CENTER, SWT.CENTER, true, false);
    	gd.horizontalSpan = 2;
		advSchedulingButton.getButton().setLayoutData(gd);
		advSchedulingButton.getButton().setText(Messages.advancedScheduling);
		// Starts from the first camera's schedule; setSettingsToCamera reads it back only while
		// the button is enabled.
		advSchedulingButton.setSchedule(firstSurvCamera.getSurveillanceCameraSettings().getSchedule());
    }
    
    /**
     * Refills the mode labels from the current first camera after a selection change and selects
     * the entry equal to its stored mode, if any.
     */
    private void resetModeCombo() {
    	modeCombo.removeAll();
    	
    	for (int i = 0; i < firstSurvCamera.getCapabilities().getModes().length; i++) {
    		modeCombo.add(firstSurvCamera.getCapabilities().getModes()[i].getLabel());
    		if ((firstSurvCamera.getSurveillanceCameraSettings().getMode() != null) && 
    				(firstSurvCamera.getSurveillanceCameraSettings().getMode().
    	            equals(firstSurvCamera.getCapabilities().getModes()[i]))) {
    			modeCombo.select(i);
    		}
    	}
    }
    
    /**
     * Needs rateComboViewer and a non-empty rates array. A previous selection is kept when equal
     * to one of the new rates, otherwise the last rate is selected, so with rates of 1s, 2s and 5s
     * and a previous 10s, 5s is picked. Without one, the rate whose interval equals the first
     * camera's stored rate is selected, falling back to the first rate.
     */
    private void resetRatesCombo(StructuredSelection previousSelection) {
    	rateComboViewer.setInput(rates);

		for (int i = 0; i < rates.length; i++) {
			if ((previousSelection != null) && (!previousSelection.isEmpty())) {
				if (previousSelection.getFirstElement().equals(rates[i])) {
					rateComboViewer.setSelection(previousSelection);
				}
			} else {
				if (firstSurvCamera.getSurveillanceCameraSettings().getRate().getInterval() == rates[i].getInterval()) {
					rateComboViewer.setSelection(new StructuredSelection(rates[i]));
				}
			}
		}
		if ((rateComboViewer.getSelection() == null) || 
				(rateComboViewer.getSelection().isEmpty())) {
			if ((previousSelection != null) && (!previousSelection.isEmpty())) {
				rateComboViewer.setSelection(new StructuredSelection(rates[rates.length - 1]));
			} else {
				rateComboViewer.setSelection(new StructuredSelection(rates[0]));
			}
		}
    }

    /** 
     * Used to make and layout the Surveillance Post Mode radio buttons. 
     * @param parent the Composite to add to.
     */
    private void makePostModeButtons(final Composite parent) {
        // Label order must match the order of the SurveillancePostMode constants, because indexes
        // link buttons to modes here and in setSettingsToCamera.
        String[] strings = new String[] {Messages.surveillanceMotion, Messages.surveillanceAlerts, Messages.surveillanceMotionAlerts, Messages.surveillanceDisabled};
        
        for (int i = 0; i < postModeButtons.length; i++) {
            postModeButtons[i] = new Button(parent, SWT.RADIO);
            postModeButtons[i].setText(strings[i]);
            postModeButtons[i].setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
            postModeButtons[i].addSelectionListener(new SelectionAdapter() {
            	@Override
            	public void widgetSelected(SelectionEvent e) {
					// Any radio change can toggle the warning tied to the last button.
					checkPostMode();
            	}
            });
        }
        // The buttons are in the order of the post mode values
        SurveillancePostMode[] values = SurveillancePostMode.values();
        for (int i = 0; i < SurveillancePostMode.values().length; i++) {
        	if (values[i].equals(firstSurvCamera.getSurveillanceCameraSettings().getPostMode())) {
                postModeButtons[i].setSelection(true);
        	}
        }
    }
    
    /**
     * Unchecking the license asks for confirmation once per panel; if it is declined nothing is
     * applied now, but a later call applies without asking again. Every path returns false.
     */
    public boolean performOk() {
    	if (!isCameraLicensedButton.getSelection() && !displayedUnlicenseMessage) {
    		displayedUnlicenseMessage = true;
    		Shell shell = getShell();
        	boolean result = WidgetUtils.openConfirmWarning(shell,
        	        Messages.unlicenseWarningTitle,
        			Messages.unlicenseWarningMessage);
        	if (result) {
        		applyData();
        	} 
    	} else {
    		applyData();
    	}
    	return false;
    }
    
    /**
     * Cameras whose device is in neither set receive no new settings, but their device is still
     * scanned. Each group is applied separately, each in its own progress dialog, before one
     * scanDevices call covers every device.
     */
    private void applyData() {
    	if (!survCameras.isEmpty()) {
    		//get the possibly many surveillance cameras
			Collection<SurveillanceCamera> publicCams = new ArrayList<SurveillanceCamera>();
			Collection<SurveillanceCamera> privateCams = new ArrayList<SurveillanceCamera>();
			Collection<Device> publicDevices = mappedDevices.first;
			Collection<Device> privateDevices = mappedDevices.second;
			List<String> deviceIds = new ArrayList<String>();
			Device device; 
			
			for (SurveillanceCamera camera : survCameras) {
				SurveillanceDevice sDevice = camera.getSurveillanceDevice();
				// Same device rule as the constructor, so the lookups in the public and private
				// sets match.
				device = sDevice instanceof SurveillanceRestDevice ? sDevice.getPod() : sDevice.getBot();
				if (publicDevices.contains(device)) {
					publicCams.add(camera);
				} else if (privateDevices.contains(device)) {
					privateCams.add(camera);
				}
				deviceIds.add(device.getId());
			}
			if (!publicCams.isEmpty()) {
				setSettingsToCamera(publicCams);
			} 
			if (!privateCams.isEmpty()) {
				setSettingsToCamera(privateCams);
			}
			deviceService.scanDevices(deviceIds);
    	}
    }
    
    /**
     * set the devices that all have like attributes 
     * @param cameras
     */
    private void setSettingsToCamera(Collection<SurveillanceCamera> cameras) {
    	// Runs with fork set to false, so the runnable executes in the UI thread and can read the
    	// widgets directly; the second flag lets the user cancel.
    	ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault().getActiveShell());
		try {
			dialog.run(false, true, new IRunnableWithProgress() {
				
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask(Messages.configuringSurveillanceCameras, IProgressMonitor.UNKNOWN);
					Collection<Pair<SurveillanceCamera, SurveillanceCameraSettings>> camerasAndSettings = 
							new ArrayList<Pair<SurveillanceCamera, SurveillanceCameraSettings>>();
					for (SurveillanceCamera camera : cameras) {
						SurveillanceCameraSettings settings = camera.getSurveillanceCameraSettings();
						// License state and retry interval are written for every camera, whatever
						// the enablement.
						settings.setLicensed(isCameraLicensedButton.getSelection());
						settings.setErrorRetry(eventRetrySpinner.getSelection());
						if (modeCombo.getEnabled()) {
							// The combo index is applied to each camera's own modes array; the
							// combo is enabled only when areAllModesTheSame holds, so the index
							// names the same mode for every camera.
							settings.setMode(camera.getCapabilities().getModes()[modeCombo.getSelectionIndex()]);
						}
						// A SurveillanceRestCamera never takes a combo rate; it takes the spinner
						// rate in the next step instead.
						if (rateComboViewer != null && rateComboViewer.getCombo().getEnabled()
								&& (rates.length > 0) && !(camera instanceof SurveillanceRestCamera)) {
							settings.setRate(
									(CameraRate) ((StructuredSelection) rateComboViewer.getSelection()).getFirstElement());
						}
						if (rateSpinner.isEnabled() && camera instanceof SurveillanceRestCamera
								&& settings.getNb750FrameRateSettings() != null) {
							settings.getNb750FrameRateSettings().setRate(rateSpinner.getSelection());	
						}
						if ((advSchedulingButton != null) && advSchedulingButton.getButton().getEnabled()) { 
							settings.setSchedule(advSchedulingButton.getSchedule());
						}
						// Seconds to milliseconds, so 30 becomes 30000.
						settings.setIdleTimeout(thumbnailSpinner.getSelection() * 1000);
						// The last selected radio decides the mode, and null is stored when none
						// is selected; an unlicensed camera always gets DISABLED.
						if (isCameraLicensedButton.getSelection()) {
							SurveillancePostMode postMode = null;
				            SurveillancePostMode[] values = SurveillancePostMode.values();
				            for (int i = 0; i < postModeButtons.length; i++) {
				                Button button = postModeButtons[i];
				                if (button.getSelection()) {
				                    postMode = values[i];
				                }
				            }
							settings.setPostMode(postMode);
						} else {
							settings.setPostMode(SurveillancePostMode.DISABLED);
						}
						if ((includeAudioButton != null) && (includeAudioButton.isEnabled())) {
							settings.setAudio(includeAudioButton.getSelection());
						}
						
						// When a field is disabled, as for a mixed or REST selection, the camera's
						// own hostname and port are kept.
						if (isxcServerText != null && isxcServerText.getEnabled()) {
							settings.setHostname(isxcServerText.getText().trim());
						} else {
							settings.setHostname(camera.getSurveillanceCameraSettings().getHostname());
						}
						if (portText != null && portText.getEnabled()) {
							// An empty or non-numeric port makes parseInt throw. That ends this
							// group's run before setCameraSettings is called, and the exception is
							// caught below, where its cause is shown as the dialog's error message.
							settings.setPort(Integer.parseInt(portText.getText()));
						} else {
							settings.setPort(camera.getSurveillanceCameraSettings().getPort());
						}
						// When the SSL controls are disabled, the camera's own SSL values are
						// written back only if every camera supports SSL; otherwise the SSL
						// settings are left as they are.
						if (useSSLButton != null && useSSLButton.getEnabled()) {
							settings.setSSL(useSSLButton.getSelection());
							settings.setSSLMode(SSLMode.getInstance(sslCombo.getSelectionIndex()));
						} else if (isSSLSupported()) {
							settings.setSSL(camera.getSurveillanceCameraSettings().isSSL());
							settings.setSSLMode(camera.getSurveillanceCameraSettings().getSSLMode());
						}
						if ((generateDigitalSignatureButton != null) && 
								(generateDigitalSignatureButton.isEnabled())) {
							settings.setSignPictures(generateDigitalSignatureButton.getSelection());
						}
						
						if ((localRecord != null) && 
								(localRecord.isEnabled())) {
							settings.setLocalRecord(localRecord.getSelection());
						}
						if (eventDurationSpinner != null && eventDurationSpinner.getEnabled()) {
							settings.setMinimumEventDuration(eventDurationSpinner.getSelection() * 1000);
						}
						// Adds every camera of this group to configuredCameraList, skipping those
						// already there, so repeating the loop for later cameras adds nothing new.
						List<SurveillanceDevice> surveillanceDevices = new ArrayList<SurveillanceDevice>();
						for (SurveillanceCamera cc : cameras) {
							surveillanceDevices.add(cc.getSurveillanceDevice());
							if (configuredCameraList != null && !configuredCameraList.contains(cc)) {
								configuredCameraList.add(cc);
							}
						}
						camerasAndSettings.add(new Pair<SurveillanceCamera, SurveillanceCameraSettings>(camera, settings));
					}
					// The whole group is sent in one call, then the full configured list,
					// including cameras from earlier applies, is passed on.
					surveillanceService.setCameraSettings(camerasAndSettings);
					surveillanceService.updateSurveillanceCameras(configuredCameraList);
				}
			});
		} catch (Exception e1) {
			// run wraps a failure of the runnable in InvocationTargetException, so its cause is
			// shown; an exception without a cause is shown itself.
			Throwable cause = e1.getCause() != null ? e1.getCause() : e1;
			parentDialog.setErrorMessage(cause.toString());
		}
    }

    private String formatCameraRate(CameraRate rate) {
        String cameraRateString = "";

        // Intervals are in milliseconds: 5000 passes 5 to the first message, and 500 passes 1000 /
        // 500 = 2 to the second. Integer division truncates, so 2500 passes 2.
        if (rate.getInterval() > 1000) {
            // frame per second
            cameraRateString = MessageFormat.format(
                    Messages.cameraFramePerSec, rate.getInterval() / 1000);
        } else {
            // second per frame
            cameraRateString = MessageFormat.format(
                    Messages.cameraSecPerFrame, 1000 / rate.getInterval());
        }
        return cameraRateString;
    }
    
    /**
     * Checks to see if any Surveillance node is licensed.
     * @return true if a camera is licensed, false otherwise.
     */
    public boolean areAnyCamerasLicensed() {
    	// True as soon as one camera is licensed; an empty selection gives false.
    	for (SurveillanceCamera survCamera : survCameras) {
    		if (survCamera.getSurveillanceCameraSettings().isLicensed()) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Checks to see if all Surveillance nodes have an audio.
     * @return true if an audio, false otherwise.
     */
    private boolean areAllCamerasAudioCapable() {
    	// An empty selection counts as audio capable.
    	for (SurveillanceCamera survCamera : survCameras) {
    		if (!survCamera.getCapabilities().isAudio()) {
    			return false;
    		}
    	}
    	return true;
    }
    
    /**
     * Checks to see if all Surveillance nodes support signing and none is a Pelco camera.
     * @return true if signing is possible, false otherwise.
     */
    private boolean areAllCamerasSigningCapable() {
    	// Any camera lacking signing support or matching isPelco turns the option off for the
    	// whole selection.
    	for (SurveillanceCamera survCamera : survCameras) {
    		if (!survCamera.getCapabilities().getSurveillanceCapabilities().isSigningSupported() ||
    				(isPelco(survCamera))) {
    			return false;
    		}
    	}
    	return true;
    }
    
    /**
     * Determines if this camera is a Pelco camera. Used for checking that the 
     * camera signing can be allowed.
     * @param camera
     * @return true if the camera is a Pelco camera
     */
    private boolean isPelco(SurveillanceCamera camera) {
    	// Joins the pod's fullmodel product value, the pod model and the camera label, then
    	// matches either constant anywhere in that text; the pod is used for every device type.
    	Pod pod = camera.getSurveillanceDevice().getPod();
    	String cameraIDs = pod.getProductData().getValue("fullmodel") + pod.getModel() + camera.getLabel();
       	boolean isPelco = cameraIDs.contains(PELCO_LABEL) || cameraIDs.contains(PELCO_SPECTRA_MODEL);
       	return isPelco;
    }
    
    /**
     * Checks to see if all Surveillance nodes support local recording.
     * @return true if local recording is supported, false otherwise.
     */
    private boolean isLocalRecordSupported() {
    	for (SurveillanceCamera survCamera : survCameras) {
    		if (!survCamera.getCapabilities().getSurveillanceCapabilities().isLocalRecordSupported()) {
    			return false;
    		}
    	}
    	return true;
    }
    
    /**
     * Checks to see if all cameras support SSL.
     * @return true if ssl is supported, false otherwise.
     */
    private boolean isSSLSupported() {
    	for (SurveillanceCamera survCamera : survCameras) {
    		if (!survCamera.getCapabilities().isSSL()) {
    			return false;
    		}
    	}
    	return true;
    }
    
    /**
     * check to see that every camera has the same modes.
     * @return
     */
    private boolean areAllModesTheSame() {
    	// Compares every pair with Arrays.equals, so modes must match element by element and in
    	// the same order; n cameras cost n times n comparisons, and an empty selection counts as
    	// the same.
    	for (SurveillanceCamera survCamera : survCameras) {
    		CameraMode[] modes = survCamera.getCapabilities().getModes();
    		for (SurveillanceCamera otherCamera : survCameras) {
    			CameraMode[] otherModes = otherCamera.getCapabilities().getModes();
    			if (!Arrays.equals(modes, otherModes)) {
    				return false;
    			}
    		}
    	}
    	return true;
    }
    
    /**
     * check to see that every camera has the same frame rates.
     * @return
     */
    private boolean areAllRatesTheSame() {
    	for (SurveillanceCamera survCamera : survCameras) {
    		// Rates are compared for the mode at the combo's current index; a camera with fewer
    		// modes than that index counts as different.
    		if (survCamera.getCapabilities().getModes().length <= modeCombo.getSelectionIndex()) {
    			return false;
    		}
    		CameraRate[] rates = survCamera.getCapabilities().getSurveillanceRates(
    				survCamera.getCapabilities().getModes()[modeCombo.getSelectionIndex()]);
    		for (SurveillanceCamera otherCamera : survCameras) {
    			CameraRate[] otherRates = otherCamera.getCapabilities().getSurveillanceRates(
    					otherCamera.getCapabilities().getModes()[modeCombo.getSelectionIndex()]);
    			if (!Arrays.equals(rates, otherRates)) {
    				return false;
    			}
    		}
    	}
    	return true;
    }
    
    /**
     * True when every camera is a SurveillanceRestCamera, also for an empty selection; the rate
     * spinner is shown and enabled only in that case.
     */
    private boolean areAllNB5() {
    	for (SurveillanceCamera camera : survCameras) {
    		if (!(camera instanceof SurveillanceRestCamera)) {
    			return false;
    		}
    	}
    	return true;
    }
    
    /**
     * True when at least one camera is a SurveillanceRestCamera; this hides the SSL controls and
     * disables server, port and the post mode controls.
     */
    private boolean isNB5Selected() {
    	for (SurveillanceCamera camera : survCameras) {
    		if (camera instanceof SurveillanceRestCamera) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Method called when a different set of cameras are chosen.
     * @param surveillanceCameras
     */
    public void setCameraList(Collection<SurveillanceCamera> surveillanceCameras) {
    	// Repeats the constructor's device mapping so that isMixed and applyData see the new
    	// selection. The widgets are not rebuilt: validateFields refreshes their values and
    	// enablement, then checkLicenses re-evaluates OK/Apply.
    	survCameras = surveillanceCameras;
    	 
    	Collection<Device> devicesFromCameras = new ArrayList<Device>();
        for (SurveillanceCamera camera : survCameras) {
        	SurveillanceDevice sDevice = camera.getSurveillanceDevice();
        	Device device = sDevice instanceof SurveillanceRestDevice ? sDevice.getPod() : sDevice.getBot();
        	devicesFromCameras.add(device);
        }

        INetworkSettingsService networkService = 
      		  (INetworkSettingsService) PlatformUI.getWorkbench().
      		  getService(INetworkSettingsService.class);
      mappedDevices = DeviceHelper.getPublicPrivateDevices(networkService, 
      		devicesFromCameras);
        
        // use the first camera in the collection as the May Apply object
    	if (!survCameras.isEmpty()) {
    		// An empty list keeps the previous first camera, and validateFields then changes
    		// nothing.
    		for (SurveillanceCamera surveillanceCamera : survCameras) {
    			firstSurvCamera = surveillanceCamera;
    			break;
    		}
    	}
    	validateFields(surveillanceCameras);
    	checkLicenses(isCameraLicensedButton.getSelection());
    }
    
    /**
     * validate the selections for the various fields and whether or not they
     * should be enabled.
     * @param surveillanceCameras
     */
    private void validateFields(Collection<SurveillanceCamera> surveillanceCameras) {
    	// A null or empty collection leaves every control as it is.
    	if ((surveillanceCameras != null) && surveillanceCameras.iterator().hasNext()) {
    		boolean isLicensed = isCameraLicensedButton.getSelection();
        	firstSurvCamera = surveillanceCameras.iterator().next();
        	// modeCombo's state is set first because the rate combo's enablement reads it.
        	modeCombo.setEnabled(areAllModesTheSame() && isLicensed);
        	if (rateComboViewer != null) {
        		rateLayout.topControl = areAllNB5() ? rateSpinnerComposite : rateComboViewer.getControl();
        		rateComposite.layout();
        		rateComboViewer.getCombo().setEnabled(modeCombo.getEnabled() &&
        				areAllRatesTheSame() && isLicensed);
        		// The mode combo is refilled before the rates are computed, since the lookup uses
        		// its selection index.
        		resetModeCombo();
        		rates = firstSurvCamera.getCapabilities().getSurveillanceRates(
        				firstSurvCamera.getCapabilities().getModes()[modeCombo.getSelectionIndex()]);
        		// Passing the stored rate keeps it selected when it is in the new list; otherwise
        		// resetRatesCombo picks the last rate.
        		resetRatesCombo(new StructuredSelection(
        				firstSurvCamera.getSurveillanceCameraSettings().getRate()));
        	}
        	if (rateSpinner != null) {
        		rateLayout.topControl = areAllNB5() ? rateSpinnerComposite
        				: (rateComboViewer == null ? null : rateComboViewer.getControl());
        		rateComposite.layout();
	        	// Only an all-REST selection can edit the frame rate, and only while licensed.
	        	rateSpinner.setEnabled(areAllNB5() && isLicensed);
	        	if (firstSurvCamera.getSurveillanceCameraSettings().getNb750FrameRateSettings()
	        			!= null)
	        	rateSpinner.setSelection(firstSurvCamera.getSurveillanceCameraSettings()
	        			.getNb750FrameRateSettings().getRate());
        	}
        	if (includeAudioButton != null) {
        		includeAudioButton.setEnabled(areAllCamerasAudioCapable() && isLicensed);
        		includeAudioButton.setSelection(
        				firstSurvCamera.getSurveillanceCameraSettings().isAudio());
        	}
        	
        	if (generateDigitalSignatureButton != null) {
        		generateDigitalSignatureButton.setEnabled(areAllCamerasSigningCapable() && isLicensed);
        		generateDigitalSignatureButton.setSelection(
        				firstSurvCamera.getSurveillanceCameraSettings().isSignPictures());
        	}
        	
        	if (localRecord != null) {
        		localRecord.setEnabled(isLocalRecordSupported() && isLicensed);
        		localRecord.setSelection(
        				firstSurvCamera.getSurveillanceCameraSettings().isLocalRecord());
        	}
        	
        	isxcServerText.setText(getIsxcServerText());
			// Server and port are editable only for a licensed selection that is not mixed and has
			// no REST camera.
			isxcServerText.setEnabled(!isMixed() && isLicensed && !isNB5Selected());
			portText.setText(getIsxcPortText());
			portText.setEnabled(!isMixed() && isLicensed && !isNB5Selected());
			useSSLButton.setVisible(isSSLSupported() && !isNB5Selected());
			sslCombo.setVisible(isSSLSupported() && !isNB5Selected());
			// Without full SSL support the SSL controls keep their last state and stay hidden.
			if (isSSLSupported()) {
				useSSLButton.setEnabled(!isMixed() && isLicensed);
				useSSLButton.setSelection(
						firstSurvCamera.getSurveillanceCameraSettings().isSSL());
				sslCombo.setEnabled(useSSLButton.getSelection() && 
						isLicensed);
			}
			//disable a lot of postmode things if applicable
			if (isNB5Selected()) {
				for (Button postModeButton : postModeButtons) {
					postModeButton.setEnabled(false);
				}
				eventDurationSpinner.setEnabled(false);
				eventRetrySpinner.setEnabled(false);
			}
    	}
    }
    
    /**
     * Returns the first non-null hostname in iteration order, or an empty string when no camera
     * has one.
     */
    private String getIsxcServerText() {
    	String serverText = "";
    	for (SurveillanceCamera camera: survCameras) {
			if (camera.getSurveillanceCameraSettings().getHostname() != null) {
				serverText = camera.getSurveillanceCameraSettings().getHostname();
				break;
			}
		}
    	return serverText;
    }
    
    /**
     * Returns the first non-zero port in iteration order as text, or an empty string when every
     * camera's port is 0.
     */
    private String getIsxcPortText() {
    	String portText = "";
    	for (SurveillanceCamera camera: survCameras) {
			if (camera.getSurveillanceCameraSettings().getPort() != 0) {
				portText = Integer.toString(camera.getSurveillanceCameraSettings().getPort());
				break;
			}
		}
    	return portText;
    }
}
