/*
 * Sends an export configuration to the server's export-create path: decorateHttpHints adds the
 * config, serialized with objectToXml, as the export parameter on top of the hints the superclass
 * builds.
 */
package com.obmenix.isxc.reports.model.internal.requesters.export;

import com.obmenix.isxc.util.Host;
import com.netbotz.model.export.ExportConfig;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;

public class CreateExportRequester extends AbstractXmlServerRequester
{
	private final ExportConfig entry;
	
	public CreateExportRequester(Host host, ExportConfig entry)
	{
		super(host, "/nbc/compress/export/create");
		this.entry = entry;
	}

	@Override
	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException
	{
		HttpHints myHints = super.decorateHttpHints(hints);
		myHints.addParameter("export", objectToXml(entry));
		return myHints;
	}
}
