/*
 * Generic requester that deserialises one Java-serialised list from the server path it is built
 * with; the three constants are the known paths. result stays null until handleXmlResult runs, so
 * read getResult only after a successful request.
 */
package com.obmenix.isxc.device.model.internal.requesters;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

import com.netbotz.request.AbstractXmlServerRequester;
import com.obmenix.isxc.login.ServerConnectionData;

/**
 * Reads one list of model objects from the logged-in server.
 */
public class ListRequester<T> extends AbstractXmlServerRequester {

	public static final String	DEVICES	= "/nbc/compress/device/list";
	public static final String	GROUPS	= "/nbc/compress/devicegroup/list";
	public static final String	CAMERAS	= "/nbc/compress/camera/list";

	private List<T>				result;

	public ListRequester(String path) {
		super(ServerConnectionData.getInstance().getHost(), path);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void handleXmlResult(ObjectInputStream inputStream) throws ClassNotFoundException, IOException {
		// The cast is unchecked: elements of the wrong type surface as ClassCastException only
		// where they are later used.
		result = (List<T>) inputStream.readObject();
	}

	public List<T> getResult() {
		return result;
	}
}
