/*
 * Builds an SWT form for editing an FTP post alert action: an action label, a tabbed group with
 * primary server, backup server and advanced settings, and a row of severity check boxes.
 * Construction calls init, which creates every widget and fills it with defaults. populateFields
 * then copies a stored NbAlertAction into the widgets, and configureActionParams writes the widget
 * values back into an action. The parameter ids declared at the top link these two directions, and
 * the allBotsSupportAudio flag set by setBotList decides whether the sound option is enabled,
 * loaded and saved. Password pairs are compared on each key release, and mismatches are reported
 * through observableErrorList.
 */
package com.obmenix.isxc.alert.ui.composites.actions;

import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.widgetutils.WidgetUtils;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Severity;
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

/*
 * Presents a UI widget that manages the editing of the parameters for an FTP Post action.
 */
public class FtpPostActionComposite extends BaseActionComposite
{

  /**
   * These ids are compared with the ids of the action class parameters in populateFields and
   * passed to the parameter setters in configureActionParams. Ids ending in _0 belong to the
   * primary tab widgets, ids ending in _1 to the backup tab widgets, and PICSEQEXP drives the
   * image format combo.
   */
  private static final String PICSEQEXP      = "picseqexp";                       // image format
  private static final String FNAME_1        = "fname_1";                         // base filename
  private static final String FNAME_0        = "fname_0";                         // primary filename
  private static final String PATH_1         = "path_1";
  private static final String PATH_0         = "path_0";
  private static final String PASSWORD_1     = "password_1";                      // backup FTP server
  private static final String PASSWORD_0     = "password_0";                      // primary FTP server
  private static final String HOSTNAME_1     = "hostname_1";
  private static final String HOSTNAME_0     = "hostname_0";
  private static final String USERID_1       = "userid_1";
  private static final String USERID_0       = "userid_0";
  /**
   * Keys under which a password mismatch message is added to or removed from observableErrorList.
   * There is one key per server, so the primary and backup checks do not clear each other's error.
   */
  private static final String PRIMARY_PWORD_MATCH  = "primaryFTPPasswordsMustMatch";
  private static final String BACKUP_PWORD_MATCH   = "backupFTPPasswordsMustMatch";
  private Button              infoSeverityButton;
  private Button              warningSeverityButton;
  private Button              errorSeverityButton;
  private Button              criticalSeverityButton;
  private Button              failureSeverityButton;
  private Button              includeGraphButton;
  private Button              includeMapsButton;
  /**
   * A Spinner rather than a combo; it holds the maximum picture count that is copied to and from
   * the action.
   */
  private Spinner             maxPicsCombo;
  private Text                primaryFtpServerText;
  private Text                primaryFtpUserId;
  private Text                primaryFtpPasswordText;
  private Text                primaryFtpVerifyPasswordText;
  private Text                backupFtpServerText;
  private Text                backupFtpUserId;
  private Text                backupFtpPasswordText;
  private Text                backupFtpVerifyPasswordText;
  private Text                primaryTargetDirectory;
  private Text                primaryBaseFilename;
  private Text                backupTargetDirectory;
  private Text                backupBaseFilename;
  private Combo               imageFormatCombo;
  private AdvSchedulingButton advSchedulingButton;

  private Button              includeSoundButton;
  /**
   * Starts false until setBotList runs. While it is false, populateFields leaves the sound check
   * box untouched and configureActionParams does not set the include-sound value on the action.
   */
  private boolean             allBotsSupportAudio;

  /**
   * Both constructors call init only after the base constructor returns, so the widget fields are
   * created after the base class has set itself up.
   */
  public FtpPostActionComposite(Composite parent, int style, NbAlertActionClass actionClass, List<Bot> botList)
  {
    super(parent, style, actionClass, botList);
    init();
  }

  public FtpPostActionComposite(Composite parent, int style, NbAlertActionClass actionClass)
  {
    super(parent, style, actionClass);
    init();
  }

