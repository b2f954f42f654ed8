package com.obmenix.isxc.ui.cwt.widgets;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.dialogs.PatternFilter;

/**
 * Pattern filter for the CWTViewer that matches elements by their label text only.
 */

public class CWTPatternFilter extends PatternFilter {

    public CWTPatternFilter() {
        // A leading wildcard lets the pattern match anywhere in the label, not only at its start.
        setIncludeLeadingWildcard(true);
    }

    /** Parents never match on account of their children. */
    protected boolean isParentMatch(Viewer viewer, Object element) {
        return false;
    }


    protected boolean isLeafMatch(Viewer viewer, Object element) {
        StructuredViewer sv = ((StructuredViewer)viewer);
        // This requires a StructuredViewer whose label provider is an ILabelProvider; anything
        // else fails with a ClassCastException.
        ILabelProvider lp = (ILabelProvider) sv.getLabelProvider();
        String labelText = lp.getText(element);
        // An element without label text never matches.
        if (labelText == null) {
            return false;
        }
        boolean result = wordMatches(labelText);
        return result;
    }

}
