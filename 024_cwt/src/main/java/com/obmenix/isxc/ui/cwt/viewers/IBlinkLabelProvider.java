package com.obmenix.isxc.ui.cwt.viewers;

import org.eclipse.jface.viewers.IViewerLabelProvider;

/*
 * Specialised label provider that blinks
 */
public interface IBlinkLabelProvider extends IViewerLabelProvider {

}
