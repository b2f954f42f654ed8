/*
 * Builds the monitoring perspective's starting page. The editor area is hidden, but it still
 * serves as the anchor that three placeholder folders are split off from, so views can later open
 * in those folders. Afterwards, views whose ids match the product's id pattern are set to stack
 * into the top folder.
 */
package com.obmenix.isxc.monitoring;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.internal.e4.compatibility.ModeledPageLayout;

/**
 * Layout for the monitoring perspective.
 */
public class MonitoringPerspective implements IPerspectiveFactory
{

	/**
	 * Perspective id; the three folder ids below name the placeholders created in
	 * createInitialLayout.
	 */
	public static final String ID = "com.obmenix.isxc.monitoring.monitoringperspective"; //$NON-NLS-1$
	public static final String FI_LEFT	= "com.obmenix.isxc.monitoring.monitoringperspective.leftfolder"; //$NON-NLS-1$
	public static final String FI_TOP	= "com.obmenix.isxc.monitoring.monitoringperspective.topfolder"; //$NON-NLS-1$
	public static final String FI_BOTTOM	= "com.obmenix.isxc.monitoring.monitoringperspective.bottomfolder"; //$NON-NLS-1$

	/**
	 * Default constructor.
	 */
	public MonitoringPerspective()
	{
		super();
	}

	/**
	 * Creates the initial layout.
	 * 
	 * @param layout is the page layout
	 */
	public void createInitialLayout(IPageLayout layout)
	{
		String editorArea = layout.getEditorArea();
		// The editor area stays in the layout as the reference part even while hidden.
		layout.setEditorAreaVisible(false);
		
		// A non-fixed layout lets users move, zoom and close the views placed in these folders.
		layout.setFixed(false);

		// Each ratio divides the space the editor area holds at that moment, so reordering these
		// three calls changes the final proportions.
		layout.createPlaceholderFolder(FI_BOTTOM, IPageLayout.BOTTOM, 0.6f, editorArea);
		layout.createPlaceholderFolder(FI_LEFT, IPageLayout.LEFT, 0.25f, editorArea);
		layout.createPlaceholderFolder(FI_TOP, IPageLayout.TOP, 0.75f, editorArea);
		
		((ModeledPageLayout)layout).stackView("com.obmenix.isxc.*:*", FI_TOP, false);
	}
}
