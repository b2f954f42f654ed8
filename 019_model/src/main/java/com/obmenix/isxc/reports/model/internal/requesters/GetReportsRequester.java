/*
 * Fetches saved report entries from the server's report-get path, optionally for one device group.
 * handleXmlResult stores the single collection the reply holds, and getReports returns it, which
 * is null until a result is handled.
 */
package com.obmenix.isxc.reports.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.model.report.ReportEntry;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;

public class GetReportsRequester extends AbstractXmlServerRequester
{
	private Collection<ReportEntry> _savedReports;
	private String _deviceGroupId;
	
	public GetReportsRequester(Host host)
	{
		super(host, "/nbc/compress/report/get");
	}
	
	public GetReportsRequester(Host host, String deviceGroupId)
	{
		super(host, "/nbc/compress/report/get");
		_deviceGroupId = deviceGroupId;
	}
	
	public Collection<ReportEntry> getReports()
	{
		return _savedReports;
	}
	
	@Override
	protected HttpHints decorateHttpHints(HttpHints hints) throws IOException
	{
		HttpHints myHints = super.decorateHttpHints(hints);
		// Without a device group id, no group parameter is added, and the request carries only the
		// superclass's hints.
		if(_deviceGroupId != null) {
			myHints.addParameter("nbDeviceGroupID", _deviceGroupId);
		}
		return myHints;
	}
	
	@SuppressWarnings("unchecked")
	protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException
	{
		// The reply is read as one serialized collection; the unchecked cast does not check its
		// element type.
		_savedReports = (Collection<ReportEntry>)input.readObject();
	}
}
