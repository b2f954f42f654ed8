/*
 * Sets up the main window before it opens: 1200 by 800 pixels, a menu bar and a status line, no
 * cool bar, and a title made from the logged-in user name and the server and port held by the
 * ServerConnectionData singleton.
 */
package com.obmenix.isxc.client;

import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

import com.obmenix.isxc.login.ServerConnectionData;

/**
 * The main window: menu bar and status line, titled with the user and the server.
 */
public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

	public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		super(configurer);
	}

	@Override
	public void preWindowOpen() {
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		ServerConnectionData connection = ServerConnectionData.getInstance();
		configurer.setInitialSize(new Point(1200, 800));
		configurer.setShowMenuBar(true);
		configurer.setShowCoolBar(false);
		configurer.setShowStatusLine(true);
		// Needs a logged-in user; Application only runs the workbench after login has stored one,
		// so getUser is set here.
		configurer.setTitle("Monitoring Client - " + connection.getUser().getUsername() + "@" + connection.getServer()
				+ ":" + connection.getPort());
	}
}