  /**
   * Recomputes allBotsSupportAudio over the whole bot list and then enables the sound check box
   * only when the flag is still true, so a single unsupported bot disables sound for the whole
   * action.
   */
  @Override
  public void setBotList(List<Bot> bots)
  {
    super.setBotList(bots);
    // Starts from true so that an empty bot list leaves sound enabled; each bot in the loop can
    // only clear the flag.
    allBotsSupportAudio = true;
    for (Bot bot : botList)
    {
      int modelNum = 0;
      String modelName = bot.getModel();
      // Names beginning with "NB" lose their first four characters before they are parsed as a
      // number.
      if (modelName.startsWith("NB"))
      {
        modelName = modelName.substring(4);
      }
      // Any parse failure is swallowed and leaves modelNum at 0, which is below the threshold, so
      // a bot with an unparseable model name clears the flag.
      try
      {
        modelNum = Integer.parseInt(modelName);
      }
      catch (Exception pe)
      {
        // Ignore
      }
      // One bot below 450 is enough to clear the flag, so the loop stops at the first such bot.
      // For example, a model "550" parses to 550 and keeps the flag, while "abc" stays at 0 and
      // clears it.
      if (modelNum < 450)
      {
        allBotsSupportAudio = false;
        break;
      }
    }
    // setBotList dereferences includeSoundButton, so it relies on init having already created that
    // check box.
    includeSoundButton.setEnabled(allBotsSupportAudio);
  }

