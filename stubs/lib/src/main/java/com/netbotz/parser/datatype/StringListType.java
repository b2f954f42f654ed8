/* Replacement for the outside parser library: written from its callers in this project. */
package com.netbotz.parser.datatype;

import java.util.ArrayList;

/**
 * A list of text values of a variable.
 */
public class StringListType extends ArrayList<StringType> {

	private static final long	serialVersionUID	= 1L;
}
