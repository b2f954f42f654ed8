/*
 * Sends an export configuration to the server's export-test path and records the string the reply
 * returns, so callers can ask isFailed afterwards.
 */
package com.obmenix.isxc.reports.model.internal.requesters.export;

import com.obmenix.isxc.util.Host;
import com.netbotz.model.export.ExportConfig;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

public class TestExportRequester extends AbstractXmlServerRequester
{
	private final ExportConfig entry;
	private String successOrFailure;
	
	public TestExportRequester(Host host, ExportConfig export)
	{
		super(host, "/nbc/compress/export/test");
		this.entry =  export;
	}
	
	/**
	 * Only the exact string "success" counts as passing; any other reply, a null reply, or no
	 * reply yet makes this true.
	 */
	public boolean isFailed() {
		return !"success".equals(successOrFailure);
	}
	
	@Override
	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException
	{
		HttpHints myHints = super.decorateHttpHints(hints);
		myHints.addParameter("export", objectToXml(entry));
		return myHints;
	}
	
	protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException
	{
		successOrFailure = (String)input.readObject();
	}
}
