/*
 * Renders the label column for composite sensor configurations. The text is the configuration's
 * own label. The image is the icon for its sensor type with a small severity overlay added by the
 * inner SeverityDecorator. The decorator builds each overlaid image once per sensor type and
 * severity pair and caches it, so the images it creates stay allocated until dispose, which
 * disposes the decorator before the superclass.
 */
package com.obmenix.isxc.compositesensors.ui.labelproviders;

import com.obmenix.isxc.device.model.device.ISeverityHelperService;
import com.obmenix.isxc.sensors.model.sensors.ISensorHelperService;
import com.obmenix.isxc.sensors.model.sensors.ISensorService;
import com.obmenix.isxc.sensors.model.sensors.SensorTypeFilter;
import com.obmenix.varlib.model.devices.Severity;
import com.obmenix.varlib.model.sensors.Sensor;
import com.netbotz.model.customsensor.CompositeSensorConfiguration;

import java.util.HashMap;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;

/**
 * Label provider for the "Label" column.
 */
public class CompositeSensorLabelLabelProvider extends ColumnLabelProvider {

	private final ISensorHelperService shs;{
		shs = (ISensorHelperService) PlatformUI.getWorkbench().getService(ISensorHelperService.class);
	}
	
	private final ISensorService sensorService; {
		sensorService = (ISensorService) PlatformUI.getWorkbench().getService(ISensorService.class);
	}
	
	/**
	 * One decorator per provider; it owns every overlaid image it creates, so it has to be
	 * disposed together with the provider.
	 */
	private final SeverityDecorator decorator = new SeverityDecorator();
	
	@Override
	public void dispose() {
		// Releases the cached overlay images; the base icons obtained from shs are not disposed
		// here.
		decorator.dispose();
		super.dispose();
	}
	
	@Override
	public String getText(Object element) {
		String text = null;
		if ( element instanceof CompositeSensorConfiguration ) {
			text = ((CompositeSensorConfiguration)element).getLabel();
		}
		
		return text;
	}
	
	@Override
	public Image getImage(Object element) {
		Image image = null;
		if ( element instanceof CompositeSensorConfiguration ) {
			String sensorType =  ((CompositeSensorConfiguration)element).getSensorType();
			// The configuration's sensor type string selects a type filter, and the helper service
			// supplies the base icon for that filter.
			SensorTypeFilter.IFilter filter = sensorService.getSensorTypeFilterFromClasspath(sensorType);
			image = shs.getImage(filter, false);
			// The decorator hands back the undecorated icon when the live sensor cannot be found.
			return decorator.decorateImage(image, element);
		}
		return image;
	}
	
	/**
	 * Decorates sensor images with an overlay for the sensor's severity
	 */
	private class SeverityDecorator implements ILabelDecorator {
		
		/**
		 * Cache of overlaid images keyed by the sensor type text followed by the severity's string
		 * form; entries are only added, and all of them are disposed together in dispose.
		 */
		private final HashMap<String,Image> images;
		{
			images = new HashMap<String,Image>(); 
		}
		
		private ISeverityHelperService severityService; {
			severityService = (ISeverityHelperService) PlatformUI.getWorkbench().getService(ISeverityHelperService.class);
		}
		
		public Image decorateImage(Image image, Object element) {
			if ( element instanceof CompositeSensorConfiguration) {
				CompositeSensorConfiguration csc = (CompositeSensorConfiguration) element;
				// Looks up the live sensor by the configuration's custom sensor id so its current
				// severity can be read.
				Sensor sensor = sensorService.getSensor(csc.getCustomSensorId());
				
				if ( sensor != null ) {
					Severity severity = sensor.getSeverity();
					// The key ignores the base image itself, so configurations with the same
					// sensor type and severity share one overlay; this holds because the base icon
					// is derived from the sensor type alone.
					Image decoratedImage = images.get(csc.getSensorType().toString() + severity);
					if ( decoratedImage == null ) {
						// Descriptor for the severity badge drawn over the base icon.
						ImageDescriptor sevDesc = severityService.getImageDescriptorSansOkSmall(severity);
						
						// DecorationOverlayIcon takes overlays in the order top-left, top-right,
						// bottom-left, bottom-right, underlay; only the fourth slot is set, so the
						// badge sits at the bottom right.
						DecorationOverlayIcon doi = new DecorationOverlayIcon(image, new ImageDescriptor[] {null, null, null, sevDesc, null});
						// createImage allocates a new SWT image that must be disposed, which is
						// why it goes into the cache that dispose walks.
						decoratedImage = doi.createImage();
						images.put(csc.getSensorType().toString() + severity, decoratedImage);
					}
					return decoratedImage;
				}
			}
			return image;
		}
		
		/**
		 * Text is never decorated; null tells callers there is no decorated text.
		 */
		public String decorateText(String text, Object element) {
			return null;
		}
			
		@Override
		public void dispose() {
			// Frees every overlay image held in the cache.
			for (Image image : images.values() ) {
				image.dispose();
			}
		}
		
		@Override
		public void addListener(ILabelProviderListener listener) {
		}
		
		@Override
		public boolean isLabelProperty(Object element, String property) {
			// No element property change ever affects the decoration.
			return false;
		}
		
		@Override
		public void removeListener(ILabelProviderListener listener) {
		}
	}
}
