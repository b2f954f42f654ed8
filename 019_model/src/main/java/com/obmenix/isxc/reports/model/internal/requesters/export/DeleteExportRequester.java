/*
 * Asks the server's export-delete path to remove exports by id; each array element is sent under
 * its own numbered parameter, added to the superclass's hints.
 */
package com.obmenix.isxc.reports.model.internal.requesters.export;

import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;

public class DeleteExportRequester extends AbstractXmlServerRequester
{
	private final String[] id;
	
	public DeleteExportRequester(Host host, String[] id)
	{
		super(host, "/nbc/compress/export/delete",false);
		this.id = id;
	}
	
	@Override
	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException
	{
		// Names run id_0, id_1 and so on in array order; an empty array adds no id parameter.
		HttpHints myHints = super.decorateHttpHints(hints);
		
		//generate ids for each entry
		for(int i=0; i< id.length; i++)
			myHints.addParameter(new String("id_" + i), id[i]);

		return myHints;
	}
}
