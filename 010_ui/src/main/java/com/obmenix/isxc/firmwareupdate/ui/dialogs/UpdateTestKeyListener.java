package com.obmenix.isxc.firmwareupdate.ui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Listens for the key sequence to open the test dialog for 
 * device update firmware testing.
 */
public class UpdateTestKeyListener implements KeyListener {

	/** Test string for the test dialog */
	protected static final String TEST_KEY_STRING = "testsettings";
	
	/** Tracker of the character position in the test key string */
	protected int charPosition;
	
	/**
	 * Default constructor.
	 */
	public UpdateTestKeyListener() {
		//-- do nothing special
	}

	/** 
	 * The comparison here looks at the key pressed and the Ctrl state to 
	 * trigger the dialog.  The controls are in place to help a developer or 
	 * tester exercise the client to verify the updates.
	 * 
	 * {@inheritDoc} 
	 */
	public void keyPressed(KeyEvent e) {
		//-- ensure control is held while the key is typed
		if((e.stateMask & SWT.CTRL) == SWT.CTRL) {
			//-- lower case match
			if(Character.toLowerCase(e.keyCode) == TEST_KEY_STRING.charAt(charPosition)) {
				// Only keys typed with Ctrl held count; keys without Ctrl are ignored and keep the
				// progress.
				charPosition++;
				if(charPosition == TEST_KEY_STRING.length()) {
					// Reset before opening so the next sequence starts from the first letter
					// again.
					charPosition = 0;
					//-- display the test dialog
					final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
					UpdateTestSettingsDialog dlg = new UpdateTestSettingsDialog(shell);
					dlg.open();
				}
			} else {
				// A wrong key restarts the sequence without being checked against the first
				// letter. A wrong Ctrl+t therefore does not begin a new attempt; another Ctrl+t is
				// needed.
				charPosition = 0;
			}
		}
	}

	/** Not used */
	public void keyReleased(KeyEvent e) {}
}
