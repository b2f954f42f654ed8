/*
 * Answers an Eclipse expression test by checking whether the context of the active IContext
 * adapter equals any of the string arguments, returning false when no adapter is active or nothing
 * matches.
 */
package com.obmenix.isxc.services.internal.propertytesters;

import com.obmenix.isxc.services.IContext;
import com.obmenix.isxc.services.WorkbenchContext;

import org.eclipse.core.expressions.PropertyTester;

/**
 * Custom property tester to verify whether the active workbench context matches one of the given contexts.
 */
public class WorkbenchContextPropertyTester extends PropertyTester
{
    public final static String ACTIVE_WORKBENCH_CONTEXT_ID_MATCHES = "activeWorkbenchContextIdMatches"; //$NON-NLS-1$

    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue)
    {
        boolean result = false;
        IContext wbc = PropertyUtil.getActiveAdapter(IContext.class);
        if (wbc == null)
        {
            return false;
        }
        
        // An empty args array skips the loop and yields false.
        for (Object arg : args)
        {
            // Each argument is cast to String, so a non-String argument throws ClassCastException.
            if (WorkbenchContext.isEqual((String) arg, wbc.getContext()))
            {
                result = true;
                break;
            }
        }
        return result;
    }

}
