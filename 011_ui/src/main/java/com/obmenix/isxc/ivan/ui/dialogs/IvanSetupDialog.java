/*
 * Shows a remote service's registration state, connection state and last communication time, plus
 * a registration message area and an error message area that can each carry a link, and a button
 * that turns the service off. createDialogArea builds the widgets and starts a java.util.Timer
 * that runs CommStatusTimer on a background thread at once and then every 15 seconds. Each run
 * copies fresh values from IIvanService into shared fields, and updateView posts a Runnable to the
 * SWT display thread that reads those fields and rewrites the widgets. close cancels the timer and
 * sets stopTimerUpdates, so runs and updates that are already queued do nothing. The disable
 * button goes through unregister, which writes the data back with the service disabled and, if the
 * service accepts it, reloads and redraws.
 */
package com.obmenix.isxc.ivan.ui.dialogs;

import com.obmenix.isxc.ivan.ui.Messages;
import com.obmenix.isxc.ivan.ui.model.IIvanService;
import com.obmenix.isxc.ivan.ui.propertytesters.IvanServerSettingListener;
import com.obmenix.isxc.settings.model.server.ICentralServerService;
import com.obmenix.isxc.settings.model.timesettings.TimeZoneConfig;
import com.obmenix.varlib.model.ivan.IvanCommStatus;
import com.obmenix.varlib.model.ivan.IvanRegistrationData;
import com.obmenix.varlib.model.ivan.IvanRegistrationStatus;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog showing the ivan registration and connection status.
 */
public class IvanSetupDialog extends TitleAreaDialog {

    /**
     * The interval for refreshing the registration status while the dialog is open.
     */
    private static final long COMM_STATUS_REFRESH_INTERVAL = 15_000;

    /**
     * Also serves as the disposal probe in updateView: if this widget is gone, the whole queued
     * update is skipped.
     */
    private Text registrationStatus;
    private Text lastConnectionTime;

    /**
     * Written by both the timer thread and the UI thread. After any refresh it is never null,
     * because a null from the service is swapped for a default instance.
     */
    private IvanRegistrationData ivanRegistrationData;
    private boolean ivanEnabled = true;
    /**
     * Stays null until the first refresh. While the service is enabled, updateView shows a null
     * status as "enabled but not working".
     */
    private IvanRegistrationStatus ivanRegistrationStatus = null;
    /**
     * Zero means no time is known. updateView then shows "not enabled" or "unknown" instead of a
     * formatted date.
     */
    private long lastCommunicationTime = 0L;
    /**
     * Used only inside the updateView runnable on the display thread. Each update replaces its
     * calendar so that formatting follows the configured locale and zone.
     */
    private final DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
    private Timer commStatusTimer;
    /**
     * Set by close and read by both the timer task and the queued UI runnable, so neither of them
     * touches the dialog after it closes.
     */
    private boolean stopTimerUpdates = false;
    private Group statusComp;
    private IvanCommStatus ivanCommStatus;
    private Text connectionStatus;
    private Group messageComp;
    private Group errorComp;
    private Text messageLabel;
    private Link messageLink;
    private Composite ivanDialogArea;
    private Text errorLabel;
    private Link errorLink;
    private Button disableButton;
    /**
     * The listener currently attached to messageLink is kept so it can be removed before a new one
     * is added. Without this, one click would launch every address ever shown.
     */
    private SelectionListener registerMessageListener;
    private SelectionListener errorMessageListener;

    /**
     * Looked up once from the workbench in the constructor and shared by the UI thread and the
     * timer thread.
     */
    private final IIvanService ivanService;

