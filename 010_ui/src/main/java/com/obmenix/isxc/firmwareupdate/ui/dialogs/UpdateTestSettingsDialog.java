/*
 * Loads the server's update-retrieval settings when the dialog area is built, shows them in three
 * combos (server URL, comparison order, test flag), and on OK sends a new settings object back
 * through a requester, closing only if that request succeeds. Each combo item's display text is
 * also stored as widget data pointing at its URL or Boolean, so the chosen text maps back to the
 * value. A listener shared by the two read-only combos warns when the test flag is False and the
 * order is Downgrade. createDialogArea must run before applySettings, since it sets serverSettings
 * and creates the combos.
 */
package com.obmenix.isxc.firmwareupdate.ui.dialogs;

import com.obmenix.isxc.firmwareupdate.ui.Messages;
import com.obmenix.isxc.firmwareupdate.ui.requesters.GetUpdateRetrievalSettingsRequester;
import com.obmenix.isxc.firmwareupdate.ui.requesters.SetUpdateRetrievalSettingsRequester;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.util.Host;
import com.obmenix.updateRetrieval.UpdateRetrievalSettings;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class UpdateTestSettingsDialog extends TitleAreaDialog
{   
  /**
   * These ids differ from the JFace OK and Cancel ids, so Dialog.buttonPressed does not call
   * okPressed or cancelPressed; the listeners added in createButtonsForButtonBar do the work
   * instead.
   */
  public static final int CANCEL_BUTTON_ID = 9;
  private static final int OK_BUTTON_ID = 12;
  /**
   * Keys are URLs ending in "/" and values are display titles; insertion order is kept, so the
   * combo lists the URLs in the order addURL was called.
   */
  protected Map<String, String> updateUrls = new LinkedHashMap<String, String>();
  /**
   * Each label doubles as the combo data key that applySettings and the listener use to read the
   * Boolean back.
   */
  protected static final Map<Boolean, String> IS_DEV_VALUES = new LinkedHashMap<Boolean, String>();
  static {
    IS_DEV_VALUES.put(true, "True");
    IS_DEV_VALUES.put(false, "False");
  }
  /**
   * true is Upgrade and false is Downgrade; this is the isUpgrade value of the settings.
   */
  protected static final Map<Boolean, String> ORDER_VALUES = new LinkedHashMap<Boolean, String>();
  static {
    ORDER_VALUES.put(true, "Upgrade");
    ORDER_VALUES.put(false, "Downgrade");
  }
  
  private static final String DEV_FLAG_TOOLTIP = 
    "The Is Test flag should be set to False, except when running downgrades, or when releasing firmware to the stage or production server";
  private static final String TRANSFER_TYPE_TOOLTIP = "The Is Test flag should be set to True for downgrades";
  
  protected Combo updateUrlCombo;
  protected Combo isDevBuildCombo;
  protected Combo compOrderCombo;
  /**
   * Holds the settings loaded in createDialogArea, or a default object if loading failed; only its
   * version is carried into the settings that are saved.
   */
  protected UpdateRetrievalSettings serverSettings;
  
  public UpdateTestSettingsDialog(Shell parentShell)
  {    
    super(parentShell);
    // Adds modality to the parent's style bits rather than replacing them.
    setShellStyle(parentShell.getStyle() | SWT.APPLICATION_MODAL);    
    addURL("https://updates.vendor.example:443/isxc/", "Production");
    addURL("https://updatesstage.vendor.example:443/isxc/", "Stage");
    addURL("http://updatesdev.vendor.example:80/isxc/", "Development");
  }
  
	
	/**
	 * Configure the shell
	 * 
	 * @param newShell
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Device Update Test Settings");
	}

	/**
	 * Settings are fetched before any widget is built, so the dialog waits for the server request.
	 */
	protected Control createDialogArea(Composite parent) {
	  
	  //Set up title
	  setTitle("Firmware Update Test Settings");
	  
	  //Retrieve settings from server
    serverSettings = getSettings();  
    // A failed load falls back to a default UpdateRetrievalSettings, whose values come from its
    // no-argument constructor.
    if(serverSettings == null) {
      setErrorMessage("Unable to retrieve test settings.  Using default settings.");
      serverSettings = new UpdateRetrievalSettings();
    }
    else {
      setMessage("Configure your settings for firmware update testing.  " +
          "View available upgrades on http://builds.example/isxc.");
    }    
    parent.setLayout(new GridLayout());
    
    // A centred two-column composite holds label and control pairs, one pair per row.
    GridData compData = new GridData(SWT.CENTER,
        SWT.CENTER, true, true);
    Composite comp = new Composite(parent, SWT.NONE);
    comp.setLayoutData(compData);
    GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    comp.setLayout(layout);

    Label  updateUrlLabel = new Label(comp, SWT.NONE);
    updateUrlLabel.setLayoutData(new GridData());
    updateUrlLabel.setText("Update Server URL:");
    // Without READ_ONLY the user can type a URL that is not in the list.
    updateUrlCombo = new Combo(comp, SWT.DROP_DOWN);
    updateUrlCombo.setLayoutData(new GridData());
    updateUrlCombo.setLayout(new GridLayout());
    // setData(title, url) lets getData(getText()) return the URL for a chosen title.
    for(Map.Entry<String, String> urlInfo : updateUrls.entrySet()) {
      updateUrlCombo.add(urlInfo.getValue());
      updateUrlCombo.setData(urlInfo.getValue(), urlInfo.getKey());
    }    
    // Matching is exact against the normalized keys; for example, a server URL lacking the
    // trailing "/" is not matched and appears as raw text instead of a title.
    if(updateUrls.keySet().contains(serverSettings.getUpdateUrl())) {
      updateUrlCombo.select(updateUrlCombo.indexOf(updateUrls.get(serverSettings.getUpdateUrl())));
    }
    else {
      updateUrlCombo.setText(serverSettings.getUpdateUrl());
    }
    
    // Programmatic select does not fire SWT selection events, so this check runs only after the
    // user changes one of the two combos. Clearing the message with null also removes any
    // load-failure message set above.
    SelectionListener downgradeSettingsCheck = new SelectionListener() {
      @Override
      public void widgetDefaultSelected(SelectionEvent e)
      {}

      @Override
      public void widgetSelected(SelectionEvent e)
      {
        // The test flag is negated, so choosing False together with Downgrade makes both values
        // true and shows the warning.
        Boolean isProd = !((Boolean) isDevBuildCombo.getData(isDevBuildCombo.getText())).booleanValue();
        Boolean isDowngrade = !((Boolean) compOrderCombo.getData(compOrderCombo.getText())).booleanValue();
        if(isProd && isDowngrade) {
          setErrorMessage(TRANSFER_TYPE_TOOLTIP);
        }
        else {
          setErrorMessage(null);
        }
      }
    };
    
    Label  compOrderLabel = new Label(comp, SWT.NONE);
    compOrderLabel.setLayoutData(new GridData());
    compOrderLabel.setText("Comparison Order:");
    // READ_ONLY keeps the text equal to one of the labels, so getData on that text always finds a
    // stored Boolean.
    compOrderCombo = new Combo(comp, SWT.DROP_DOWN | SWT.READ_ONLY);
    compOrderCombo.setLayoutData(new GridData());
    compOrderCombo.setLayout(new GridLayout());
    for(Map.Entry<Boolean, String> orderVal : ORDER_VALUES.entrySet()) {
      compOrderCombo.add(orderVal.getValue());
      compOrderCombo.setData(orderVal.getValue(), orderVal.getKey());
    }
    compOrderCombo.select(compOrderCombo.indexOf(ORDER_VALUES.get(serverSettings.getIsUpgrade())));
    compOrderCombo.addSelectionListener(downgradeSettingsCheck);    
   
    Label  isDevBuildLabel = new Label(comp, SWT.NONE);
    isDevBuildLabel.setLayoutData(new GridData());
    isDevBuildLabel.setText("Is Test:");
    isDevBuildCombo = new Combo(comp, SWT.DROP_DOWN | SWT.READ_ONLY);
    isDevBuildCombo.setLayoutData(new GridData());
    isDevBuildCombo.setLayout(new GridLayout());
    for(Map.Entry<Boolean, String> isDevVal : IS_DEV_VALUES.entrySet()) {
      isDevBuildCombo.add(isDevVal.getValue());
      isDevBuildCombo.setData(isDevVal.getValue(), isDevVal.getKey());
    }
    isDevBuildCombo.select(isDevBuildCombo.indexOf(IS_DEV_VALUES.get(serverSettings.getIsDevFlag())));
    isDevBuildCombo.setToolTipText(DEV_FLAG_TOOLTIP);
    isDevBuildCombo.addSelectionListener(downgradeSettingsCheck);    
    
    return comp;
	}
	
  @Override
  public boolean isHelpAvailable()
  {
    return false;
  }
  
  @Override
  protected void createButtonsForButtonBar(Composite parent)
  {
    // true makes OK the default button.
    Button okButton = createButton(parent, OK_BUTTON_ID, "OK", true);
    okButton.addSelectionListener(new SelectionListener() {

      @Override
      public void widgetDefaultSelected(SelectionEvent e)
      {}

      @Override
      public void widgetSelected(SelectionEvent e)
      {
        applySettings();
      }      
    });
    
    Button cancelButton = createButton(parent, CANCEL_BUTTON_ID, "Cancel", false);
    cancelButton.addSelectionListener(new SelectionListener() {

      @Override
      public void widgetDefaultSelected(SelectionEvent e)
      {}

      @Override
      public void widgetSelected(SelectionEvent e)
      {
        close();
      }      
    });
  }
	
	/**
	 * Returns null when the requester reports failure; createDialogArea then falls back to
	 * defaults.
	 */
	private UpdateRetrievalSettings getSettings() {
	  UpdateRetrievalSettings settings = null;
	  Host host = ServerConnectionData.getInstance().getHost();
	  GetUpdateRetrievalSettingsRequester req = new GetUpdateRetrievalSettingsRequester(host);
	  // run() is called directly, and isSuccess is read immediately afterwards.
	  req.run();
	  if(req.isSuccess()) {
	    settings = req.getSettings();
	  }
	  return settings;
	}
	
	/**
	 * Builds settings from the current combo texts, copies the loaded version, and sends them to
	 * the server over the current connection's host.
	 */
	private void applySettings() {
    String url = (String) updateUrlCombo.getData(updateUrlCombo.getText());
    // A typed URL has no stored data, so the text is used as entered, with no trailing "/" added;
    // choosing "Stage" instead yields the stored stage URL.
    if(url == null) {
      url = updateUrlCombo.getText();
    }
    Boolean isDev = (Boolean) isDevBuildCombo.getData(isDevBuildCombo.getText());
    Boolean isUpgrade = (Boolean) compOrderCombo.getData(compOrderCombo.getText());
    UpdateRetrievalSettings settings = new UpdateRetrievalSettings(url, isDev, isUpgrade);
    settings.setVersion(serverSettings.getVersion());
    
    Host host = ServerConnectionData.getInstance().getHost();
    SetUpdateRetrievalSettingsRequester req = new SetUpdateRetrievalSettingsRequester(host, settings);
    req.run();
    // On failure the dialog stays open behind an error box, so the user can retry or cancel.
    if(req.isSuccess()) {
      close();
    }
    else {
      MessageDialog.openError(Display.getDefault().getActiveShell(), 
            Messages.deviceFirmwareUpdate, 
            "There was an error applying the test settings");
    }
	}
	
	/**
	 * Appends "/" when it is missing, so ".../isxc" becomes ".../isxc/". Adding the same
	 * normalized URL twice replaces its title but keeps its first position.
	 */
	private void addURL(String url, String title) {
	  String updateURL = url;
    if(!updateURL.endsWith("/")) updateURL += "/";
    updateUrls.put(updateURL, title);
	}
}
