/*
 * Holds string constants that name workbench modes, and compares a mode, given as a string or as
 * an IContext, with a context string. Only subclasses and classes in this package can call the
 * protected constructor.
 */
package com.obmenix.isxc.services;

/**
 * Defines the modes that the workbench understands.
 * 
 */
public class WorkbenchContext {


    /**
     * this protected constructor enforces a static definition of usable modes
     */
    protected WorkbenchContext() {
    }

    @Deprecated
    public static final String  EDIT_DATA_CENTER            = "EDIT_DATA_CENTER";                    //$NON-NLS-1$
    /**
     * Each constant's value is its own name, so a mode can be written and matched as plain text.
     */
    public static final String  DATA_CENTER_ANALYSIS        = "DATA_CENTER_ANALYSIS";                //$NON-NLS-1$
    public static final String  PLANNING_MODE               = "PLANNING_MODE";                       //$NON-NLS-1$
    @Deprecated
    public static final String  STARTUP_MODE                = "STARTUP_MODE";                        //$NON-NLS-1$
    
    public static final String  REPORTING                   = "REPORTING";    					 //$NON-NLS-1$
    public static final String  NOTIFICATION                = "NOTIFICATION";    					 //$NON-NLS-1$
    public static final String  SURVEILANCE                 = "SURVEILANCE";    				 	 //$NON-NLS-1$
    
    public static final String	WORK_FLOW					= "WORK_FLOW";								 //$NON-NLS-1$
    public static final String  DATA_CENTER_OVERVIEW        = "DATA_CENTER_OVERVIEW";                //$NON-NLS-1$
    
    /**
     * Compares the IContext's getContext() value with context using equals. A null modeName, or a
     * null getContext() result, throws NullPointerException, while a null context gives false.
     */
    public static boolean isEqual(IContext modeName, String context) {
    	return modeName.getContext().equals(context);
    }
    
    /**
     * Plain, case-sensitive string equality: "REPORTING" and "reporting" do not match, and a null
     * modeName throws NullPointerException.
     */
    public static boolean isEqual(String modeName, String context) {
    	return modeName.equals(context);
    }

}
