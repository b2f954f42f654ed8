/* Replacement for the outside request library: written from its callers in this project. */
package com.netbotz.request;

import java.io.IOException;

import com.netbotz.net.url.Http;
import com.netbotz.net.url.HttpError;
import com.netbotz.net.url.HttpHints;
import com.netbotz.net.url.HttpResult;
import com.netbotz.xfer.Decoder;
import com.obmenix.isxc.util.Host;

/**
 * One request to a path on a host: run() posts the parameters that decorateHttpHints adds and hands
 * a successful answer to handleHttpResult.
 */
public abstract class AbstractServerRequester {

	private final Host		host;
	private final String	path;
	private int				timeout	= 60000;
	private int				retries;
	private HttpResult		httpResult;
	private boolean			success;
	private Throwable		problem;
	private HttpError		httpError;
	private volatile boolean	closed;

	protected AbstractServerRequester(Host host, String path) {
		this.host = host;
		this.path = path;
	}

	public Host getHost() {
		return host;
	}

	public int getTimeout() {
		return timeout;
	}

	/**
	 * @param timeout the read timeout in milliseconds
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * @param retries how many times to send the request again when no answer came
	 */
	public void setRetries(int retries) {
		this.retries = retries;
	}

	/**
	 * @return the result of the last run, null before one
	 */
	public HttpResult getHttpResult() {
		return httpResult;
	}

	/**
	 * Adds this request's parameters; subclasses call super first.
	 */
	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
		return hints;
	}

	/**
	 * Reads the answer of a successful request.
	 */
	protected abstract void handleHttpResult(HttpResult result) throws IOException;

	/**
	 * Sends the request and reads its answer.
	 * 
	 * @return whether it succeeded
	 */
	public boolean run() {
		success = false;
		problem = null;
		httpError = null;
		closed = false;
		HttpResult result = null;
		try {
			HttpHints hints = new HttpHints(host.createURL(path));
			hints.setTimeout(getTimeout());
			hints = decorateHttpHints(hints);
			result = Http.execute(hints);
			for (int retry = 0; retry < retries && result.getError() != null && result.getError().getStatusCode() == 0; retry++) {
				result = Http.execute(hints);
			}
			httpResult = result;
			if (result.isSuccess()) {
				success = true;
				handleHttpResult(result);
			} else {
				httpError = result.getError();
				problem = httpError;
			}
		} catch (IOException | RuntimeException e) {
			setProblem(e);
		} finally {
			if (result != null) {
				result.close();
			}
			closed = true;
		}
		return isSuccess();
	}

	public boolean isSuccess() {
		return success && problem == null;
	}

	public boolean isFailed() {
		return !isSuccess();
	}

	public boolean isClosed() {
		return closed;
	}

	/**
	 * Marks the request failed.
	 */
	public void setProblem(Throwable problem) {
		this.problem = problem;
	}

	public Throwable getProblem() {
		return problem;
	}

	public HttpError getHttpError() {
		return httpError;
	}

	/**
	 * @return the HTTP status of a refused request, 0 otherwise
	 */
	public int getURLReturnCode() {
		return httpError == null ? 0 : httpError.getStatusCode();
	}

	/**
	 * Encodes an object parameter in the wire format.
	 */
	protected String objectToXml(Object object) {
		return Decoder.toXml(object);
	}
}
