/*
 * Asks the server's report-delete path to remove the reports whose ids it holds, sending each id
 * under its own numbered parameter on top of the hints the superclass builds.
 */
package com.obmenix.isxc.reports.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;

public class DeleteReportRequester extends AbstractXmlServerRequester
{
	private final String[] ids;
	
	public DeleteReportRequester(Host host, String[] ids)
	{
		super(host, "/nbc/compress/report/delete");
		this.ids = ids;
	}
	
	@Override
	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException
	{
		// Names run from id_0 upward in array order, so {"r1","r2"} becomes id_0=r1 and id_1=r2;
		// an empty array adds no id parameter.
		HttpHints myHints = super.decorateHttpHints(hints);
		
		//generate ids for each entry
		for(int i=0; i< ids.length; i++)
			myHints.addParameter(new String("id_" + i), ids[i]);

		return myHints;
	}
}
