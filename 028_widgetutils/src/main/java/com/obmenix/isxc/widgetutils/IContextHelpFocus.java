package com.obmenix.isxc.widgetutils;

/**
 * A wizard page that puts the focus on its first control when it is shown, so that its context
 * help follows.
 */
public interface IContextHelpFocus {

	/**
	 * Puts the focus on the page's first control.
	 */
	void setInitialFocus();
}
