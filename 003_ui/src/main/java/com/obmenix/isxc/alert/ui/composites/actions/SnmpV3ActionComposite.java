/*
 * Builds an SWT form for an SNMPv3 alert action and copies its values between the widgets and an
 * NbAlertAction. Each constructor hands the action class to the base class and then calls init,
 * which builds a name row, a settings group with two tabs, and a row of severity checkboxes.
 * populateFields loads an existing action into the widgets by matching parameter ids held in the
 * constants below, and configureActionParams writes the widgets back under the same ids. Key
 * listeners on the four password fields add or remove two keyed entries in the shared
 * observableErrorList, depending on whether each password pair matches.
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
 * Composite for building the SNMPV3 Alert Action.
 */
public class SnmpV3ActionComposite extends BaseActionComposite {
    /**
     * Parameter ids shared by populateFields and configureActionParams, so a value is read from
     * and written to the same parameter; renaming one breaks the round trip for that field.
     */
    private static final String ENCPROTO = "encproto";
    private static final String AUTHPROTO = "authproto";
    private static final String AUTHPWD = "authpwd";
    private static final String ENCPWD = "encpwd";
    private static final String INFORM_UID = "inform_uid";
    private static final String PORTNUM = "portnum";
    private static final String TARGET = "target";

    /**
     * Keys for the password-mismatch entries in observableErrorList. Each pair of fields has its
     * own key, so fixing one pair removes only that pair's error.
     */
    private static final String AUTH_PWORD_MATCH = "authPasswordsMustMatch";
    private static final String ENC_PWORD_MATCH = "encPasswordsMustMatch";

    /**
     * One checkbox per Severity value. All start checked; populateFields first clears them and
     * then checks only the severities the action carries.
     */
    private Button infoSeverityButton;
    private Button warningSeverityButton;
    private Button errorSeverityButton;
    private Button criticalSeverityButton;
    private Button failureSeverityButton;

    private Text hostAddressText;
    private Text authUserIdText;
    private Spinner trapPortSpinner;

    /**
     * Each password field has a verify field beside it. The verify fields are only compared with
     * the password fields and are never written into the action.
     */
    private Text authPasswordText;
    private Text verifyAuthPasswordText;
    private Combo authProtocolCombo;
    private Combo encryptionProtocolCombo;
    private Text encryptionPasswordText;
    private Text verifyEncPasswordText;

    /**
     * Holds the schedule that populateFields loads from the action and configureActionParams
     * stores back into it.
     */
    private AdvSchedulingButton advSchedulingButton;

    /**
     * init runs after super so that base-class state such as alertActionClass and
     * observableErrorList is already set when listeners and widgets are created.
     */
    public SnmpV3ActionComposite(Composite parent, int style, NbAlertActionClass actionClass, List<Bot> botList) {
        super ( parent, style, actionClass, botList);
        init();
    }

    public SnmpV3ActionComposite(Composite parent, int style, NbAlertActionClass actionClass) {
        super ( parent, style, actionClass );
        init();
    }

    /**
     * Builds the whole widget tree in order: the name row, the settings tabs, then the severities.
     * actionText is a base-class field assigned here, so getActionName and the populate and
     * configure methods need init to have run first.
     */
    private void init() {
        setLayoutData ( new GridData() );
        GridLayout gridLayout = new GridLayout ( 1, false );
        gridLayout.marginHeight = 0;
        this.setLayout ( gridLayout );

        Composite dialogComp = new Composite ( this, SWT.NONE );
        dialogComp.setLayout (  new GridLayout ( 1, false ) );
        dialogComp.setLayoutData (  new GridData ( SWT.FILL, SWT.FILL, true, true ) );

        // add action label at top
        Composite actionLabelComp = new Composite(dialogComp, SWT.NONE);
        actionLabelComp.setLayout ( new GridLayout ( 2, false ) );
        actionLabelComp.setLayoutData ( new GridData ( SWT.FILL, SWT.CENTER, true, true ) );
        Label emailActionLabel = new Label(actionLabelComp, SWT.READ_ONLY);
        emailActionLabel.setLayoutData ( new GridData ( SWT.BEGINNING, SWT.CENTER, false, false ) );
        emailActionLabel.setText ( Messages.snmpV3ActionLabel );
        actionText = new Text ( actionLabelComp, SWT.BORDER );
        actionText.setLayoutData ( new GridData ( SWT.FILL, SWT.CENTER, true, false ) );

        // add settings group
        addSettingsGroup(dialogComp);

        // add severities group
        addSeveritiesGroup(dialogComp);

        // Runs after every child widget exists and is applied to the parent composite, so it
        // covers the controls built above.
        WidgetUtils.addTabHighlighting(getParent());
    }

