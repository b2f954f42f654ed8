package com.obmenix.isxc.client;

import java.io.File;
import java.util.Arrays;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;

import com.obmenix.isxc.eventsystem.ServerEventHandler;
import com.obmenix.isxc.login.ServerConnectionData;
import com.obmenix.isxc.login.model.LoginRequester;
import com.obmenix.isxc.ssl.SSLLibraryFactory;
import com.obmenix.isxc.util.FipsUtils;
import com.obmenix.varlib.model.usergroup.User;

/**
 * The client: logs in to the central server named by the program arguments
 * (-server HOST -port PORT -username NAME -userpassword PASSWORD, and -ssl for https), starts the
 * event stream and runs the workbench. Over https, a server certificate that is not trusted yet is
 * shown to the user, who may accept it; the ones always accepted are kept in the key store in
 * user.home/.isxc. A workbench restart ends the session and exits with EXIT_RESTART, so that the launch
 * script starts the client, and its login, again.
 */
public class Application implements IApplication {

	private static final int	LOGIN_TIMEOUT_SECONDS	= 30;
	private static final String	KEY_STORE				= "keystore";

	private static boolean		usingSSL;

	@Override
	public Object start(IApplicationContext context) throws Exception {
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		Display display = PlatformUI.createDisplay();
		try {
			int port = Integer.parseInt(argument(args, "-port", "80"));
			usingSSL = args != null && Arrays.asList(args).contains("-ssl");
			if (usingSSL) {
				// registers the https protocol of the requests, asking the user about untrusted certificates
				SSLLibraryFactory.createSSLLibrary(new File(System.getProperty("user.home") + "/.isxc", KEY_STORE),
						new CertificateDialog(display), port, FipsUtils.isFipsMode());
			}
			String problem = login(argument(args, "-server", "127.0.0.1"), port, argument(args, "-username", ""),
					argument(args, "-userpassword", ""));
			if (problem != null) {
				System.err.println("Login failed: " + problem);
				MessageDialog.openError(null, "Login Failed", problem);
				return Integer.valueOf(1);
			}
			ServerEventHandler.start(ServerConnectionData.getInstance().getHost());
			int returnCode = PlatformUI.createAndRunWorkbench(display, createWorkbenchAdvisor());
			ServerEventHandler.logout();
			return returnCode == PlatformUI.RETURN_RESTART ? IApplication.EXIT_RESTART : IApplication.EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	protected WorkbenchAdvisor createWorkbenchAdvisor() {
		return new ApplicationWorkbenchAdvisor();
	}

	/**
	 * Logs the user in to the server; the user, with the password typed, stays the connection's user.
	 * 
	 * @return null when logged in, else the server's message
	 */
	public static String login(String server, int port, String username, String password) {
		ServerConnectionData connection = ServerConnectionData.getInstance();
		connection.setServer(server);
		connection.setPort(port);
		connection.setUsingSSL(usingSSL);
		// the credentials of the requests are the connection user's, so it is set before the login
		User typed = new User(null, username, false);
		typed.setPassword(password);
		connection.setUser(typed);
		LoginRequester req = new LoginRequester(connection.getHost(), LOGIN_TIMEOUT_SECONDS);
		req.run();
		if (!req.isSuccess()) {
			return req.getProblem() == null ? "Unexpected login failure" : req.getProblem().getMessage();
		}
		User user = (User) req.getUser();
		user.setPassword(password);
		connection.setUser(user);
		return null;
	}

	/**
	 * @return the value that follows the name among the program arguments, else the default
	 */
	protected static String argument(String[] args, String name, String defaultValue) {
		for (int i = 0; args != null && i < args.length - 1; i++) {
			if (args[i].equals(name)) {
				return args[i + 1];
			}
		}
		return defaultValue;
	}

	@Override
	public void stop() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return;
		}
		Display display = PlatformUI.getWorkbench().getDisplay();
		display.syncExec(() -> {
			if (!display.isDisposed()) {
				PlatformUI.getWorkbench().close();
			}
		});
	}
}
