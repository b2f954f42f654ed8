/* Replacement for the outside request library: written from its callers in this project. */
package com.netbotz.request;

import java.io.IOException;
import java.io.ObjectInputStream;

import com.netbotz.net.url.HttpHints;
import com.netbotz.xfer.settings.MassConfigDataContainer;
import com.netbotz.xfer.settings.MassConfigPayload;
import com.obmenix.isxc.util.Host;

/**
 * Carries the read or write of an appliance's settings to the central server, which passes it on to
 * the appliance: a POST to /nbc/compress/massCfg/ + the operation ("getMassConfigSettings" to read,
 * "doMassConfig" to write) with the payload as XML ("payload"). The answer goes into the container's
 * requester; then, on the calling thread, the listener is told.
 */
public class MassConfigRequester extends AbstractXmlServerRequester implements NBCRequester {

	private final MassConfigPayload	payload;
	private final IFeedbackListener	listener;

	public MassConfigRequester(Host host, MassConfigPayload payload, String operation, IFeedbackListener listener) {
		super(host, "/nbc/compress/massCfg/" + operation);
		this.payload = payload;
		this.listener = listener;
	}

	@Override
	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
		HttpHints ret = super.decorateHttpHints(hints);
		ret.addParameter("payload", objectToXml(payload));
		return ret;
	}

	@Override
	protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException {
		MassConfigDataContainer container = payload.getContainer();
		if (container.getReadRequester() != null) {
			container.getReadRequester().readResult(input);
		} else {
			container.getWriteRequester().readResult(input);
		}
	}

	@Override
	public boolean run() {
		boolean success = super.run();
		MassConfigDataContainer container = payload.getContainer();
		Requester requester = container.getReadRequester() != null ? container.getReadRequester()
				: container.getWriteRequester();
		requester.setURLReturnCode(getHttpResult() == null ? 0 : getHttpResult().getURLReturnCode());
		if (listener != null) {
			listener.feedbackReceived(this, success ? container : getProblem());
		}
		return success;
	}
}
