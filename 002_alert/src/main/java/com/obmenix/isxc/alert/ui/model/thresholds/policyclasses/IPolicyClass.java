/*
 * Contract that pairs a display label with an identifier string for each policy class.
 */
package com.obmenix.isxc.alert.ui.model.thresholds.policyclasses;

public interface IPolicyClass
{
    String getDisplayName();
    String getBotzwareName();
}
