/*
 * Supplies the composite type column text for composite sensor configurations. getText passes the
 * configuration's composite sensor type to the composite sensor service, which is fetched from the
 * workbench when the provider is created, and shows the name the service returns.
 */
package com.obmenix.isxc.compositesensors.ui.labelproviders;

import com.obmenix.isxc.sensors.model.compositesensors.ICompositeSensorService;
import com.netbotz.model.customsensor.CompositeSensorConfiguration;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.ui.PlatformUI;

/**
 * Label provider for the composite type column
 */
public class CompositeSensorCompositeTypeLabelProvider extends ColumnLabelProvider {

	/** Services looked up from the workbench */	
	private final ICompositeSensorService compositeSensorService; {
		compositeSensorService = (ICompositeSensorService) PlatformUI.getWorkbench().getService(ICompositeSensorService.class);
	}
		
	@Override
	public String getText(Object element) {
		// Any element that is not a CompositeSensorConfiguration gets null text.
		String text = null;
		if(element instanceof CompositeSensorConfiguration) {			
			text = compositeSensorService.getCompositeTypeName( ((CompositeSensorConfiguration)element).getCompositeSensorType() );
		}
		return text;
	}

}
