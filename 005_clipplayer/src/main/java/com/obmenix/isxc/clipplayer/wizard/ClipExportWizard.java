/*
 * Wraps the export page in a wizard and, on finish, turns the page's chosen format key and file
 * path into parameters for the supplied handler. performFinish looks the page up by name, so
 * addPages must have added it first. Before overwriting an existing file, it asks the user.
 */
package com.obmenix.isxc.clipplayer.wizard;

import com.obmenix.isxc.clipplayer.Messages;
import com.obmenix.isxc.clipplayer.player.IClipContainer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class ClipExportWizard extends Wizard {
    private final IClipContainer cameraClip;
    private final AbstractHandler handler;
    
    public ClipExportWizard(IClipContainer cameraClip, AbstractHandler handler) {
        this.cameraClip = cameraClip;
        this.handler = handler;
    }
    
    /**
     * Attaches the wizard's help context to the page container before the page controls are built.
     */
    public void createPageControls(Composite pageContainer) {
        PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer,
                "com.obmenix.isxc.clipplayer.ClipExportWizardContextId");
        super.createPageControls(pageContainer);
    }

    public void addPages() {
        addPage(new ExportClipsPage(cameraClip));
        this.setWindowTitle(Messages.exportclipwindowtitle);
    }
    
    @Override
    public boolean performFinish() {
        // get the results of the page
        ExportClipsPage page = (ExportClipsPage) getPage(ExportClipsPage.PAGE_NAME);
        String selectedKey = page.getSelected();
        String path = page.getFilePath();
        
        // get confirmation if file already exists
        boolean allowSave = true;
        if (new File(path).exists()) {
            allowSave = MessageDialog.openQuestion(getShell(), Messages.askOverwriteFileTitle, Messages.askOverwriteFileMessage);
        }
        if (allowSave) {
            // build an execution event to pass to the command
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("CLIPS_KEY", cameraClip);
            // The path is stored under the selected format key, so one format and its path travel
            // together, e.g. "AVI_KEY" mapped to the user's home folder plus "/clip.avi".
            params.put(selectedKey, path);
            // Only the parameter map is filled; the command, trigger and application context are
            // null.
            ExecutionEvent ee = new ExecutionEvent(null, params, null, null);
            
            // execute the handler command.
            try {
                handler.execute(ee);
            } catch (ExecutionException e) {
                // don't handle exception
            }
        }
        // False keeps the wizard open when the user declines to overwrite.
        return allowSave;
    }
}
