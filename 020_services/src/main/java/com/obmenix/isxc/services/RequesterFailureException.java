/*
 * Exception whose message carries the failing requester's name and numeric error code.
 */
package com.obmenix.isxc.services;

public class RequesterFailureException extends Exception {

	public RequesterFailureException(String requesterName, int requesterCode) {
		super("Requester: "+ requesterName +" has failed with error code: "+ requesterCode);
	}
	
}
