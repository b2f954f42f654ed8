/* Replacement for the outside variable library (varlib): written from its callers in this project. */
package com.obmenix.varlib;

/**
 * A variable the server stores under an id.
 */
public interface Persistent {

	String getId();
}
