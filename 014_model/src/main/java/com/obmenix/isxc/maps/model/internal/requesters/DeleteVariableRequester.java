/*
 * Asks the server to delete variables by id. Each id is sent as a repeated "id" parameter, and the
 * response body is ignored. The host-only constructor starts with an empty set, so nothing is sent
 * until ids are added.
 */
package com.obmenix.isxc.maps.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.Persistent;
import com.netbotz.net.url.HttpHints;
import com.netbotz.net.url.HttpResult;
import com.netbotz.request.AbstractServerRequester;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class DeleteVariableRequester extends AbstractServerRequester {

	/**
	 * A set, so an id added twice is sent once. HashSet gives no fixed parameter order.
	 */
	private Set<String> _ids;

	public DeleteVariableRequester(Host host) {
		super(host, "/nbc/compress/variable/delete");
		_ids = new HashSet<String>();
	}

	 /**
	  * obj must be non-null, because its id is read at once.
	  */
	 public DeleteVariableRequester(Host host, Persistent obj){
	     this(host);
	     add(obj);
	 }

	 private void add(Persistent obj){
	     _ids.add(obj.getId());
	 }

	 @Override
	 protected void handleHttpResult(HttpResult result)
	         throws IOException {
	     // nothing to do
	 }

	 @Override
	 protected HttpHints decorateHttpHints(HttpHints hints) throws IOException {
	     HttpHints httpHints = super.decorateHttpHints(hints);
	     // Each id becomes its own "id" parameter. An empty set sends none.
	     for(String id : _ids){
	         httpHints.addParameter("id", id);
	     }
	     return httpHints;
	 }
}
