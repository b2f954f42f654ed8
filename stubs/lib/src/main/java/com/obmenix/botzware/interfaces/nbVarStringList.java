/* Replacement for the outside variable library: written from its callers in this project. */
package com.obmenix.botzware.interfaces;

import java.util.ArrayList;

/**
 * A list of string variables.
 */
public class nbVarStringList extends ArrayList<nbVarString> {

	private static final long	serialVersionUID	= 1L;
}
