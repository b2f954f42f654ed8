package com.obmenix.isxc.maps.ui.internal.utils;

import com.obmenix.isxc.device.model.device.IDeviceHelperService;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.maps.ui.internal.Messages;
import com.obmenix.isxc.sensors.model.sensors.ISensorHelperService;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.sensors.Sensor;

import java.util.Comparator;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.GridData;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * When the mouse hovers over a sensor node, fills the tooltip figure with
 * the sensor's header rows and its parent device details.
 */
public class SensorMapTooltipMouseMotionListener implements MouseMotionListener {
	
	private final Figure tooltipFigure;
	private final Sensor sensor;
	
	private final IDeviceService deviceService;
	private final IDeviceHelperService deviceHelperService;
	private final ISensorHelperService sensorHelperService;
	
	private static final String EMPTY_STRING = "";
	
	/**
	 * Construct a new SensorMapTooltipMouseMotionListener.
	 * @param page the figure the tooltip content is added to
	 * @param sensor the sensor the tooltip describes
	 */
	public SensorMapTooltipMouseMotionListener(Figure page, Sensor sensor) {
		tooltipFigure = page;
		this.sensor = sensor;
		
		// Services are looked up once, when the listener is constructed.
		this.deviceService = (IDeviceService) PlatformUI.getWorkbench().getService(IDeviceService.class);
		this.deviceHelperService = (IDeviceHelperService) PlatformUI.getWorkbench().getService(IDeviceHelperService.class);
		this.sensorHelperService = (ISensorHelperService) PlatformUI.getWorkbench().getService(ISensorHelperService.class);
	}
	
	@Override
	public void mouseDragged(MouseEvent me) {
	}

	@Override
	public void mouseEntered(MouseEvent me) {
	}

	@Override
	public void mouseExited(MouseEvent me) {
		tooltipFigure.removeAll();
	}

	/**
	 * Entry point for triggering the hover code.
	 * Adds the sensor's header rows, then a table with labels in the
	 * left column and the parent device's details in the right column.
	 */
    @Override
	public void mouseHover(MouseEvent me) {
		tooltipFigure.removeAll();

		// Add Hostname as first row of display
		addHeader(this.deviceHelperService.getHostname(sensor));
		
		// Add Location as next row
		addHeader(this.deviceHelperService.getLocation(sensor));
		
		// The parent is found by the sensor's pod id. The result may be null, which the block
		// below guards against.
		Device parentDevice = deviceService.getDevice(sensor.getPodId());
		
		// The sensor name header follows the hostname and location headers.
		addHeader(this.sensorHelperService.getSensorName(sensor));
		
		if (parentDevice!=null) {
			// This is the parent device's own parent hostname, not the parent's hostname.
			String parentHostname = parentDevice.getParentHostname();
			String parentLabel = parentDevice.getLabel();
			// The parent row is added only when the parent label is non-empty. The hostname is
			// appended as "label (hostname)" only when it too is non-empty; otherwise the label
			// stands alone.
			if (parentLabel!=null && !EMPTY_STRING.equals(parentLabel)) {
				if (parentHostname!=null && !EMPTY_STRING.equals(parentHostname)) {
					addLabel(Messages.parentDeviceLabel);
					addValueLabel(parentLabel + " (" + parentHostname + ")");
				} else {
					addLabel(Messages.parentDeviceLabel);
					addValueLabel(parentLabel);
				}
			}
		}
		
		// Add Parent Location as well
		addLabel(Messages.parentDeviceLocation);
		// These rows are added whether or not the lookup above found a parent. The device is
		// fetched again by pod id for each of them.
		addValueLabel(deviceHelperService.getLocation(deviceService.getDevice(sensor.getPodId())));
		
		// Add last contact date as well
		ISensorHelperService sensorHelper = (ISensorHelperService) PlatformUI.getWorkbench().getService(ISensorHelperService.class);
		String lastContact = sensorHelper.getLastContact(deviceService.getDevice(sensor.getPodId()));
		
		// put lastContact Date in first cell and value in second cell
		addLabel(Messages.lastContactDateLabel);
		addValueLabel(lastContact);
	}
	
