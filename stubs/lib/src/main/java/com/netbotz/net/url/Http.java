/* Replacement for the outside HTTP library: written from its callers in this project. */
package com.netbotz.net.url;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.PasswordAuthentication;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;

/**
 * Sends requests as HTTP POSTs with form parameters, using commons-httpclient. Credentials for a host
 * come from the provider and are sent with the first request (basic authentication).
 */
public final class Http {

	private static final HttpClient					CLIENT	= new HttpClient(new MultiThreadedHttpConnectionManager());
	private static volatile HttpCredentialsListProvider	credentialsProvider;
	private static volatile File						homeDirectory;

	static {
		CLIENT.getHttpConnectionManager().getParams().setDefaultMaxConnectionsPerHost(20);
		CLIENT.getHttpConnectionManager().getParams().setMaxTotalConnections(40);
		CLIENT.getParams().setAuthenticationPreemptive(true);
	}

	private Http() {
	}

	/**
	 * @param homeDirectory the client's folder for its files (created when missing)
	 * @param fipsMode whether only FIPS algorithms may be used (the JDK's providers decide)
	 */
	public static void initialize(String homeDirectory, boolean fipsMode) {
		File home = new File(homeDirectory);
		home.mkdirs();
		Http.homeDirectory = home;
	}

	public static File getHomeDirectory() {
		return homeDirectory;
	}

	public static void setCredentialsProvider(HttpCredentialsListProvider provider) {
		credentialsProvider = provider;
	}

	/**
	 * Sends the request and waits for the answer's status.
	 * 
	 * @return the result, never null: on failure it holds the error and no stream
	 */
	public static HttpResult execute(HttpHints hints) {
		PostMethod post = new PostMethod(hints.getURL().toString());
		try {
			for (String[] parameter : hints.getParameters()) {
				post.addParameter(parameter[0], parameter[1] == null ? "" : parameter[1]);
			}
			if (hints.getHttpRequest() != null) {
				post.setRequestEntity(new RequestBody(hints.getHttpRequest()));
			}
			if (hints.getLocale() != null) {
				post.setRequestHeader("Accept-Language", hints.getLocale().toLanguageTag());
			}
			post.getParams().setSoTimeout(hints.getTimeout());
			post.setDoAuthentication(true);
			String host = hints.getURL().getHost();
			int port = hints.getURL().getPort();
			HttpCredentialsListProvider provider = credentialsProvider;
			List<PasswordAuthentication> credentials = provider == null ? null
					: provider.getCredentialsList(null, host, port, "https".equals(hints.getURL().getProtocol()));
			if (credentials != null && !credentials.isEmpty()) {
				PasswordAuthentication first = credentials.get(0);
				CLIENT.getState().setCredentials(new AuthScope(host, port),
						new UsernamePasswordCredentials(first.getUserName(), new String(first.getPassword())));
			}
			int status = CLIENT.executeMethod(post);
			if (status / 100 == 2) {
				return new HttpResult(post, null);
			}
			String message = post.getResponseBodyAsString();
			post.releaseConnection();
			return new HttpResult(null, new HttpError(status,
					message == null || message.isEmpty() ? post.getStatusText() : message.trim(), null));
		} catch (IOException | RuntimeException e) {
			post.releaseConnection();
			return new HttpResult(null, new HttpError(0, e.getMessage(), e));
		}
	}

	/**
	 * A body its request writes.
	 */
	private static final class RequestBody implements RequestEntity {

		private final HttpRequest	request;

		RequestBody(HttpRequest request) {
			this.request = request;
		}

		@Override
		public boolean isRepeatable() {
			return false;
		}

		@Override
		public void writeRequest(OutputStream out) throws IOException {
			request.write(out);
		}

		@Override
		public long getContentLength() {
			return request.getContentLength();
		}

		@Override
		public String getContentType() {
			return request.getContentType();
		}
	}
}