    /**
     * Constructor for the dialog.
     *
     * @param parentShell the parent shell
     */
    public IvanSetupDialog(Shell parentShell) {
        super(parentShell);
        ivanService = PlatformUI.getWorkbench().getService(IIvanService.class);
        // Make this dialog resizable
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    /**
     * @see TitleAreaDialog#createDialogArea(Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        setHelpAvailable(false);

        ivanDialogArea = new Composite(parent, SWT.FILL);

        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        ivanDialogArea.setLayoutData(data);
        ivanDialogArea.setLayout(new GridLayout(1, false));
        // Key listener for editing the ivan server settings
        ivanDialogArea.addKeyListener(new IvanServerSettingListener());
        // SWT delivers key events only to the focused control. Clicking empty space gives this
        // composite focus so that IvanServerSettingListener receives keystrokes.
        ivanDialogArea.addListener(SWT.MouseDown, event -> ivanDialogArea.forceFocus());

        // Form Rows
        statusComp = new Group(ivanDialogArea, SWT.NONE);
        GridData statusGD = new GridData(SWT.FILL, SWT.FILL, true, true);
        statusComp.setLayoutData(statusGD);
        // Two columns pair each right-aligned caption with its left-aligned value.
        statusComp.setLayout(new GridLayout(2, false));

        // Registration-Status Group
        Text registrationStatusLabel = new Text(statusComp, SWT.READ_ONLY);
        registrationStatusLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        registrationStatusLabel.setText(Messages.registrationStatusLabel);

        registrationStatus = new Text(statusComp, SWT.WRAP | SWT.READ_ONLY);
        registrationStatus.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
        // Placeholder text shown until the first asynchronous update replaces it.
        registrationStatus.setText(Messages.retrievingStatus);

        // Connection Status
        Text connectionStatusLabel = new Text(statusComp, SWT.READ_ONLY);
        connectionStatusLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
        connectionStatusLabel.setText(Messages.connectionStatusLabel);

        connectionStatus = new Text(statusComp, SWT.WRAP | SWT.READ_ONLY);
        connectionStatus.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
        connectionStatus.setText(Messages.retrievingStatus);

        // Last Connection Time
        Text lastConnectionTimeLabel = new Text(statusComp, SWT.READ_ONLY);
        lastConnectionTimeLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        lastConnectionTimeLabel.setText(Messages.lastCommunicationTime);

        lastConnectionTime = new Text(statusComp, SWT.READ_ONLY);
        lastConnectionTime.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        lastConnectionTime.setText(Messages.retrievingStatus);

        // Registration Message Area
        messageComp = new Group(ivanDialogArea, SWT.NONE);
        GridData messageGD = new GridData(SWT.FILL, SWT.FILL, true, true);
        // The height hint keeps room for a registration message even before one arrives.
        messageGD.heightHint = 150;
        messageComp.setLayoutData(messageGD);
        messageComp.setLayout(new GridLayout(1, false));
        messageComp.setText(Messages.registrationGroup);

        GridData messageData = new GridData(SWT.FILL, SWT.FILL, true, false);
        messageLabel = new Text(messageComp, SWT.WRAP | SWT.READ_ONLY);
        messageLabel.setText(""); // NON-NLS-LINE
        messageLabel.setLayoutData(messageData);

        messageLink = new Link(messageComp, SWT.READ_ONLY);
        messageLink.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        messageLink.setText(""); // NON-NLS-LINE

        // Error Message Area
        errorComp = new Group(ivanDialogArea, SWT.NONE);
        GridData errorGD = new GridData(SWT.FILL, SWT.FILL, true, true);
        errorGD.heightHint = 100;
        errorComp.setLayoutData(errorGD);
        errorComp.setLayout(new GridLayout(1, false));
        errorComp.setText(Messages.errorMessageGroup);

        GridData errorData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        errorLabel = new Text(errorComp, SWT.WRAP | SWT.READ_ONLY);
        errorLabel.setText(""); // NON-NLS-LINE
        errorLabel.setLayoutData(errorData);

        errorLink = new Link(errorComp, SWT.READ_ONLY);
        errorLink.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
        errorLink.setText(""); // NON-NLS-LINE

        // About Comp
        Composite aboutComp = new Composite(ivanDialogArea, SWT.NONE);
        GridData groupGD = new GridData(SWT.FILL, SWT.FILL, true, false);
        aboutComp.setLayoutData(groupGD);
        aboutComp.setLayout(new GridLayout(2, false));

        GridData labelData = new GridData(SWT.FILL, SWT.FILL, true, false);
        // Whatever anchor in the description is clicked, the handler launches the same fixed
        // address in the system browser.
        Link rmsLink = new Link(aboutComp, SWT.WRAP);
        rmsLink.setText(Messages.ivanDescription);
        rmsLink.setLayoutData(labelData);
        rmsLink.addListener(SWT.Selection, new Listener () {
            @Override
            public void handleEvent (Event event) {
                // Open in default browser
                Program.launch("https://www.product-vendor.example/dcim"); // NON-NLS-LINE
            }
        });

        // Disable Button
        disableButton = new Button(aboutComp, SWT.PUSH);
        GridData disableButtonGD = new GridData(SWT.FILL, SWT.CENTER, true, true);
        disableButton.setLayoutData(disableButtonGD);
        disableButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Runs on the display thread, so unregister and initData may update the button
                // directly.
                unregister();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                // NOOP
            }
        });
        disableButton.setText(Messages.unregisterButton);

        // Schedule event to poll Registration Status
        commStatusTimer = new Timer();
        // A delay of 0 starts the first refresh immediately. Timer.schedule uses fixed-delay
        // repetition, so a slow service call pushes later runs back rather than stacking them.
        commStatusTimer.schedule(new CommStatusTimer(), 0, COMM_STATUS_REFRESH_INTERVAL);

        setTitle(Messages.ivanDialogTitle);
        setMessage(Messages.ivanDialogMessage);
        getShell().setText(Messages.ivanDialogShellTitle);
        return ivanDialogArea;
    }

    /**
     * Create the buttons for the button bar.
     *
     * @param parent the button bar
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Create the OK button
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    }

    /**
     * Init the ivan data.
     */
    private void initData() {
        // Called first, in the same order as the timer task, before the getters below read the
        // service.
        ivanService.getLatestIvanInfo();
        ivanRegistrationData = ivanService.getRegistrationData();
        // Replacing null with a default object gives the isServiceEnabled and setServiceEnabled
        // calls that follow a target.
        if (ivanRegistrationData == null) {
            ivanRegistrationData = new IvanRegistrationData();
        }
        ivanEnabled = ivanRegistrationData.isServiceEnabled();
        // Touches the widget directly, which requires the display thread. initData is reached only
        // from the button handler.
        disableButton.setEnabled(ivanEnabled);
        ivanRegistrationStatus = ivanService.getRegistrationStatus();
        lastCommunicationTime = ivanService.getLastCommTime();
        ivanCommStatus = ivanService.getCommunicationStatus();
    }

    /**
     * The disable button was pressed. Disable the current ivan service connection.
     */
    private void unregister() {
        // Because this starts true, the &= below leaves exactly the result of
        // updateIvanRegistrationData.
        boolean unregisterSuccess = true;
        // The data can still be null only if no timer run has finished yet.
        if (ivanRegistrationData == null) {
            initData();
        }
        // Changes the shared object in place and sends it to the service. A background refresh may
        // later replace it with the service's copy.
        ivanRegistrationData.setServiceEnabled(false);
        unregisterSuccess &= ivanService.updateIvanRegistrationData(ivanRegistrationData);
        // If the update fails, nothing is reloaded and the view keeps its previous state.
        if (unregisterSuccess) {
            ivanEnabled = false;
            // initData overwrites ivanEnabled from what the service now reports, so the view shows
            // the service's result rather than the local assumption.
            initData();
            updateView();
        }
    }

    /**
     * Periodic task to get the comm status for the register UI.
     */
    private class CommStatusTimer extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer's background thread. Cancelling the timer does not stop a run
            // already in progress, so the flag check is what keeps a late run away from the UI.
            if (!stopTimerUpdates) {
                ivanService.getLatestIvanInfo();
                ivanRegistrationData = ivanService.getRegistrationData();
                if (ivanRegistrationData == null) {
                    ivanRegistrationData = new IvanRegistrationData();
                }
                ivanEnabled = ivanRegistrationData.isServiceEnabled();
                // Widgets may only be touched on the display thread, so the button state is posted
                // there with asyncExec.
                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        disableButton.setEnabled(ivanEnabled);
                    }
                });
                ivanRegistrationStatus = ivanService.getRegistrationStatus();
                lastCommunicationTime = ivanService.getLastCommTime();
                ivanCommStatus = ivanService.getCommunicationStatus();
                // updateView queues its own runnable. It renders whatever the fields hold when
                // that runnable executes, which may include values from a later run.
                updateView();
            }
        }
    }
    /**
     * Update the communication status. The field and the code.
     */
    private void updateView() {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                // The dialog can close between posting and execution, so both the close flag and
                // widget disposal are checked before any widget is touched.
                if (!stopTimerUpdates && !registrationStatus.isDisposed()) {
                    if (ivanEnabled) {
                        // The status object or its code may be missing. Either case falls to the
                        // "enabled but not working" text below.
                        if (ivanRegistrationStatus != null && ivanRegistrationStatus.getRegStatus() != null) {
                            switch (ivanRegistrationStatus.getRegStatus()) {
                            case NOT_REGISTERED:
                                registrationStatus.setText(Messages.registrationStatusUnregistered);
                                break;
                            case UNCLAIMED:
                                // An unclaimed registration shows the claim code bound into the
                                // message. Without a code, it shows the pending text instead.
                                if (ivanRegistrationStatus.getRegistrationCode() != null) {
                                    registrationStatus.setText(
                                            NLS.bind(Messages.claimCodeMessage, ivanRegistrationStatus.getRegistrationCode()));
                                } else {
                                    registrationStatus.setText(Messages.registrationStatusPending);
                                }
                                break;
                            case REGISTERED:
                                registrationStatus.setText(Messages.registrationStatusRegistered);

                                break;
                            case BLOCKED:
                                registrationStatus.setText(Messages.registrationStatusInvalid);
                                break;
                            // Any other code leaves the previous text unchanged.
                            default:
                                //NOOP
                            }
                        } else {
                            registrationStatus.setText(Messages.connectionStatusEnabledNotWorking);
                        }

                    } else {
                        registrationStatus.setText(Messages.connectionStatusNotEnabled);
                    }

                    // A message supplied by the service, with its optional link, takes precedence.
                    // Only when its text is null is a default chosen per status code.
                    if (ivanRegistrationStatus != null && ivanRegistrationStatus.getRegMessage() != null) {
                        String m = ivanRegistrationStatus.getRegMessage().getMessage();

                        if (m != null) {
                            setRegistrationMessage(m, ivanRegistrationStatus.getRegMessage().getUrlText(),
                                    ivanRegistrationStatus.getRegMessage().getUrl());
                        } else {
                            switch (ivanRegistrationStatus.getRegStatus()) {
                            // Not-registered and unclaimed both fall back to the "need code"
                            // message.
                            case NOT_REGISTERED:
                                setRegistrationMessage(Messages.registrationMessageNeedCode, null, null);
                                break;
                            case UNCLAIMED:
                                setRegistrationMessage(Messages.registrationMessageNeedCode, null, null);
                                break;
                            case REGISTERED:
                                setRegistrationMessage(Messages.registrationMessageRegistered, null, null);
                                break;
                            case BLOCKED:
                                setRegistrationMessage(Messages.registrationMessageBlocked, null, null);
                                break;
                            default:
                                // NOOP
                            }
                        }
                    }

                    // The error area first uses the service's own message, then a
                    // communication-error fallback, and otherwise clears. For example, a non-null
                    // status with no message object and comm status COMM_ERROR reaches the final
                    // else and clears the area.
                    if (ivanRegistrationStatus != null && ivanRegistrationStatus.getMessage() != null) {
                        String m = ivanRegistrationStatus.getMessage().getMessage();
                        if (m != null) {
                            setErrorMessage(m, ivanRegistrationStatus.getMessage().getUrlText(),
                                    ivanRegistrationStatus.getMessage().getUrl());
                        } else if (IvanCommStatus.COMM_ERROR.equals(ivanCommStatus)) {
                            setErrorMessage(Messages.errorTalkingToIvan, null, null);
                        } else {
                            setErrorMessage("", null, null);
                        }
                    } else if (ivanRegistrationStatus == null) {
                        if (IvanCommStatus.COMM_ERROR.equals(ivanCommStatus)) {
                            setErrorMessage(Messages.errorTalkingToIvan, null, null);
                        } else {
                            setErrorMessage("", null, null);
                        }
                    } else {
                        setErrorMessage("", null, null);
                    }

                    // A null communication status leaves the previous text, initially the
                    // "retrieving" placeholder.
                    if (ivanCommStatus != null) {
                        switch (ivanCommStatus) {
                        case UNKNOWN:
                            connectionStatus.setText(Messages.connectionStatusUnknown);
                            break;
                        case CONNECTED:
                            connectionStatus.setText(Messages.connectionStatusConnected);
                            break;
                        case NOT_CONNECTED:
                            connectionStatus.setText(Messages.connectionStatusNotConnected);
                            break;
                        case COMM_ERROR:
                            connectionStatus.setText(Messages.connectionStatusCommunicationError);
                            break;
                        default:
                            //NOOP
                        }
                    }

                    // A known time is shown even when the service is disabled. With time 0 and the
                    // service disabled, "not enabled" appears; with time 0 and the service
                    // enabled, "unknown" appears.
                    if (lastCommunicationTime != 0) {
                        // The calendar carries the configured time zone, so the formatted string
                        // shows the instant in that zone rather than the JVM default.
                        df.setCalendar(getAdjustedLastCommsTime());
                        lastConnectionTime.setText(df.format(df.getCalendar().getTime()));
                    } else if (!ivanEnabled) {
                        lastConnectionTime.setText(Messages.connectionStatusNotEnabled);
                    } else {
                        lastConnectionTime.setText(Messages.connectionStatusUnknown);
                    }

                    disableButton.setEnabled(ivanEnabled);
                    // Text lengths change between updates, so the status group is laid out again
                    // to resize its rows.
                    statusComp.layout(true);
                }
            }
        });
    }

    /**
     * Update the registration message.
     * @param messageText the registration message
     * @param linkText the text to appear as a link
     * @param linkUrl the link URL address
     */
    private void setRegistrationMessage(String messageText, String linkText, String linkUrl) {
        String msg = messageText;
        if (ivanRegistrationStatus.getRegistrationCode() != null && !ivanRegistrationStatus.getRegistrationCode().isEmpty()) {
            msg = msg.concat("\n\n");
            msg = msg.concat(ivanRegistrationStatus.getRegistrationCode());
            msg = msg.concat("\n");
        }

        messageLabel.setText(messageText);
        // The link is replaced only when both its text and its address are given. Otherwise the
        // previous link text and listener remain.
        if (linkUrl != null && linkText != null) {
            messageLink.setText("<A HREF=\"" + linkUrl + "\">" + linkText + "</A>"); // NON-NLS-LINE
            // The previous listener is removed so that a click launches only the address shown
            // now.
            if (registerMessageListener != null) {
                messageLink.removeSelectionListener(registerMessageListener);
            }
            registerMessageListener = new SelectionListener() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    try {
                        // Only http and https addresses are launched. Other schemes are ignored,
                        // and any exception from parsing or launching is swallowed.
                        if (isWebUrl(linkUrl)) {
                            Program.launch(linkUrl);
                        }
                    } catch (Exception e1) {
                        // TODO: add log message
                    }
                }

                @Override
                public void widgetDefaultSelected(SelectionEvent e) {
                    // NOOP
                }
            };
            messageLink.addSelectionListener(registerMessageListener);
        }
        messageComp.layout();
    }

    /**
     * Update the error message.
     * @param messageText the error message
     * @param linkText the text to appear as a link
     * @param linkUrl the link URL address
     */
    private void setErrorMessage(String messageText, String linkText, String linkUrl) {
        // Two line breaks are always appended, so even a cleared message sets the label to blank
        // lines.
        errorLabel.setText(messageText + "\n\n"); // NON-NLS-LINE
        if (linkUrl != null && linkText != null) {
            errorLink.setText("<A HREF=\"" + linkUrl + "\">" + linkText + "</A>"); // NON-NLS-LINE
            // Same replace-then-add handling as the registration link, so only the latest error
            // address is opened.
            if (errorMessageListener != null) {
                errorLink.removeSelectionListener(errorMessageListener);
            }
            errorMessageListener = new SelectionListener() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    try {
                        if (isWebUrl(linkUrl)) {
                            Program.launch(linkUrl);
                        }
                    } catch (Exception e1) {
                        // TODO: add log message
                    }
                }

                @Override
                public void widgetDefaultSelected(SelectionEvent e) {
                    // NOOP
                }
            };
            errorLink.addSelectionListener(errorMessageListener);
        }
        errorComp.layout();
    }

    /**
     * Check that the given address is an http or https web address.
     * @param url the link URL address
     * @return true if the address uses the http or https scheme
     */
    private static boolean isWebUrl(String url) {
        try {
            // Leading and trailing whitespace is trimmed before parsing. A relative string such as
            // "page" has a null scheme, so both comparisons fail and the method returns false.
            String scheme = new URI(url.trim()).getScheme();
            return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme); // NON-NLS-LINE
        } catch (URISyntaxException e) {
            // A string the URI parser rejects is treated as not a web address instead of
            // propagating the exception.
            return false;
        }
    }

    @Override
    public boolean close() {
        if (commStatusTimer != null) {
            // cancel prevents future runs but does not interrupt one that is executing. The flag
            // on the next line covers that case.
            commStatusTimer.cancel();
        }
        stopTimerUpdates = true; // make sure any running timer process doesnt try updating UI

        return super.close();
    }

    /**
     * getAdjustedLastCommsTime.
     * @return Calendar
     */
    private Calendar getAdjustedLastCommsTime() {
        // The service is looked up on every call, so locale and zone changes in the central
        // configuration show on the next refresh.
        ICentralServerService serverService = PlatformUI.getWorkbench().getService(ICentralServerService.class);
        TimeZoneConfig timeZoneConfiguration = serverService.getTimeZoneConfiguration();
        Locale currentLocale = extractLocale(timeZoneConfiguration.getCurrentLocale());
        // Only the locale-dependent calendar rules come from the locale. Display formatting still
        // uses df's default-locale patterns.
        Calendar cal = Calendar.getInstance(currentLocale);

        TimeZone currentZone = timeZoneConfiguration.getCurrentTimeZone();

        // The milliseconds are set before the zone. Changing the zone afterwards keeps the same
        // instant and only shifts the field values; for example, an instant at 12:00 UTC reads
        // 14:00 in a UTC+2 zone.
        cal.setTimeInMillis(lastCommunicationTime);
        cal.setTimeZone(currentZone);

        return cal;
    }

    /**
     * extractLocale.
     * @param id String
     * @return Locale
     */
    private Locale extractLocale(String id) {
        // Splits at the first underscore only. "en_US" gives language "en" and country "US", "de"
        // gives language only, and "en_US_X" gives country "US_X".
        int underscore = id.indexOf('_');
        Locale locale = null;

        if (underscore == -1) {
            locale = new Locale(id);
        } else {
            locale = new Locale(id.substring(0, underscore), id.substring(underscore + 1));
        }
        return locale;
    }
}