    /**
     * The tab folder fills the group, and a wrapping note label sits below the tabs inside the
     * same group.
     */
    private void addSettingsGroup(Composite parent) {
        Group advancedGroup = new Group( parent,SWT.NONE );
        advancedGroup.setLayout ( new GridLayout ( 1, false ) );
        advancedGroup.setLayoutData (  new GridData ( SWT.FILL, SWT.CENTER, true, true ) );
        advancedGroup.setText ( Messages.settingsGroupText );

        TabFolder snmpFolder = new TabFolder(advancedGroup, SWT.NONE);
        snmpFolder.setLayoutData (new GridData(SWT.FILL, SWT.FILL, true, true));

        addBasicTab(snmpFolder);
        addAdvancedTab(snmpFolder);

        Label passwordNote = new Label(advancedGroup, SWT.WRAP | SWT.READ_ONLY);
        passwordNote.setLayoutData ( new GridData ( SWT.FILL, SWT.TOP, true, false) );
        passwordNote.setText (Messages.blankPasswordMessage);
    }

    /**
     * In SWT, the composite given to TabItem.setControl must have the folder as its parent, which
     * is why settingsComposite is created on folder. The grid has two columns, so each label is
     * followed by its input on the same row.
     */
    private void addBasicTab(TabFolder folder) {

        TabItem basicConfigTab = new TabItem(folder, SWT.NONE);
        basicConfigTab.setText (Messages.primaryConfig);

        Composite settingsComposite = new Composite(folder, SWT.NONE);
        settingsComposite.setLayout(new GridLayout ( 2, false ) );
        settingsComposite.setLayoutData ( new GridData ( SWT.FILL, SWT.CENTER, true, false ) );

        Label targetHostAddressLabel = new Label(settingsComposite, SWT.READ_ONLY);
        targetHostAddressLabel.setLayoutData ( new GridData ( SWT.BEGINNING, SWT.CENTER, false, false ) );
        targetHostAddressLabel.setText (Messages.snmpV1TargetHost);
        hostAddressText = new Text ( settingsComposite, SWT.BORDER );
        hostAddressText.setLayoutData ( new GridData ( SWT.FILL, SWT.CENTER, true, false ) );

        Label authUserIdLabel = new Label(settingsComposite, SWT.READ_ONLY);
        authUserIdLabel.setLayoutData ( new GridData ( SWT.BEGINNING, SWT.CENTER, false, false ) );
        authUserIdLabel.setText (Messages.authUserId );
        authUserIdText = new Text ( settingsComposite, SWT.BORDER );
        authUserIdText.setLayoutData ( new GridData ( SWT.FILL, SWT.CENTER, true, false ) );

        Label authPasswordLabel = new Label(settingsComposite, SWT.READ_ONLY);
        authPasswordLabel.setLayoutData ( new GridData ( SWT.BEGINNING, SWT.CENTER, false, false ) );
        authPasswordLabel.setText ( Messages.authPasswordLabel);
        authPasswordText = new Text ( settingsComposite, SWT.BORDER );
        authPasswordText.setLayoutData ( new GridData ( SWT.FILL, SWT.CENTER, true, false ) );
        // Keyboard input triggers the match check only on key release, when the field already
        // holds the new text. Text set from code, as in populateFields, does not fire the
        // listener.
        authPasswordText.setEchoChar('*');
        authPasswordText.addKeyListener(new KeyListener() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Exact, case-sensitive String.equals comparison, so two empty fields count as
                // matching and clear the error.
                if (doAuthPasswordsMatch()) {
                    observableErrorList.removeError(AUTH_PWORD_MATCH);
                } else {
                    observableErrorList.addError(AUTH_PWORD_MATCH, Messages.authPasswordMatch);
                }
            }

            @Override
            public void keyPressed(KeyEvent e) {

            }
        });

        Label verifyPasswordLabel = new Label(settingsComposite, SWT.READ_ONLY);
        verifyPasswordLabel.setLayoutData ( new GridData ( SWT.BEGINNING, SWT.CENTER, false, false ) );
        verifyPasswordLabel.setText ( Messages.verifyPasswordLabel);
        verifyAuthPasswordText = new Text ( settingsComposite, SWT.BORDER );
        verifyAuthPasswordText.setLayoutData ( new GridData ( SWT.FILL, SWT.CENTER, true, false ) );
        verifyAuthPasswordText.setEchoChar('*');
        // Runs the same check as the auth password field, so editing either field of the pair
        // updates the error.
        verifyAuthPasswordText.addKeyListener(new KeyListener() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (doAuthPasswordsMatch()) {
                    observableErrorList.removeError(AUTH_PWORD_MATCH);
                } else {
                    observableErrorList.addError(AUTH_PWORD_MATCH, Messages.authPasswordMatch);
                }
            }

            @Override
            public void keyPressed(KeyEvent e) {

            }
        });

        Label authProtocolLabel = new Label(settingsComposite, SWT.READ_ONLY);
        authProtocolLabel.setLayoutData ( new GridData ( SWT.BEGINNING, SWT.CENTER, false, false ) );
        authProtocolLabel.setText (Messages.authProtocol );
        // The selection index is what configureActionParams stores and what populateFields selects
        // back, so the order of the add calls is the stored encoding. Here 0 is MD5 and 1 is SHA1,
        // and the default is index 1.
        authProtocolCombo = new Combo(settingsComposite, SWT.READ_ONLY|SWT.DROP_DOWN);
        authProtocolCombo.setLayoutData  ( new GridData ( SWT.BEGINNING, SWT.CENTER, false, false ) );
        authProtocolCombo.add(Messages.authProtocolMD5);
        authProtocolCombo.add(Messages.authProtocolSHA1);
        authProtocolCombo.select(1);

        basicConfigTab.setControl(settingsComposite);
    }

    /**
     * The local is named basicConfigTab but it creates the second tab. A one-column wrapper stacks
     * the two-column settings grid above the centered scheduling button.
     */
    private void addAdvancedTab(TabFolder folder) {
        TabItem basicConfigTab = new TabItem(folder, SWT.NONE);
        basicConfigTab.setText (Messages.advancedGroupText);

        Composite centerAdvancedItems = new Composite(folder, SWT.NONE);
        centerAdvancedItems.setLayout ( new GridLayout(1, false));
        centerAdvancedItems.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        Composite settingsComposite = new Composite(centerAdvancedItems, SWT.NONE);
        settingsComposite.setLayout(new GridLayout ( 2, false ) );
        settingsComposite.setLayoutData ( new GridData ( SWT.FILL, SWT.CENTER, true, false ) );

        Label trapPortNumberLabel = new Label(settingsComposite, SWT.READ_ONLY);
        trapPortNumberLabel.setLayoutData ( new GridData ( SWT.BEGINNING, SWT.CENTER, false, false ) );
        trapPortNumberLabel.setText ( Messages.informPortString );
        trapPortSpinner = new Spinner ( settingsComposite, SWT.BORDER );
        trapPortSpinner.setLayoutData ( new GridData ( SWT.BEGINNING, SWT.CENTER, false, false ) );
        // Arguments in SWT order: initial selection 165, minimum 1, maximum 65535, no decimal
        // digits, step 1, page step 100.
        trapPortSpinner.setValues(165, 1, 65535, 0, 1, 100);

        Label encryptionProtocolLabel = new Label(settingsComposite, SWT.READ_ONLY);
        encryptionProtocolLabel.setLayoutData ( new GridData ( SWT.BEGINNING, SWT.CENTER, false, false ) );
        encryptionProtocolLabel.setText (Messages.encrProtocol );
        // Index order matters as it does for the auth combo: 0 is none, 1 is DES, 2 is AES, and
        // the default is index 1.
        encryptionProtocolCombo = new Combo(settingsComposite, SWT.READ_ONLY|SWT.DROP_DOWN);
        encryptionProtocolCombo.setLayoutData  ( new GridData ( SWT.BEGINNING, SWT.CENTER, false, false ) );
        encryptionProtocolCombo.add (Messages.encrProtocolNone );
        encryptionProtocolCombo.add (Messages.encrProtocolDES );
        encryptionProtocolCombo.add (Messages.encrProtocolAES );
        encryptionProtocolCombo.select(1);

        Label encPasswordLabel = new Label(settingsComposite, SWT.READ_ONLY);
        encPasswordLabel.setLayoutData ( new GridData ( SWT.BEGINNING, SWT.CENTER, false, false ) );
        encPasswordLabel.setText (Messages.encrPasswordLabel );
        encryptionPasswordText = new Text ( settingsComposite, SWT.BORDER );
        encryptionPasswordText.setLayoutData ( new GridData ( SWT.FILL, SWT.CENTER, true, false ) );
        encryptionPasswordText.setEchoChar('*');
        // Keeps the ENC_PWORD_MATCH entry in step with the encryption password pair, in the same
        // way the auth listeners do.
        encryptionPasswordText.addKeyListener(new KeyListener() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (doEncPasswordsMatch()) {
                    observableErrorList.removeError(ENC_PWORD_MATCH);
                } else {
                    observableErrorList.addError(ENC_PWORD_MATCH, Messages.encPasswordMatch);
                }
            }

            @Override
            public void keyPressed(KeyEvent e) {

            }
        });

        Label verifyPasswordLabel = new Label(settingsComposite, SWT.READ_ONLY);
        verifyPasswordLabel.setLayoutData ( new GridData ( SWT.BEGINNING, SWT.CENTER, false, false ) );
        verifyPasswordLabel.setText (Messages.verifyPasswordLabel);
        verifyEncPasswordText = new Text ( settingsComposite, SWT.BORDER );
        verifyEncPasswordText.setLayoutData ( new GridData ( SWT.FILL, SWT.CENTER, true, false ) );
        verifyEncPasswordText.setEchoChar('*');
        verifyEncPasswordText.addKeyListener(new KeyListener() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (doEncPasswordsMatch()) {
                    observableErrorList.removeError(ENC_PWORD_MATCH);
                } else {
                    observableErrorList.addError(ENC_PWORD_MATCH, Messages.encPasswordMatch);
                }
            }

            @Override
            public void keyPressed(KeyEvent e) {

            }
        });

        // Created on centerAdvancedItems and not on the two-column grid, so the centered button
        // gets its own row below the settings.
        advSchedulingButton = new AdvSchedulingButton(centerAdvancedItems, Messages.advancedAlertActionSchedulingDialog);
        advSchedulingButton.getButton().setLayoutData ( new GridData ( SWT.CENTER,  SWT.CENTER, false, false ) );
        advSchedulingButton.getButton().setText ( Messages.advancedAlertActionScheduling );

        basicConfigTab.setControl(centerAdvancedItems);
    }

    /**
     * Five grid columns for five checkboxes put every severity on a single row.
     */
    private void addSeveritiesGroup(Composite parent) {
        // add severities group

        Group severitiesGroup = new Group(parent,SWT.NONE);
        severitiesGroup.setLayout ( new GridLayout ( 5, false ) );
        severitiesGroup.setLayoutData (  new GridData ( SWT.FILL, SWT.CENTER, true, true ) );
        severitiesGroup.setText ( Messages.severitiesGroup);

        infoSeverityButton = new Button(severitiesGroup, SWT.CHECK);
        infoSeverityButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        infoSeverityButton.setText( Messages.infoSeverity);
        infoSeverityButton.setSelection(true);

        warningSeverityButton = new Button(severitiesGroup, SWT.CHECK);
        warningSeverityButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        warningSeverityButton.setText( Messages.warningSeverity);
        warningSeverityButton.setSelection(true);

        errorSeverityButton = new Button(severitiesGroup, SWT.CHECK);
        errorSeverityButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        errorSeverityButton.setText(Messages.errorSeverity);
        errorSeverityButton.setSelection(true);

        criticalSeverityButton = new Button(severitiesGroup, SWT.CHECK);
        criticalSeverityButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        criticalSeverityButton.setText(Messages.criticalSeverity);
        criticalSeverityButton.setSelection(true);

        failureSeverityButton = new Button(severitiesGroup, SWT.CHECK);
        failureSeverityButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        failureSeverityButton.setText(Messages.failureSeverity);
        failureSeverityButton.setSelection(true);
    }

    @Override
    public void populateFields(NbAlertAction emailAction) {
        advSchedulingButton.setSchedule(emailAction.getSchedule());
        actionText.setText(emailAction.getDisplayLabel());

        String value = null;
        for (int i = 0; i < this.alertActionClass.getParameterSize(); i++) {
            NbAlertActionClass.Parameter classParm = this.alertActionClass.getParameter(i);
            NbAlertAction.Parameter actionParm = emailAction.getParameter(classParm.getId());
            if (actionParm != null) {
                if (classParm.getId().equals(TARGET)) {
                    value = actionParm.getSetting().getStringValue();
                    hostAddressText.setText(value);
                } else if (classParm.getId().equals(PORTNUM)) {
                    // The port, auth protocol and encryption protocol settings are cast to
                    // Int32Type, so these parameters must hold that type or the cast throws
                    // ClassCastException. A port value outside 1..65535 is clamped by the Spinner.
                    trapPortSpinner.setSelection(((Int32Type) actionParm.getSetting()).getValue());
                } else if (classParm.getId().equals(INFORM_UID)) {
                    value = actionParm.getSetting().getStringValue();
                    authUserIdText.setText(value);
                } else if (classParm.getId().equals(ENCPWD)) {
                    value = actionParm.getSetting().getStringValue();
                    encryptionPasswordText.setText(value);
                } else if (classParm.getId().equals(AUTHPWD)) {
                    value = actionParm.getSetting().getStringValue();
                    authPasswordText.setText(value);
                } else if (classParm.getId().equals(AUTHPROTO)) {
                    // Selects by the stored index. SWT's Combo.select ignores an index outside the
                    // list, so an unknown value keeps the previous selection.
                    authProtocolCombo.select(((Int32Type) actionParm.getSetting()).getValue());
                } else if (classParm.getId().equals(ENCPROTO)) {
                    encryptionProtocolCombo.select(((Int32Type) actionParm.getSetting()).getValue());
                }
            }
        }

        //set the severities
        infoSeverityButton.setSelection(false);
        warningSeverityButton.setSelection(false);
        errorSeverityButton.setSelection(false);
        criticalSeverityButton.setSelection(false);
        failureSeverityButton.setSelection(false);
        Severity[] severityList = emailAction.getSeverityList();
        for (int i=0; i < severityList.length; i++) {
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

    @Override
    public void configureActionParams(NbAlertAction action) {
        action.setSchedule(advSchedulingButton.getSchedule());

        action.setLabel(actionText.getText());

        // Each call passes the same trailing argument 7; its meaning lies in the base-class
        // helpers.
        setStringParameter(action, TARGET, hostAddressText.getText(), 7);
        setIntParameter(action, PORTNUM, trapPortSpinner.getSelection(), 7);
        setStringParameter(action, INFORM_UID, authUserIdText.getText(), 7);
        setPasswordParameter(action, ENCPWD, encryptionPasswordText.getText(), 7);
        setPasswordParameter(action, AUTHPWD, authPasswordText.getText(), 7);
        setIntParameter(action, AUTHPROTO, authProtocolCombo.getSelectionIndex(), 7);
        setIntParameter(action, ENCPROTO, encryptionProtocolCombo.getSelectionIndex(), 7);
        action.setIncludeSound(false);

        //set the severities
        List<Severity> severityList = new ArrayList<>();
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
        action.setSeverityList(severityList.toArray(new Severity[severityList.size()]));
    }

    @Override
    public String getActionName() {
        return actionText.getText();
    }

    @Override
    public String getActionClassId() {
        return "nbAlertActCls_nbSendSNMPV3Inform";
    }

    /**
     * Returns false until the auth password field exists. Only that field is null-checked, and the
     * verify field is created right after it in addBasicTab, before any listener can fire.
     */
    private boolean doAuthPasswordsMatch(){
        if(authPasswordText != null){
            return authPasswordText.getText().equals(verifyAuthPasswordText.getText());
        }else{
            return false;
        }
    }

    /**
     * Same rule for the encryption pair. It returns false before addAdvancedTab has built the
     * field, and otherwise it compares the two texts exactly.
     */
    private boolean doEncPasswordsMatch(){
        if(encryptionPasswordText != null){
            return encryptionPasswordText.getText().equals(verifyEncPasswordText.getText());
        }else{
            return false;
        }
    }
}
