/*
 * Answers the SSL library's question about an untrusted certificate by opening a three-button
 * warning MessageDialog on the display's UI thread. The certificate's toString is shown in the
 * dialog, and the index of the button pressed is mapped to a Response through the parallel BUTTONS
 * and RESPONSES arrays.
 */
package com.obmenix.isxc.client;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

import com.obmenix.isxc.ssl.ISSLCertificateAcceptor;
import com.obmenix.isxc.ssl.SSLCertificate;

/**
 * Asks the user about a server certificate that nothing trusted vouches for: shows its subject, issuer,
 * validity and fingerprints, and answers Accept (for this run), Always Accept (the certificate is kept
 * in the key store and not asked about again) or Reject. Asked on the display's thread, whichever
 * thread connects.
 */
public class CertificateDialog implements ISSLCertificateAcceptor {

	public static final String		TITLE		= "Server Certificate";
	/**
	 * Indexed together with RESPONSES: button i answers RESPONSES[i], so both arrays must keep the
	 * same order and length.
	 */
	private static final String[]	BUTTONS		= { "Accept", "Always Accept", "Reject" };
	private static final Response[]	RESPONSES	= { Response.Accepted, Response.AlwaysAccepted, Response.NotAccepted };

	private final Display			display;

	public CertificateDialog(Display display) {
		this.display = display;
	}

	@Override
	public Response acceptCertificate(SSLCertificate cert) {
		// A one-element array lets the lambda that runs on the UI thread hand the index back;
		// syncExec blocks the calling thread until the dialog closes.
		int[] button = { -1 };
		// Button 2, Reject, is the default button.
		display.syncExec(() -> button[0] = new MessageDialog(null, TITLE, null,
				"The server's certificate is not trusted. Trust it?\n\n" + cert, MessageDialog.WARNING, 2, BUTTONS).open());
		// closing the dialog rejects the certificate
		return button[0] < 0 ? Response.NotAccepted : RESPONSES[button[0]];
	}
}
