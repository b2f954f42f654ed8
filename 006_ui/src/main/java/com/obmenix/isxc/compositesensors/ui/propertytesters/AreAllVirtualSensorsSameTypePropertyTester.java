package com.obmenix.isxc.compositesensors.ui.propertytesters;

import com.netbotz.model.customsensor.CompositeSensorConfiguration;

import java.util.List;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Enables a command only when the first selected item is a composite sensor configuration and all
 * selected items share one sensor type.
 */
public class AreAllVirtualSensorsSameTypePropertyTester extends PropertyTester {

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		boolean enabled = false;
		IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if ( activeWorkbenchWindow != null ) {
			// The receiver is cast to a List and wrapped, so the instanceof test that follows
			// always passes.
			ISelection selection = new StructuredSelection((List<?>) receiver);
			// Only the first element's class is checked before the whole list is treated as
			// configurations. An empty list has a null first element and fails here.
			if ( selection instanceof StructuredSelection 
						&& ((StructuredSelection)selection).getFirstElement() instanceof CompositeSensorConfiguration) {
				List<CompositeSensorConfiguration> list = ((StructuredSelection)selection).toList();
				enabled = areSameType(list);
			}
		}
		return enabled;
	}
	
	/**
	 * Private helper method for determining if all of the CompositeSensorConfigurations 
	 * represented by the list (parameter) are all the same type.
	 * 
	 * If there are items in the list with different sensor types - this method returns false
	 * 
	 * @param compositeSensorConfigs
	 * @return true if all configurations have the same sensor type
	 */
	private boolean areSameType(List<CompositeSensorConfiguration> compositeSensorConfigs) {
		boolean result = true;
		
		// Every item is compared with the first one. The list is never empty at this point because
		// the caller already required a first element.
		String lastType = compositeSensorConfigs.get(0).getSensorType();
		
		for (CompositeSensorConfiguration csc : compositeSensorConfigs) {
			if ( !lastType.equals(csc.getSensorType()) ) {
				result = false;
				break;
			} else {
				// This branch only runs on a match, so lastType always stays equal to the first
				// item's type.
				lastType = csc.getSensorType();
			}
		}
		
		return result;
	}

}
