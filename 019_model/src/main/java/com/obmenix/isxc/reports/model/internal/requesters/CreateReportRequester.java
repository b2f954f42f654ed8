/*
 * Sends a report entry to the server's report-create path: decorateHttpHints takes the hints the
 * superclass builds and adds the entry, converted with objectToXml, as the single report
 * parameter.
 */
package com.obmenix.isxc.reports.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.model.report.ReportEntry;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;

public class CreateReportRequester extends AbstractXmlServerRequester
{
	private final ReportEntry entry;
	
	public CreateReportRequester(Host host, ReportEntry entry)
	{
		super(host, "/nbc/compress/report/create");
		this.entry = entry;
	}
	
	@Override
	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException
	{
		HttpHints myHints = super.decorateHttpHints(hints);
		myHints.addParameter("report", objectToXml(entry));
		return myHints;
	}
}
