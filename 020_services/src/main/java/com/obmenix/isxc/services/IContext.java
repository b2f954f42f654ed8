package com.obmenix.isxc.services;

/**
 * Allows an object to return an identifying string. Clients will typically map
 * to keys on a map.
 */
public interface IContext {
	/**
	 * Compared with equals in WorkbenchContext.isEqual, so the value must not be null there.
	 */
	String getContext();	
}
