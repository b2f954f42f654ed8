/*
 * Builds the SWT editor for an alert action of class "nbAlertActCls_nbSendHTTP". It has a name
 * field and a tab folder with primary and backup target settings (URL, user id, password and a
 * repeated password). An advanced tab holds the picture count, graph, map and sound options and
 * the SSL verification choice, and a row of check boxes picks severities. Both constructors call
 * init after the base constructor, and init creates every widget. populateFields copies an
 * NbAlertAction into the widgets, and configureActionParams copies them back into an action, using
 * the same parameter ids both ways. Password pairs report mismatches to the inherited error list
 * as the user types, and setBotList uses the bots' model numbers to decide whether the sound
 * option is enabled and carried over.
 */
package com.obmenix.isxc.alert.ui.composites.actions;

import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Severity;
import com.netbotz.parser.datatype.Int32Type;
import com.netbotz.parser.variable.NbAlertAction;
import com.netbotz.parser.variable.NbAlertActionClass;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Widget fields are null until init has run, so the populate, configure and bot-list methods all
 * depend on init having finished in the constructor.
 */
public class HttpPostActionComposite extends BaseActionComposite {
    /**
     * Parameter ids compared with the ids of the action class's parameters; a suffix of 0 belongs
     * to the primary tab's widgets and 1 to the backup tab's, and SECOPT carries the SSL combo
     * index.
     */
    private static final String SECOPT = "secopt"; //$NON-NLS-1$
    private static final String URL_PASSWD_1 = "url_passwd_1"; //$NON-NLS-1$
    private static final String URL_PASSWD_0 = "url_passwd_0"; //$NON-NLS-1$
    private static final String URL_1 = "url_1"; //$NON-NLS-1$
    private static final String URL_0 = "url_0"; //$NON-NLS-1$
    private static final String URL_UID_1 = "url_uid_1"; //$NON-NLS-1$
    private static final String URL_UID_0 = "url_uid_0"; //$NON-NLS-1$
    /**
     * Keys for the inherited error list, one per password pair, so that adding the same key again
     * and removing it toggle a single entry per tab.
     */
    private static final String PRIMARY_PWORD_MATCH = "primaryHTTPPasswordsMustMatch"; //$NON-NLS-1$
    private static final String BACKUP_PWORD_MATCH = "backupHTTPPasswordsMustMatch"; //$NON-NLS-1$
    private Button infoSeverityButton;
    private Button warningSeverityButton;
    private Button errorSeverityButton;
    private Button criticalSeverityButton;
    private Button failureSeverityButton;
    private Button includeGraphButton;
    private Button includeMapsButton;
    /**
     * A Spinner despite its name; init gives it the range 0 to 1000 with a start value of 10.
     */
    private Spinner maxPicsCombo;
    private Text primaryTargetUrlText;
    private Text primaryTargetUserId;
    private Text primaryTargetPasswordText;
    private Text primaryTargetVerifyPasswordText;
    private Combo sslOptionsCombo;
    private Text backupTargetUrlText;
    private Text backupTargetUserId;
    private Text backupTargetPasswordText;
    private Text backupTargetVerifyPasswordText;
    private AdvSchedulingButton advSchedulingButton;
    private Button includeSoundButton;
    /**
     * True only when every bot in the current list parses to a model number of 450 or more; it
     * also gates whether the sound flag is read from or written to the action.
     */
    private boolean allBotsSupportAudio;

    /**
     * Takes the bots along with the action class and hands both to the base constructor before the
     * widgets are built.
     */
    public HttpPostActionComposite(Composite parent, int style,
            NbAlertActionClass actionClass, List<Bot> botList) {
        super(parent, style, actionClass, botList);
        init();
    }

    /**
     * Variant without a bot list; allBotsSupportAudio stays false until setBotList is called.
     */
    public HttpPostActionComposite(Composite parent, int style,
            NbAlertActionClass actionClass) {
        super(parent, style, actionClass);
        init();
    }

