/* Replacement for the outside variable library (varlib): written from its callers in this project. */
package com.obmenix.varlib;

import com.obmenix.botzware.interfaces.nbVarVarID;

/**
 * Helpers for variables.
 */
public final class VarUtils {

	private VarUtils() {
	}

	public static nbVarVarID makeVarID(String id) {
		return new nbVarVarID(id);
	}
}
