/*
 * A general surveillance request: a path, an optional named argument sent as XML, and an optional
 * single reply object. The readsResult flag is handed to the base requester. getResult gives the
 * object that was read, or null when no reply was read.
 */
package com.obmenix.isxc.surveillance.model.internal.requesters;

import java.io.IOException;
import java.io.ObjectInputStream;

import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;
import com.obmenix.isxc.login.ServerConnectionData;

/**
 * A surveillance request to the logged-in server with at most one object parameter, reading at most
 * one object.
 */
public class SurveillanceRequester extends AbstractXmlServerRequester {

	/**
	 * The parameter name; when it is null no parameter is added and the argument is ignored.
	 */
	private final String	parameter;
	private final Object	argument;
	private Object			result;

	/**
	 * @param parameter the name of the parameter the argument goes in as XML, null for none
	 */
	public SurveillanceRequester(String path, String parameter, Object argument, boolean readsResult) {
		// The readsResult flag is passed straight to the base requester.
		super(ServerConnectionData.getInstance().getHost(), path, readsResult);
		this.parameter = parameter;
		this.argument = argument;
	}

	@Override
	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
		HttpHints httpHints = super.decorateHttpHints(hints);
		if (parameter != null) {
			// The argument is turned into XML as it stands, so it must be a type the base
			// requester can serialize; callers pass ArrayList copies.
			httpHints.addParameter(parameter, objectToXml(argument));
		}
		return httpHints;
	}

	@Override
	protected void handleXmlResult(ObjectInputStream inputStream) throws ClassNotFoundException, IOException {
		// The reply is one object and is left uncast; the caller casts it to the type that its
		// path returns.
		result = inputStream.readObject();
	}

	public Object getResult() {
		// This is null until a reply has been read.
		return result;
	}
}
