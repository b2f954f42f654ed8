/* Replacement for the outside request library: written from its callers in this project. */
package com.netbotz.request;

import java.io.IOException;
import java.io.ObjectInputStream;

import com.netbotz.net.url.HttpResult;
import com.netbotz.xfer.Decoder;
import com.obmenix.isxc.util.Host;

/**
 * A request whose answer is a stream of objects.
 */
public abstract class AbstractXmlServerRequester extends AbstractServerRequester {

	private final boolean	readsResult;

	protected AbstractXmlServerRequester(Host host, String path) {
		this(host, path, true);
	}

	/**
	 * @param readsResult false when the answer carries no objects to read
	 */
	protected AbstractXmlServerRequester(Host host, String path, boolean readsResult) {
		super(host, path);
		this.readsResult = readsResult;
	}

	@Override
	protected void handleHttpResult(HttpResult result) throws IOException {
		if (!readsResult) {
			return;
		}
		try (ObjectInputStream input = new Decoder().createObjectInputStream(result.getInputStream())) {
			handleXmlResult(input);
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		}
	}

	protected void handleXmlResult(ObjectInputStream inputStream) throws ClassNotFoundException, IOException {
	}
}
