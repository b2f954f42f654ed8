/*
 * Fetches all saved export configurations from the server's export-get path; handleXmlResult
 * stores the one collection the reply holds.
 */
package com.obmenix.isxc.reports.model.internal.requesters.export;

import com.obmenix.isxc.util.Host;
import com.netbotz.model.export.ExportConfig;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;

public class GetExportRequester extends AbstractXmlServerRequester
{
	private Collection<ExportConfig> exports;
	
	public GetExportRequester(Host host)
	{
		super(host, "/nbc/compress/export/get");
	}
	/**
	 * Null until handleXmlResult has run; after that it is the collection read from the reply.
	 */
	public Collection<ExportConfig> getExportConfigs()
	{
		return exports;
	}
	
	@SuppressWarnings("unchecked")
	protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException
	{
		exports = (Collection<ExportConfig>)input.readObject();
	}
}
