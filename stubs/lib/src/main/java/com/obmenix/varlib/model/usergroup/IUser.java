/* Replacement for the outside variable library (varlib): written from its callers in this project. */
package com.obmenix.varlib.model.usergroup;

/**
 * A user of the server.
 */
public interface IUser {

	int getUserId();

	String getUsername();

	/**
	 * @return the password the client logged in with; the server never sends one
	 */
	String getPassword();

	boolean isAdmin();
}