  /**
   * Builds the widget tree top down. It creates an outer single-column grid with no vertical
   * margin, a two-column row holding a caption and the base class's actionText, then the FTP group
   * and the severities group. addTabHighlighting is applied to the parent only after all of these
   * children exist.
   */
  private void init()
  {
    setLayoutData(new GridData());
    GridLayout gridLayout = new GridLayout(1, false);
    gridLayout.marginHeight = 0;
    setLayout(gridLayout);

    Composite dialogComp = new Composite(this, SWT.NONE);
    dialogComp.setLayout(new GridLayout(1, false));
    dialogComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    Composite actionLabelComp = new Composite(dialogComp, SWT.NONE);
    actionLabelComp.setLayout(new GridLayout(2, false));
    actionLabelComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));

    Label ftpActionLabel = new Label(actionLabelComp, SWT.READ_ONLY);
    ftpActionLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    ftpActionLabel.setText(Messages.ftpActionLabel);

    // actionText is a base class field. getActionName, populateFields and configureActionParams
    // all read or write it, so it must be created here before any of them runs.
    actionText = new Text(actionLabelComp, SWT.BORDER);
    actionText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

    addftpPostGroup(dialogComp);
    addSeveritiesGroup(dialogComp);
    WidgetUtils.addTabHighlighting(getParent());
  }

  /**
   * Groups the three configuration tabs and places a wrapping note about blank passwords below
   * them. The tabs are created in primary, backup, advanced order, which is the order in which
   * they appear in the folder.
   */
  private void addftpPostGroup(Composite parent)
  {
    Group ftpPostGroup = new Group(parent, SWT.NONE);
    ftpPostGroup.setLayout(new GridLayout(1, false));
    ftpPostGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
    ftpPostGroup.setText(Messages.ftpPostGroup);

    TabFolder ftpConfigFolder = new TabFolder(ftpPostGroup, SWT.NONE);
    ftpConfigFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    setupPrimaryTab(ftpConfigFolder);
    setupBackupTab(ftpConfigFolder);
    setupAdvancedTab(ftpConfigFolder);

    Label passwordNote = new Label(ftpPostGroup, SWT.WRAP | SWT.READ_ONLY);
    passwordNote.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    passwordNote.setText(Messages.blankPasswordMessage);
  }

  /**
   * Lays out the primary server fields as caption and text pairs in a two-column grid, one pair
   * per row. The composite's parent is the folder because SWT requires a tab item's control to be
   * a child of its TabFolder; it is attached with setControl at the end.
   */
  private void setupPrimaryTab(TabFolder folder)
  {

    TabItem primaryConfigTab = new TabItem(folder, SWT.NONE);
    primaryConfigTab.setText(Messages.primaryConfig);

    Composite primaryComp = new Composite(folder, SWT.NONE);
    primaryComp.setLayout(new GridLayout(2, false));
    primaryComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

    Label ftpServerLabel = new Label(primaryComp, SWT.READ_ONLY);
    ftpServerLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    ftpServerLabel.setText(Messages.ftpServerLabel);

    primaryFtpServerText = new Text(primaryComp, SWT.BORDER);
    primaryFtpServerText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

    Label ftpUserId = new Label(primaryComp, SWT.READ_ONLY);
    ftpUserId.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    ftpUserId.setText(Messages.ftpUserId);

    primaryFtpUserId = new Text(primaryComp, SWT.BORDER);
    primaryFtpUserId.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

    Label ftpPassword = new Label(primaryComp, SWT.READ_ONLY);
    ftpPassword.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    ftpPassword.setText(Messages.ftpPassword);

    primaryFtpPasswordText = new Text(primaryComp, SWT.BORDER);
    primaryFtpPasswordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    // The echo character only masks the display; getText still returns the typed value, which
    // configureActionParams passes on.
    primaryFtpPasswordText.setEchoChar('*');
    // Both password fields of the pair carry the same check, so it reruns after a key is released
    // in either one. Typing "abc" in the first field and "ab" in the second adds the error, and
    // typing the final "c" removes it.
    primaryFtpPasswordText.addKeyListener(new KeyListener()
    {
      public void keyPressed(KeyEvent e)
      {
      }

      public void keyReleased(KeyEvent e)
      {
        if (doPrimaryPasswordsMatch())
        {
          observableErrorList.removeError(PRIMARY_PWORD_MATCH);
        }
        else
        {
          observableErrorList.addError(PRIMARY_PWORD_MATCH, Messages.primaryPasswordMatch);
        }
      }

    });

    Label ftpVerifyPassword = new Label(primaryComp, SWT.READ_ONLY);
    ftpVerifyPassword.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    ftpVerifyPassword.setText(Messages.ftpVerifyPassword);

    primaryFtpVerifyPasswordText = new Text(primaryComp, SWT.BORDER);
    primaryFtpVerifyPasswordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    primaryFtpVerifyPasswordText.setEchoChar('*');
    primaryFtpVerifyPasswordText.addKeyListener(new KeyListener()
    {
      public void keyPressed(KeyEvent e)
      {
      }

      public void keyReleased(KeyEvent e)
      {
        if (doPrimaryPasswordsMatch())
        {
          observableErrorList.removeError(PRIMARY_PWORD_MATCH);
        }
        else
        {
          observableErrorList.addError(PRIMARY_PWORD_MATCH, Messages.primaryPasswordMatch);
        }
      }

    });

    Label targetDirectoryLabel = new Label(primaryComp, SWT.READ_ONLY);
    targetDirectoryLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    targetDirectoryLabel.setText(Messages.ftpTargetDirectory);

    primaryTargetDirectory = new Text(primaryComp, SWT.BORDER);
    primaryTargetDirectory.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

    Label baseFilenameLabel = new Label(primaryComp, SWT.READ_ONLY);
    baseFilenameLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    baseFilenameLabel.setText(Messages.ftpBaseFilename);

    primaryBaseFilename = new Text(primaryComp, SWT.BORDER);
    primaryBaseFilename.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    // The primary and backup base filenames start with the same default text, which populateFields
    // overwrites only when the stored action has that parameter.
    primaryBaseFilename.setText(Messages.defaultFtpFilename);

    primaryConfigTab.setControl(primaryComp);
  }

  /**
   * Mirrors the primary tab for the backup server. Its captions are built by prefixing the shared
   * texts with Messages.backup, and its own pair of password listeners report under the backup
   * key.
   */
  private void setupBackupTab(TabFolder folder)
  {

    TabItem backupConfigTab = new TabItem(folder, SWT.NONE);
    backupConfigTab.setText(Messages.backupHttpConfig);

    Composite backupComp = new Composite(folder, SWT.NONE);
    backupComp.setLayout(new GridLayout(2, false));
    backupComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

    Label targetServer = new Label(backupComp, SWT.READ_ONLY);
    targetServer.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    targetServer.setText(Messages.backup + Messages.ftpServerLabel);

    backupFtpServerText = new Text(backupComp, SWT.BORDER);
    backupFtpServerText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

    Label ftpUserId = new Label(backupComp, SWT.READ_ONLY);
    ftpUserId.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    ftpUserId.setText(Messages.backup + Messages.ftpUserId);

    backupFtpUserId = new Text(backupComp, SWT.BORDER);
    backupFtpUserId.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

    Label ftpPassword = new Label(backupComp, SWT.READ_ONLY);
    ftpPassword.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    ftpPassword.setText(Messages.backup + Messages.ftpPassword);

    backupFtpPasswordText = new Text(backupComp, SWT.BORDER);
    backupFtpPasswordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    backupFtpPasswordText.setEchoChar('*');
    // Same mismatch check as the primary pair, but keyed by BACKUP_PWORD_MATCH so that it adds and
    // removes only the backup message.
    backupFtpPasswordText.addKeyListener(new KeyListener()
    {
      public void keyPressed(KeyEvent e)
      {
      }

      public void keyReleased(KeyEvent e)
      {
        if (doBackupPasswordsMatch())
        {
          observableErrorList.removeError(BACKUP_PWORD_MATCH);
        }
        else
        {
          observableErrorList.addError(BACKUP_PWORD_MATCH, Messages.backupPasswordMatch);
        }
      }

    });

    Label ftpVerifyPassword = new Label(backupComp, SWT.READ_ONLY);
    ftpVerifyPassword.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    ftpVerifyPassword.setText(Messages.ftpVerifyPassword);

    backupFtpVerifyPasswordText = new Text(backupComp, SWT.BORDER);
    backupFtpVerifyPasswordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    backupFtpVerifyPasswordText.setEchoChar('*');
    backupFtpVerifyPasswordText.addKeyListener(new KeyListener()
    {
      public void keyPressed(KeyEvent e)
      {
      }

      public void keyReleased(KeyEvent e)
      {
        if (doBackupPasswordsMatch())
        {
          observableErrorList.removeError(BACKUP_PWORD_MATCH);
        }
        else
        {
          observableErrorList.addError(BACKUP_PWORD_MATCH, Messages.backupPasswordMatch);
        }
      }

    });

    Label targetDirectoryLabel = new Label(backupComp, SWT.READ_ONLY);
    targetDirectoryLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    targetDirectoryLabel.setText(Messages.backup + Messages.ftpTargetDirectory);

    backupTargetDirectory = new Text(backupComp, SWT.BORDER);
    backupTargetDirectory.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

    Label baseFilenameLabel = new Label(backupComp, SWT.READ_ONLY);
    baseFilenameLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    baseFilenameLabel.setText(Messages.backup + Messages.ftpBaseFilename);

    backupBaseFilename = new Text(backupComp, SWT.BORDER);
    backupBaseFilename.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    backupBaseFilename.setText(Messages.defaultFtpFilename);

    backupConfigTab.setControl(backupComp);
  }

  /**
   * Centers the advanced options in a single-column composite inside the tab: the picture count
   * spinner, three check boxes, the image format combo and the scheduling button.
   */
  private void setupAdvancedTab(TabFolder folder)
  {
    TabItem advancedConfigTab = new TabItem(folder, SWT.NONE);
    advancedConfigTab.setText(Messages.advancedGroupText);

    Composite advancedComp = new Composite(folder, SWT.NONE);
    advancedComp.setLayout(new GridLayout(1, false));
    advancedComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));

    Composite centerAdvancedItems = new Composite(advancedComp, SWT.NONE);
    centerAdvancedItems.setLayout(new GridLayout(1, false));
    centerAdvancedItems.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));

    Composite picsComp = new Composite(centerAdvancedItems, SWT.NONE);
    picsComp.setLayout(new GridLayout(2, false));
    picsComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

    maxPicsCombo = new Spinner(picsComp, SWT.BORDER | SWT.WRAP);
    maxPicsCombo.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    // Starts at 50 within the range 0 to 1000, with no decimal digits, a step of 1 and a page step
    // of 10. SWT.WRAP makes stepping past one end continue at the other.
    maxPicsCombo.setValues(50, 0, 1000, 0, 1, 10);

    Label maxPicsLabel = new Label(picsComp, SWT.READ_ONLY);
    maxPicsLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    maxPicsLabel.setText(Messages.emailMaxCameraPics);

    includeGraphButton = new Button(centerAdvancedItems, SWT.CHECK);
    includeGraphButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
    includeGraphButton.setText(Messages.emailIncludeGraph);

    includeMapsButton = new Button(centerAdvancedItems, SWT.CHECK);
    includeMapsButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
    includeMapsButton.setText(Messages.emailIncludeRelatedMaps);

    includeSoundButton = new Button(centerAdvancedItems, SWT.CHECK);
    includeSoundButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
    includeSoundButton.setText(Messages.emailIncludeSound);

    Composite imagesComp = new Composite(centerAdvancedItems, SWT.NONE);
    imagesComp.setLayout(new GridLayout(2, false));
    imagesComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

    imageFormatCombo = new Combo(imagesComp, SWT.DROP_DOWN | SWT.READ_ONLY);
    imageFormatCombo.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    // This single entry is only a starting value; setupImageFormats clears the combo and refills
    // it from imageFormats.
    imageFormatCombo.add("JPEG Files");
    imageFormatCombo.select(0);

    Label imageFormatLabel = new Label(imagesComp, SWT.READ_ONLY);
    imageFormatLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    imageFormatLabel.setText(Messages.selectImageFormat);

    // The scheduling button holds the schedule itself: populateFields hands it the action's
    // schedule, and configureActionParams reads it back.
    advSchedulingButton  = new AdvSchedulingButton(centerAdvancedItems, Messages.advancedAlertActionSchedulingDialog);
    advSchedulingButton.getButton().setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
    advSchedulingButton.getButton().setText(Messages.advancedAlertActionScheduling);

    advancedConfigTab.setControl(advancedComp);
  }

  /**
   * All five severities start checked, so a new action covers every severity unless the user
   * clears some. populateFields replaces these defaults with the stored list.
   */
  private void addSeveritiesGroup(Composite parent)
  {
    Group severitiesGroup = new Group(parent, SWT.NONE);
    severitiesGroup.setLayout(new GridLayout(5, false));
    severitiesGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
    severitiesGroup.setText(Messages.severitiesGroup);

    infoSeverityButton = new Button(severitiesGroup, SWT.CHECK);
    infoSeverityButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    infoSeverityButton.setText(Messages.infoSeverity);
    infoSeverityButton.setSelection(true);

    warningSeverityButton = new Button(severitiesGroup, SWT.CHECK);
    warningSeverityButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
    warningSeverityButton.setText(Messages.warningSeverity);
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

  /**
   * Loads a stored action into the widgets. For each parameter declared by alertActionClass, it
   * looks up the same id on the action; a missing parameter is skipped, so that widget keeps what
   * it already showed. The id decides which text field receives the string value, while PICSEQEXP
   * selects a combo entry instead.
   */
  @Override
  public void populateFields(NbAlertAction emailAction)
  {
    advSchedulingButton.setSchedule(emailAction.getSchedule());
    actionText.setText(emailAction.getDisplayLabel());
    for (int i = 0; i < alertActionClass.getParameterSize(); i++)
    {
      NbAlertActionClass.Parameter classParm = alertActionClass.getParameter(i);
      NbAlertAction.Parameter actionParm = emailAction.getParameter(classParm.getId());
      if (actionParm != null)
      {
        if (classParm.getId().equals(USERID_0))
        {
          String value = actionParm.getSetting().getStringValue();
          primaryFtpUserId.setText(value);
        }
        else if (classParm.getId().equals(USERID_1))
        {
          String value = actionParm.getSetting().getStringValue();
          backupFtpUserId.setText(value);
        }
        else if (classParm.getId().equals(HOSTNAME_0))
        {
          String value = actionParm.getSetting().getStringValue();
          primaryFtpServerText.setText(value);
        }
        else if (classParm.getId().equals(HOSTNAME_1))
        {
          String value = actionParm.getSetting().getStringValue();
          backupFtpServerText.setText(value);
        }
        else if (classParm.getId().equals(PASSWORD_0))
        {
          String value = actionParm.getSetting().getStringValue();
          primaryFtpPasswordText.setText(value);
        }
        else if (classParm.getId().equals(PASSWORD_1))
        {
          String value = actionParm.getSetting().getStringValue();
          backupFtpPasswordText.setText(value);
        }
        else if (classParm.getId().equals(PATH_0))
        {
          String value = actionParm.getSetting().getStringValue();
          primaryTargetDirectory.setText(value);
        }
        else if (classParm.getId().equals(PATH_1))
        {
          String value = actionParm.getSetting().getStringValue();
          backupTargetDirectory.setText(value);
        }
        else if (classParm.getId().equals(FNAME_0))
        {
          String value = actionParm.getSetting().getStringValue();
          primaryBaseFilename.setText(value);
        }
        else if (classParm.getId().equals(FNAME_1))
        {
          String value = actionParm.getSetting().getStringValue();
          backupBaseFilename.setText(value);
        }
        else if (classParm.getId().equals(PICSEQEXP))
        {
          // The stored value is converted to a display name and matched against the current combo
          // items; when nothing matches, the earlier selection stays. The combo only holds the
          // full list after setupImageFormats, so if this runs first, only the initial entry can
          // match.
          String displayName = actionsService.convertBotzwareNameToImage(actionParm.getSetting().getStringValue());
          for (int j = 0; j < imageFormatCombo.getItemCount(); j++)
          {
            if (imageFormatCombo.getItem(j).equals(displayName))
            {
              imageFormatCombo.select(j);
              break;
            }
          }
        }
      }
    }
    // The sound setting is loaded only when every bot supports audio; otherwise the disabled check
    // box keeps its current state.
    if (allBotsSupportAudio)
    {
      includeSoundButton.setSelection(emailAction.isIncludeSound());
    }
    // The stored picture count goes straight into the spinner, which keeps it within its 0 to 1000
    // range.
    maxPicsCombo.setSelection(emailAction.getMaximumPictureCount());
    includeGraphButton.setSelection(emailAction.isIncludeGraph());
    includeMapsButton.setSelection(emailAction.isIncludeMaps());
    // All severity boxes are cleared first, so only the severities in the stored list end up
    // checked. An empty list leaves all five unchecked, and any value other than these five is
    // ignored.
    infoSeverityButton.setSelection(false);
    warningSeverityButton.setSelection(false);
    errorSeverityButton.setSelection(false);
    criticalSeverityButton.setSelection(false);
    failureSeverityButton.setSelection(false);
    Severity[] severityList = emailAction.getSeverityList();
    for (int i = 0; i < severityList.length; i++)
    {
      Severity sev = severityList[i];
      if (sev == Severity.INFO)
      {
        infoSeverityButton.setSelection(true);
      }
      else if (sev == Severity.WARN)
      {
        warningSeverityButton.setSelection(true);
      }
      else if (sev == Severity.ERROR)
      {
        errorSeverityButton.setSelection(true);
      }
      else if (sev == Severity.CRITICAL)
      {
        criticalSeverityButton.setSelection(true);
      }
      else if (sev == Severity.FAIL)
      {
        failureSeverityButton.setSelection(true);
      }
    }
  }

  /**
   * Turns a List input into an array of its elements for a structured viewer and returns null for
   * any other input. The array is typed String[], so a list holding anything other than strings
   * makes toArray throw ArrayStoreException.
   */
  private static class BotzContentProvider implements IStructuredContentProvider
  {
    public Object[] getElements(Object inputElement)
    {
      if (inputElement instanceof List<?>)
      {
        return ((List<?>) inputElement).toArray(new String[((List<?>) inputElement).size()]);
      }
      return null;
    }

    public void dispose()
    {
      // We don't create anything to dispose
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
    {
      // We don't care about the inputs
    }

  }

  /**
   * Shows String elements as themselves and shows any other element, including null, as an empty
   * string.
   */
  private static class EmailAddressLabelProvider extends ColumnLabelProvider
  {

    @Override
    public String getText(Object element)
    {
      String text = "";
      if (element instanceof String)
      {
        text = (String) element;
      }
      return text;
    }
  }

  /**
   * Writes the widgets into an action, the reverse of populateFields. Each text field goes to the
   * parameter with the matching id, with the two passwords going through setPasswordParameter
   * instead of setStringParameter. The combo text is converted back to its stored name before
   * being written.
   */
  @Override
  public void configureActionParams(NbAlertAction action)
  {
    action.setSchedule(advSchedulingButton.getSchedule());
    action.setLabel(actionText.getText());
    setStringParameter(action, USERID_0, primaryFtpUserId.getText(), 11);
    setStringParameter(action, USERID_1, backupFtpUserId.getText(), 11);
    setStringParameter(action, HOSTNAME_0, primaryFtpServerText.getText(), 11);
    setStringParameter(action, HOSTNAME_1, backupFtpServerText.getText(), 11);
    setPasswordParameter(action, PASSWORD_0, primaryFtpPasswordText.getText(), 11);
    setPasswordParameter(action, PASSWORD_1, backupFtpPasswordText.getText(), 11);
    setStringParameter(action, PATH_0, primaryTargetDirectory.getText(), 11);
    setStringParameter(action, PATH_1, backupTargetDirectory.getText(), 11);
    setStringParameter(action, FNAME_0, primaryBaseFilename.getText(), 11);
    setStringParameter(action, FNAME_1, backupBaseFilename.getText(), 11);
    setStringParameter(action, PICSEQEXP, actionsService.convertImageToBotzwareName(imageFormatCombo.getText()),
        11);
    // The spinner's bounds limit the count written here to the range 0 to 1000.
    action.setMaximumPictureCount(maxPicsCombo.getSelection());
    action.setIncludeGraph(includeGraphButton.getSelection());
    action.setIncludeMaps(includeMapsButton.getSelection());
    // The include-sound value is written only when every bot supports audio; otherwise the action
    // keeps whatever value it already had.
    if (allBotsSupportAudio)
    {
      action.setIncludeSound(includeSoundButton.getSelection());
    }

    // Severities are collected in the fixed order INFO, WARN, ERROR, CRITICAL, FAIL, whatever
    // order the boxes were clicked in. With only info and critical checked, the action receives
    // [INFO, CRITICAL]; with none checked, it receives an empty array.
    List<Severity> severityList = new ArrayList<Severity>();
    if (infoSeverityButton.getSelection())
    {
      severityList.add(Severity.INFO);
    }
    if (warningSeverityButton.getSelection())
    {
      severityList.add(Severity.WARN);
    }
    if (errorSeverityButton.getSelection())
    {
      severityList.add(Severity.ERROR);
    }
    if (criticalSeverityButton.getSelection())
    {
      severityList.add(Severity.CRITICAL);
    }
    if (failureSeverityButton.getSelection())
    {
      severityList.add(Severity.FAIL);
    }
    action.setSeverityList(severityList.toArray(new Severity[severityList.size()]));
  }

  /**
   * Returns the same text that configureActionParams writes as the action label, so the name
   * reflects the field as it currently stands.
   */
  @Override
  public String getActionName()
  {
    return actionText.getText();
  }

  /**
   * Returns a fixed class id string that does not depend on the alertActionClass passed to the
   * constructor.
   */
  @Override
  public String getActionClassId()
  {
    return "nbAlertActCls_nbSendFTPAlert";
  }

  /**
   * Rebuilds the combo from the base class's imageFormats list and selects the first entry,
   * replacing both the initial entry and any earlier selection.
   */
  @Override
  public void setupImageFormats()
  {
    imageFormatCombo.removeAll();
    for (String imageType : imageFormats)
    {
      imageFormatCombo.add(imageType);
    }
    // Set a default so we always have a value selected
    if (imageFormatCombo.getItemCount() == 0)
    {
      imageFormatCombo.add("JPEG Files");
    }
    imageFormatCombo.select(0);
  }

  /**
   * Compares the two primary password fields as exact strings, so two blank fields count as a
   * match. It returns false only while the password field has not yet been created.
   */
  private boolean doPrimaryPasswordsMatch()
  {
    if (primaryFtpPasswordText != null)
    {
      return primaryFtpPasswordText.getText().equals(primaryFtpVerifyPasswordText.getText());
    }
    else
    {
      return false;
    }
  }

  /**
   * Performs the same comparison for the backup pair, with the same false result before the field
   * exists.
   */
  private boolean doBackupPasswordsMatch()
  {
    if (backupFtpPasswordText != null)
    {
      return backupFtpPasswordText.getText().equals(backupFtpVerifyPasswordText.getText());
    }
    else
    {
      return false;
    }
  }
}
