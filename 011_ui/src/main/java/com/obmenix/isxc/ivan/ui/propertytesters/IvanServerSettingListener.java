package com.obmenix.isxc.ivan.ui.propertytesters;

import com.obmenix.isxc.ivan.ui.dialogs.ChangeIvanURLDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Key listener that opens the ChangeIvanURLDialog once the letters of
 * DEMO_KEY_STRING are typed in order while the Ctrl key is held.
 */
public class IvanServerSettingListener implements KeyListener {
	protected final static String DEMO_KEY_STRING = "demo";
	protected int charPosition = 0;

	@Override
	public void keyPressed(KeyEvent e) {
		// Keys pressed without Ctrl are ignored and leave the progress unchanged.
		if ((e.stateMask & SWT.CONTROL) == SWT.CONTROL) {
			// Letters compare case-insensitively. A wrong key under Ctrl restarts matching from
			// the first letter.
			if (Character.toLowerCase(e.keyCode) == DEMO_KEY_STRING.charAt(charPosition)) {
				charPosition++;
				if (charPosition == DEMO_KEY_STRING.length()){
					// Reset before opening so that typing the full sequence again reopens the
					// dialog.
					charPosition = 0;
					
					//prompt user for server name
					Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
					ChangeIvanURLDialog changeIvanDialog = new ChangeIvanURLDialog(shell);
					changeIvanDialog.open();
				}
			} else {
				charPosition = 0;
			}
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

}