	/**
	 * Create a label for the text and add it as a full-width row.
	 * The text is displayed in bold.
	 * @param textToDisplay the desired text of the row
	 */
	private void addHeader(String textToDisplay) {
		if (textToDisplay!=null && !EMPTY_STRING.equals(textToDisplay)) {
			BoldLabel locationLabel = new BoldLabel();
			
			locationLabel.setLabelAlignment(PositionConstants.CENTER);
			GridData locationData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
			locationData.horizontalSpan = 2;
			locationLabel.setOpaque(false);
			locationLabel.setText(textToDisplay);
			tooltipFigure.add(locationLabel);
			tooltipFigure.setConstraint(locationLabel, locationData);
		}
	}
	
	/**
	 * Add a label in the next cell.
	 * @param label the text of the label
	 */
	private void addLabel(String label) {
		Label labelText = new Label();
		labelText.setLabelAlignment(PositionConstants.LEFT);
		labelText.setText(label);
		tooltipFigure.add(labelText);
		tooltipFigure.setConstraint(labelText, new GridData(SWT.FILL, SWT.BEGINNING, true, false));
	}
	
	/**
	 * Add a value in the next cell.
	 * @param value the text of the label
	 */
	private void addValueLabel(String value) {
		// Always blue: unlike the device tooltip, no severity coloring is applied.
		Label valueText = new Label();
		valueText.setLabelAlignment(PositionConstants.LEFT);
		valueText.setForegroundColor(ColorConstants.blue);
		
		valueText.setText(value);
		tooltipFigure.add(valueText);
		tooltipFigure.setConstraint(valueText, new GridData(SWT.FILL, SWT.BEGINNING, true, false));
	}


	@Override
	public void mouseMoved(MouseEvent me) {
	}

	/**
	 * A label whose text is bold and drawn over a light gray background.
	 */
	private static class BoldLabel extends Label {
		/**
		 * Paint the figure: set font, fill background, then
		 * call Label's paintFigure.
		 */
		@Override
		protected void paintFigure(Graphics graphics) {
			Font font = graphics.getFont();
			FontData[] fontData = font.getFontData();
			fontData[0].setStyle(SWT.BOLD);
			Font boldFont = new Font(Display.getCurrent(), fontData);
			graphics.setFont(boldFont);
			graphics.setBackgroundColor(ColorConstants.lightGray);
			graphics.fillRectangle(getBounds());
			super.paintFigure(graphics);
			boldFont.dispose();
		}
	}
	
	@SuppressWarnings("rawtypes")
	private static class SensorSeveritySorter implements Comparator {
		private static final String OUTLET = "Outlet";
		/**
		  * If objects are Sensors, compare their severities.  
		  * @param o1 an object
		  * @param o2 another object
		  * @return an int < 0 if o1 is less than o2, 0 if they are equal, and > 0 if o1 is greater than o2
		  */
		@SuppressWarnings("unchecked")
		@Override
		public int compare(Object o1, Object o2) {
			if(o1 instanceof Sensor && o2 instanceof Sensor)
			{
				Sensor sensor1 = (Sensor) o1;
				Sensor sensor2 = (Sensor) o2;
				// Arguments are swapped so the higher severity sorts first. On a tie, an outlet
				// sensor1 is placed after sensor2, even if sensor2 is also an outlet.
				int result = ((Comparable)sensor2.getSensorValue().getSeverity()).compareTo(sensor1.getSensorValue().getSeverity());
				
				// put all of the Outlet sensors at end of list
				if(result == 0 && sensor1.getLabel().contains(OUTLET))
				{	result = 1;	}
				return result;
				
			}
			// Non-Sensor arguments compare as equal.
			return 0;
		}		
	}
}
