package com.obmenix.isxc.widgetutils.export;

import java.util.Collection;

/**
 * Supplies the rows an export action writes.
 */
public interface IViewerExportProvider {

	/**
	 * The rows to write, as the viewer shows them.
	 */
	Collection<?> getData();

	/**
	 * The file name the save dialog proposes, without extension.
	 */
	String getDefaultFileName();
}