    /**
     * Recomputes audio support from the inherited botList after the base class has stored the new
     * list, then enables or disables the sound check box to match.
     */
    @Override
    public void setBotList(List<Bot> bots) {
        super.setBotList(bots);
        // Starts optimistic, so an empty bot list leaves audio supported and the check box
        // enabled.
        allBotsSupportAudio = true;
        for (Bot bot : botList) {
            int modelNum = 0;
            String modelName = bot.getModel();
            // A name starting with "NB" loses its first four characters before parsing, so only
            // the text after them is read as the number.
            if (modelName.startsWith("NB")) {
                modelName = modelName.substring(4);
            }
            try {
                // Any parse failure is swallowed and leaves modelNum at 0, which then counts as
                // not supporting audio; for example "300" gives 300 and disables sound, while
                // "455" gives 455 and keeps it.
                modelNum = Integer.parseInt(modelName);
            } catch (Exception e) {
                // Ignore
            }
            if (modelNum < 450) {
                allBotsSupportAudio = false;
                // One unsupported bot is enough, so the loop stops at the first one.
                break;
            }
        }
        // Needs the button created in setupAdvancedTab, so this must run after init.
        includeSoundButton.setEnabled(allBotsSupportAudio);
    }

    /**
     * Builds the whole layout in a fixed order: the action name row, then the HTTP tab group, then
     * the severities group, and finally tab highlighting over the parent.
     */
    private void init() {
        setLayoutData(new GridData());
        GridLayout gridLayout = new GridLayout(1, false);
        // Removes the top and bottom margin of the outer grid so the content sits flush with the
        // parent.
        gridLayout.marginHeight = 0;
        setLayout(gridLayout);

        // Create a composite to hold the contents of this dialog
        Composite dialogComp = new Composite(this, SWT.NONE);
        dialogComp.setLayout(new GridLayout(1, false));
        dialogComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Composite actionLabelComp = new Composite(dialogComp, SWT.NONE);
        actionLabelComp.setLayout(new GridLayout(2, false));
        actionLabelComp
                .setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));

        Label httpActionLabel = new Label(actionLabelComp, SWT.READ_ONLY);
        httpActionLabel
                .setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        httpActionLabel.setText(Messages.httpActionLabel);

        // actionText is an inherited field; getActionName, populateFields and
        // configureActionParams all read or write it.
        actionText = new Text(actionLabelComp, SWT.BORDER);
        actionText
                .setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        addTabs(dialogComp);

        addSeveritiesGroup(dialogComp);

        // Applied to the parent only after every child widget exists, since it is the last step of
        // init.
        WidgetUtils.addTabHighlighting(getParent());
    }

    /**
     * Wraps the three tabs in a titled group and adds a wrapping note about blank passwords below
     * the folder.
     */
    private void addTabs(Composite parent) {

        Group httpPostGroup = new Group(parent, SWT.NONE);
        httpPostGroup.setLayout(new GridLayout(1, false));
        httpPostGroup
                .setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
        httpPostGroup.setText(Messages.httpPostGroup);

        TabFolder httpConfigFolder = new TabFolder(httpPostGroup, SWT.NONE);
        httpConfigFolder
                .setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Tabs appear in the order they are created: primary, backup, advanced.
        setupPrimaryTab(httpConfigFolder);

        setupBackupTab(httpConfigFolder);

        setupAdvancedTab(httpConfigFolder);

        Label passwordNote = new Label(httpPostGroup, SWT.WRAP | SWT.READ_ONLY);
        passwordNote.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        passwordNote.setText(Messages.blankPasswordMessage);
    }

    private void setupPrimaryTab(TabFolder folder) {
        // Add an item in the tab folder for the Primary server
        TabItem primaryConfigTab = new TabItem(folder, SWT.NONE);
        primaryConfigTab.setText(Messages.primaryConfig);

        // Create a composite to hold the content of the primary config tab
        Composite primaryComp = new Composite(folder, SWT.NONE);
        primaryComp.setLayout(new GridLayout(2, false));
        primaryComp
                .setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        Label targetUrl = new Label(primaryComp, SWT.READ_ONLY);
        targetUrl
                .setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        targetUrl.setText(Messages.targetHttpUrl);

        primaryTargetUrlText = new Text(primaryComp, SWT.BORDER);
        primaryTargetUrlText
                .setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        Label targetUserId = new Label(primaryComp, SWT.READ_ONLY);
        targetUserId
                .setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        targetUserId.setText(Messages.targetHttpUserId);

        primaryTargetUserId = new Text(primaryComp, SWT.BORDER);
        primaryTargetUserId
                .setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        Label targetPassword = new Label(primaryComp, SWT.READ_ONLY);
        targetPassword
                .setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        targetPassword.setText(Messages.targetHttpPassword);

        primaryTargetPasswordText = new Text(primaryComp, SWT.BORDER);
        primaryTargetPasswordText
                .setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Masks typed characters; the stored text is still plain and is read back as-is by
        // getText.
        primaryTargetPasswordText.setEchoChar('*');
        // Rechecks the pair after each key release in this field and adds or clears the primary
        // mismatch error; keyPressed is left empty because only the released state has the final
        // text.
        primaryTargetPasswordText.addKeyListener(new KeyListener() {

            @Override
            public void keyReleased(KeyEvent event) {
                if (doPrimaryPasswordsMatch()) {
                    observableErrorList.removeError(PRIMARY_PWORD_MATCH);
                } else {
                    observableErrorList.addError(PRIMARY_PWORD_MATCH,
                            Messages.primaryPasswordMatch);
                }

            }

            @Override
            public void keyPressed(KeyEvent event) {

            }
        });

        Label targetVerifyPassword = new Label(primaryComp, SWT.READ_ONLY);
        targetVerifyPassword.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
                false, false));
        targetVerifyPassword.setText(Messages.targetHttpVerifyPassword);

        primaryTargetVerifyPasswordText = new Text(primaryComp, SWT.BORDER);
        primaryTargetVerifyPasswordText.setLayoutData(new GridData(SWT.FILL,
                SWT.CENTER, true, false));
        primaryTargetVerifyPasswordText.setEchoChar('*');
        // Same check as on the password field, so editing either field of the pair updates the
        // error. Text set by populateFields does not raise key events and therefore does not run
        // this check.
        primaryTargetVerifyPasswordText.addKeyListener(new KeyListener() {

            @Override
            public void keyReleased(KeyEvent event) {
                if (doPrimaryPasswordsMatch()) {
                    observableErrorList.removeError(PRIMARY_PWORD_MATCH);
                } else {
                    observableErrorList.addError(PRIMARY_PWORD_MATCH,
                            Messages.primaryPasswordMatch);
                }

            }

            @Override
            public void keyPressed(KeyEvent event) {

            }
        });

        // Ties the composite to the tab; without it the tab would show no content.
        primaryConfigTab.setControl(primaryComp);
    }

    /**
     * Mirrors setupPrimaryTab for the backup server, with its own widgets and its own error key.
     */
    private void setupBackupTab(TabFolder folder) {
        // Add an item in the tab folder for the Backup server
        TabItem backupConfigTab = new TabItem(folder, SWT.NONE);
        backupConfigTab.setText(Messages.backupHttpConfig);

        // Create a composite to hold the content of the backup config tab
        Composite backupComp = new Composite(folder, SWT.NONE);
        backupComp.setLayout(new GridLayout(2, false));
        backupComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        Label targetUrl = new Label(backupComp, SWT.READ_ONLY);
        targetUrl
                .setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        targetUrl.setText(Messages.targetHttpUrl);

        backupTargetUrlText = new Text(backupComp, SWT.BORDER);
        backupTargetUrlText
                .setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        Label targetUserId = new Label(backupComp, SWT.READ_ONLY);
        targetUserId
                .setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        targetUserId.setText(Messages.targetHttpUserId);

        backupTargetUserId = new Text(backupComp, SWT.BORDER);
        backupTargetUserId
                .setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        Label targetPassword = new Label(backupComp, SWT.READ_ONLY);
        targetPassword
                .setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        targetPassword.setText(Messages.targetHttpPassword);

        backupTargetPasswordText = new Text(backupComp, SWT.BORDER);
        backupTargetPasswordText
                .setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        backupTargetPasswordText.setEchoChar('*');
        // Key-release check for the backup pair, keyed by BACKUP_PWORD_MATCH so it never clears
        // the primary tab's error.
        backupTargetPasswordText.addKeyListener(new KeyListener() {

            @Override
            public void keyReleased(KeyEvent event) {
                if (doBackupPasswordsMatch()) {
                    observableErrorList.removeError(BACKUP_PWORD_MATCH);
                } else {
                    observableErrorList.addError(BACKUP_PWORD_MATCH,
                            Messages.backupPasswordMatch);
                }

            }

            @Override
            public void keyPressed(KeyEvent event) {

            }
        });

        Label targetVerifyPassword = new Label(backupComp, SWT.READ_ONLY);
        targetVerifyPassword.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
                false, false));
        targetVerifyPassword.setText(Messages.targetHttpVerifyPassword);

        backupTargetVerifyPasswordText = new Text(backupComp, SWT.BORDER);
        backupTargetVerifyPasswordText.setLayoutData(new GridData(SWT.FILL,
                SWT.CENTER, true, false));
        backupTargetVerifyPasswordText.setEchoChar('*');
        // Same backup check from the verify field, so either field of the pair can clear or raise
        // the error.
        backupTargetVerifyPasswordText.addKeyListener(new KeyListener() {

            @Override
            public void keyReleased(KeyEvent event) {
                if (doBackupPasswordsMatch()) {
                    observableErrorList.removeError(BACKUP_PWORD_MATCH);
                } else {
                    observableErrorList.addError(BACKUP_PWORD_MATCH,
                            Messages.backupPasswordMatch);
                }

            }

            @Override
            public void keyPressed(KeyEvent event) {

            }
        });

        backupConfigTab.setControl(backupComp);
    }

    /**
     * Lays out the advanced options inside a centered inner composite: picture count, three check
     * boxes, the SSL combo and the scheduling button.
     */
    private void setupAdvancedTab(TabFolder folder) {
        TabItem advancedConfigTab = new TabItem(folder, SWT.NONE);
        advancedConfigTab.setText(Messages.advancedGroupText);

        // Create a composite to hold the contents of the advanced tab
        Composite advancedComp = new Composite(folder, SWT.NONE);
        advancedComp.setLayout(new GridLayout(1, false));
        advancedComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
                true));

        // Inner composite that centers the advanced items
        Composite centerAdvancedItems = new Composite(advancedComp, SWT.NONE);
        centerAdvancedItems.setLayout(new GridLayout(1, false));
        centerAdvancedItems.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER,
                true, false));

        // Composite containing the maximum picture count controls
        Composite picsComp = new Composite(centerAdvancedItems, SWT.NONE);
        picsComp.setLayout(new GridLayout(2, false));
        picsComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        maxPicsCombo = new Spinner(picsComp, SWT.BORDER | SWT.WRAP);
        maxPicsCombo.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
                false));
        // Arguments are selection 10, minimum 0, maximum 1000, no decimal digits, step 1 and page
        // step 10; SWT.WRAP makes stepping past 1000 go back to 0.
        maxPicsCombo.setValues(10, 0, 1000, 0, 1, 10);

        Label maxPicsLabel = new Label(picsComp, SWT.READ_ONLY);
        maxPicsLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
                false));
        maxPicsLabel.setText(Messages.emailMaxCameraPics);

        // Add the check boxes for adding graph and all related maps
        includeGraphButton = new Button(centerAdvancedItems, SWT.CHECK);
        includeGraphButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
                true, false));
        includeGraphButton.setText(Messages.emailIncludeGraph);

        includeMapsButton = new Button(centerAdvancedItems, SWT.CHECK);
        includeMapsButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
                true, false));
        includeMapsButton.setText(Messages.emailIncludeRelatedMaps);

        // Its enabled state is set later by setBotList, and its value is used only when
        // allBotsSupportAudio is true.
        includeSoundButton = new Button(centerAdvancedItems, SWT.CHECK);
        includeSoundButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
                true, false));
        includeSoundButton.setText(Messages.emailIncludeSound);

        Composite sslComp = new Composite(centerAdvancedItems, SWT.NONE);
        sslComp.setLayout(new GridLayout(2, false));
        sslComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        Label sslOptionsLabel = new Label(sslComp, SWT.READ_ONLY);
        sslOptionsLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
                false));
        sslOptionsLabel.setText(Messages.sslVerifyOptions);

        sslOptionsCombo = new Combo(sslComp, SWT.DROP_DOWN | SWT.READ_ONLY);
        sslOptionsCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
                false));
        // The item order is significant: configureActionParams stores the selection index as the
        // SECOPT integer and populateFields selects by that integer, so reordering these items
        // changes what stored values mean.
        sslOptionsCombo.add(Messages.sslNoVerification);
        sslOptionsCombo.add(Messages.sslVerifyCertificate);
        sslOptionsCombo.add(Messages.sslVerifyCertificateAndHostname);
        // Defaults to the first item until populateFields selects the stored index.
        sslOptionsCombo.select(0);

        // Add the advanced scheduling button.
        advSchedulingButton = new AdvSchedulingButton(centerAdvancedItems,
                Messages.advancedAlertActionSchedulingDialog);
        advSchedulingButton.getButton().setLayoutData(
                new GridData(SWT.CENTER, SWT.CENTER, false, false));
        advSchedulingButton.getButton().setText(
                Messages.advancedAlertActionScheduling);

        advancedConfigTab.setControl(advancedComp);
    }

    /**
     * Five columns put the five severity boxes on one row; all start checked, so a new action
     * covers every severity.
     */
    private void addSeveritiesGroup(Composite parent) {
        // Create the severities to select group
        Group severitiesGroup = new Group(parent, SWT.NONE);
        severitiesGroup.setLayout(new GridLayout(5, false));
        severitiesGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
                true));
        severitiesGroup.setText(Messages.severitiesGroup);

        infoSeverityButton = new Button(severitiesGroup, SWT.CHECK);
        infoSeverityButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
                false, false));
        infoSeverityButton.setText(Messages.infoSeverity);
        infoSeverityButton.setSelection(true);

        warningSeverityButton = new Button(severitiesGroup, SWT.CHECK);
        warningSeverityButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
                false, false));
        warningSeverityButton.setText(Messages.warningSeverity);
        warningSeverityButton.setSelection(true);

        errorSeverityButton = new Button(severitiesGroup, SWT.CHECK);
        errorSeverityButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
                false, false));
        errorSeverityButton.setText(Messages.errorSeverity);
        errorSeverityButton.setSelection(true);

        criticalSeverityButton = new Button(severitiesGroup, SWT.CHECK);
        criticalSeverityButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
                false, false));
        criticalSeverityButton.setText(Messages.criticalSeverity);
        criticalSeverityButton.setSelection(true);

        failureSeverityButton = new Button(severitiesGroup, SWT.CHECK);
        failureSeverityButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
                false, false));
        failureSeverityButton.setText(Messages.failureSeverity);
        failureSeverityButton.setSelection(true);
    }

    /******************************************************************************
     * NAME
     * 
     * populateFields - Populates the fields for this dialog
     * 
     * SYNOPSIS
     * 
     * public void populateFields(NbAlertAction alertAction)
     * 
     * DESCRIPTION Populates the fields for this dialog from the given action
     * 
     * **************************************************************************
     */
    @Override
    public void populateFields(NbAlertAction alertAction) {
        advSchedulingButton.setSchedule(alertAction.getSchedule());
        actionText.setText(alertAction.getDisplayLabel());

        // Walks the parameters declared by the action class rather than those on the action, so an
        // id the class does not declare is never read.
        for (int i = 0; i < alertActionClass.getParameterSize(); i++) {
            NbAlertActionClass.Parameter classParm = alertActionClass
                    .getParameter(i);
            NbAlertAction.Parameter actionParm = alertAction
                    .getParameter(classParm.getId());

            // If the action has no value for a declared id, the matching widget keeps whatever it
            // held before, such as an empty text or the combo's first item.
            if (actionParm != null) {
                String value;
                if (classParm.getId().equals(URL_UID_0)) {
                    value = actionParm.getSetting().getStringValue();
                    primaryTargetUserId.setText(value);
                } else if (classParm.getId().equals(URL_UID_1)) {
                    value = actionParm.getSetting().getStringValue();
                    backupTargetUserId.setText(value);
                } else if (classParm.getId().equals(URL_0)) {
                    value = actionParm.getSetting().getStringValue();
                    primaryTargetUrlText.setText(value);
                } else if (classParm.getId().equals(URL_1)) {
                    value = actionParm.getSetting().getStringValue();
                    backupTargetUrlText.setText(value);
                } else if (classParm.getId().equals(URL_PASSWD_0)) {
                    value = actionParm.getSetting().getStringValue();
                    // The verify field is not filled here, so after loading, the password and its
                    // repeat differ until the user types the repeat.
                    primaryTargetPasswordText.setText(value);
                } else if (classParm.getId().equals(URL_PASSWD_1)) {
                    value = actionParm.getSetting().getStringValue();
                    backupTargetPasswordText.setText(value);
                } else if (classParm.getId().equals(SECOPT)) {
                    // Requires the SECOPT setting to be an Int32Type, or the cast throws
                    // ClassCastException; SWT's Combo.select ignores an index outside 0 to 2.
                    sslOptionsCombo
                            .select(((Int32Type) actionParm.getSetting())
                                    .getValue());
                }
            }
        }

        maxPicsCombo.setSelection(alertAction.getMaximumPictureCount());
        includeGraphButton.setSelection(alertAction.isIncludeGraph());
        includeMapsButton.setSelection(alertAction.isIncludeMaps());

        // When any bot lacks audio support, the check box keeps its previous value and the
        // action's sound flag is not shown.
        if (allBotsSupportAudio) {
            includeSoundButton.setSelection(alertAction.isIncludeSound());
        }

        // Deselect all values before checking applicable ones
        infoSeverityButton.setSelection(false);
        warningSeverityButton.setSelection(false);
        errorSeverityButton.setSelection(false);
        criticalSeverityButton.setSelection(false);
        failureSeverityButton.setSelection(false);

        // Check the selected severity values
        Severity[] severityList = alertAction.getSeverityList();
        // Each severity in the action's list checks its box; duplicates just set the same box
        // again, and values other than these five are ignored.
        for (int i = 0; i < severityList.length; i++) {
            Severity sev = severityList[i];
            if (sev == Severity.INFO) {
                infoSeverityButton.setSelection(true);
            } else if (sev == Severity.WARN) {
                warningSeverityButton.setSelection(true);
            } else if (sev == Severity.ERROR) {
                errorSeverityButton.setSelection(true);
            } else if (sev == Severity.CRITICAL) {
                criticalSeverityButton.setSelection(true);
            } else if (sev == Severity.FAIL) {
                failureSeverityButton.setSelection(true);
            }
        }
    }

    /**
     * Supplies the elements of a list input as a string array.
     * 
     */
    private static class BotzContentProvider implements
            IStructuredContentProvider {
        @Override
        public Object[] getElements(Object inputElement) {
            if (inputElement instanceof List<?>) {
                return ((List<?>) inputElement)
                        .toArray(new String[((List<?>) inputElement).size()]);
            } else {
                return null;
            }
        }

        @Override
        public void dispose() {
        }

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }
    }

    /**
     * Provides the text labels for string elements.
     * 
     */
    private static class EmailAddressLabelProvider extends ColumnLabelProvider {
        @Override
        public String getText(Object element) {
            String text = "";

            if (element instanceof String) {
                text = (String) element;
            }

            return text;
        }
    }

    /******************************************************************************
     * NAME
     * 
     * configureActionParams - Configures the specified action using the
     * parameters defined
     * 
     * SYNOPSIS
     * 
     * public void configureActionParams(NbAlertAction action)
     * 
     * DESCRIPTION Configures the specified action using the parameters defined
     * 
     * **************************************************************************
     */
    @Override
    public void configureActionParams(NbAlertAction action) {
        List<Severity> severityList;

        action.setSchedule(advSchedulingButton.getSchedule());
        action.setLabel(actionText.getText());

        // The final argument 7 is passed unchanged to each parameter setter inherited from the
        // base class, for every id written here.
        setStringParameter(action, URL_UID_0, primaryTargetUserId.getText(),
                7);
        setStringParameter(action, URL_UID_1, backupTargetUserId.getText(),
                7);

        setStringParameter(action, URL_0, primaryTargetUrlText.getText(),
                7);
        setStringParameter(action, URL_1, backupTargetUrlText.getText(),
                7);

        // The password text goes in as typed; whether the repeat matches is not checked here, only
        // through the error list while typing.
        setPasswordParameter(action, URL_PASSWD_0,
                primaryTargetPasswordText.getText(), 7);
        setPasswordParameter(action, URL_PASSWD_1,
                backupTargetPasswordText.getText(), 7);

        // Stores the combo's position, 0 to 2, as an integer; the combo is read-only and starts
        // with item 0 selected, so an index is always chosen.
        setIntParameter(action, SECOPT, sslOptionsCombo.getSelectionIndex(),
                7);

        action.setMaximumPictureCount(maxPicsCombo.getSelection());
        action.setIncludeGraph(includeGraphButton.getSelection());
        action.setIncludeMaps(includeMapsButton.getSelection());

        // When any bot lacks audio support, the action keeps whatever sound flag it already had.
        if (allBotsSupportAudio) {
            action.setIncludeSound(includeSoundButton.getSelection());
        }

        // Build the severity list to send back
        severityList = new ArrayList<Severity>();

        if (infoSeverityButton.getSelection()) {
            severityList.add(Severity.INFO);
        }
        if (warningSeverityButton.getSelection()) {
            severityList.add(Severity.WARN);
        }
        if (errorSeverityButton.getSelection()) {
            severityList.add(Severity.ERROR);
        }
        if (criticalSeverityButton.getSelection()) {
            severityList.add(Severity.CRITICAL);
        }
        if (failureSeverityButton.getSelection()) {
            severityList.add(Severity.FAIL);
        }

        action.setSeverityList(severityList.toArray(new Severity[severityList
                .size()]));
    }

    @Override
    public String getActionName() {
        return actionText.getText();
    }

    @Override
    public String getActionClassId() {
        return "nbAlertActCls_nbSendHTTP"; //$NON-NLS-1$
    }

    /**
     * Returns false before the password field exists; once the widgets are built it compares the
     * two texts exactly, so two empty fields count as a match.
     */
    private boolean doPrimaryPasswordsMatch() {
        if (primaryTargetPasswordText != null) {
            return primaryTargetPasswordText.getText().equals(
                    primaryTargetVerifyPasswordText.getText());
        } else {
            return false;
        }
    }

    /**
     * Backup counterpart of doPrimaryPasswordsMatch, with the same null guard on the password
     * field and the same exact text comparison.
     */
    private boolean doBackupPasswordsMatch() {
        if (backupTargetPasswordText != null) {
            return backupTargetPasswordText.getText().equals(
                    backupTargetVerifyPasswordText.getText());
        } else {
            return false;
        }
    }

}
