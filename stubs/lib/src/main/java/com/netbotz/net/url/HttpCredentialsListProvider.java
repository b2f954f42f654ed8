/* Replacement for the outside HTTP library: written from its callers in this project. */
package com.netbotz.net.url;

import java.net.PasswordAuthentication;
import java.util.List;

/**
 * Answers which user names and passwords to try for a host.
 */
public interface HttpCredentialsListProvider {

	List<PasswordAuthentication> getCredentialsList(String realm, String host, int port, boolean isSSL);
}
