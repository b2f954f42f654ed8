/*
 * Startup service that subscribes to the firmware update service's retrieval status and offers to
 * open the firmware update dialog once updates are available. loadModel reads the service from the
 * dependencies declared in loadAfter and registers this object as a listener; unloadModel removes
 * it, so it must follow a successful loadModel. The question prompt is posted to the display
 * thread with asyncExec.
 */
package com.obmenix.isxc.firmwareupdate.ui.internal;

import com.obmenix.isxc.firmwareupdate.model.IFirmwareUpdateService;
import com.obmenix.isxc.firmwareupdate.model.IUpdateRetrievalListener;
import com.obmenix.isxc.firmwareupdate.ui.Messages;
import com.obmenix.isxc.firmwareupdate.ui.dialogs.FirmwareUpdateDialog;
import com.obmenix.isxc.services.AbstractStartupService;
import com.obmenix.isxc.services.IStartupService;
import com.obmenix.updateRetrieval.UpdateRetrievalStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class UpdatesAvailableNotifier extends AbstractStartupService implements IUpdateRetrievalListener
{
  private IFirmwareUpdateService firmwareUpdateService;
  
	@Override
	public void updateRetrievalStatusNotification(UpdateRetrievalStatus status, boolean updatesAvailable) {
    // Nothing is shown while getShowPopups is false.
    if(firmwareUpdateService.getShowPopups()) {
      boolean isComplete = false;
      // The first condition requires no updates, so combined with the check below, a prompt
      // appears only for RETRIEVAL_COMPLETE or an error status with updatesAvailable true. For
      // example, CHECK_COMPLETE with updates available shows nothing and waits for retrieval to
      // finish.
      if((UpdateRetrievalStatus.CHECK_COMPLETE.equals(status) && !updatesAvailable)
          || UpdateRetrievalStatus.RETRIEVAL_COMPLETE.equals(status)
          || status.isError()) {
        isComplete = true;
      }    
      if(isComplete && updatesAvailable) {
        Display.getDefault().asyncExec(new Runnable() {
          public void run() {
            Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
            boolean yes = MessageDialog.openQuestion(
                shell, 
                Messages.updatesAvailablePopupTitle, 
                Messages.updatesAvailablePopupMsg);
            // Answering yes opens the dialog on the same workbench shell.
            if(yes) {
              FirmwareUpdateDialog dialog = new FirmwareUpdateDialog(shell); 
              dialog.open();
            }              
          }
        });
      }    
    }
	}

	@Override
	public List<Class> loadAfter() {
	  List<Class> dependencies = new ArrayList<Class>();
	  dependencies.add(IFirmwareUpdateService.class);
		return dependencies;
	}

	@Override
	public String getTaskMessage() {
		return Messages.loadingFirmwareUpdateNotifier;
	}

	@Override
	public boolean loadModel() {
	  Map<Class<IStartupService>, IStartupService> dependencies = getModelDependencies();
	  firmwareUpdateService = (IFirmwareUpdateService)dependencies.get(IFirmwareUpdateService.class);
	  firmwareUpdateService.addRetrievalStatusListener(this);
		// Always reports success; registration itself returns nothing to check.
		return true;
	}
	
	@Override
	public void unloadModel() {
		firmwareUpdateService.removeRetrievalStatusListener(this);
	}
}
