package com.obmenix.isxc.maps.ui.internal.utils;

import com.obmenix.isxc.device.model.device.IDeviceHelperService;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.isxc.device.model.device.ISeverityHelperService;
import com.obmenix.isxc.device.model.device.IUnitsService;
import com.obmenix.isxc.maps.ui.internal.Messages;
import com.obmenix.isxc.sensors.model.sensors.IDeviceSensorService;
import com.obmenix.isxc.sensors.model.sensors.ISensorHelperService;
import com.obmenix.varlib.model.devices.Bot;
import com.obmenix.varlib.model.devices.Device;
import com.obmenix.varlib.model.devices.Pod;
import com.obmenix.varlib.model.sensors.Sensor;
import com.obmenix.varlib.model.sensors.SensorCalculationContext;
import com.obmenix.varlib.model.sensors.SensorValueCalculator;
import com.obmenix.varlib.model.sensors.UserSensorFormatRequest;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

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
 * When the mouse hovers over a device node, fills the tooltip figure with
 * the device's header rows and its sensor values.
 */
public class DeviceMapTooltipMouseMotionListener implements MouseMotionListener {
	/**
	 * At most this many sensor rows are shown. Once this many are added, any further element in
	 * the collection adds the overflow line and stops the loop.
	 */
	private static final int MAX_SENSORS_IN_TOOLTIP = 24;
	
	private final Figure tooltipFigure;
	private final SensorValueCalculator sensorValueCalc;
	private final List<Device> deviceList;
	/**
	 * Not final: the background lookup in mouseHover may replace it with the single device
	 * returned by deviceService.getDevice(device).
	 */
	private Device device;
	
	private int hoverGeneration;
	
	private final IDeviceService deviceService;
	private final IDeviceHelperService deviceHelperService;
	
	private static final String EMPTY_STRING = "";
	
	/**
	 * Construct a new DeviceMapTooltipMouseMotionListener.
	 * @param page the figure the tooltip content is added to
	 * @param sensorValueCalc the calculator used to format sensor values
	 * @param deviceList the devices whose sensors are listed
	 * @param selectedDevice the device the tooltip describes
	 */
	public DeviceMapTooltipMouseMotionListener(Figure page, SensorValueCalculator sensorValueCalc, 
			List<Device> deviceList, Device selectedDevice) {
		this.tooltipFigure = page;
		this.sensorValueCalc = sensorValueCalc;
		this.deviceList = deviceList;
		this.device = selectedDevice;
		
		this.deviceService = (IDeviceService) PlatformUI.getWorkbench().getService(IDeviceService.class);
		this.deviceHelperService = (IDeviceHelperService) PlatformUI.getWorkbench().getService(IDeviceHelperService.class);
	}
	
	@Override
	public void mouseDragged(MouseEvent me) {
	}

	@Override
	public void mouseEntered(MouseEvent me) {
	}

	@Override
	public void mouseExited(MouseEvent me) {
		hoverGeneration++;
		tooltipFigure.removeAll();
	}

	/**
	 * Entry point for triggering the hover code.
	 * Adds the device's header rows, then a table with sensor names in the
	 * left column and their values in the right column.
	 */
	@Override
	public void mouseHover(MouseEvent me) {
		tooltipFigure.removeAll();
		final int generation = ++hoverGeneration;

		// Add Hostname as first row of display
		addHeader(this.deviceHelperService.getHostname(device));
		
		// Add Location as next row
		addHeader(this.deviceHelperService.getLocation(device));
		
		// Add MAC address for bots, parent device for pods
		if (device instanceof Bot) {
			addHeader(((Bot)device).getMacAddress());
		} else if (device!=null && deviceService.isPod(device)) {
			Device parentDevice = deviceService.getDevice(((Pod)device).getParentId());
			if (parentDevice!=null) {
				String parentHostname = device.getParentHostname();
				String parentLabel = parentDevice.getLabel();
				if (parentLabel!=null && !EMPTY_STRING.equals(parentLabel)) {
					if (parentHostname!=null && !EMPTY_STRING.equals(parentHostname)) {
						addHeader(parentLabel+" ("+parentHostname+")");
					}
				}
			}
		}
		IDeviceSensorService sensorService = 
		(IDeviceSensorService) PlatformUI.getWorkbench().getService(IDeviceSensorService.class);
		// An ArrayList, so the List check below passes and the sort always runs. The worker thread
		// fills it, and it is read only after that thread has ended.
		final Collection<Sensor> sensors = new ArrayList<Sensor>();
		final Device hoverDevice = device;
		final Device[] fetchedDevice = new Device[1];
		// Fetch the sensors off the UI thread while keeping the display responsive
		Thread reqThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The device is replaced only when exactly one match comes back; otherwise the
				// original stays. The header rows above were already built from the earlier
				// object, while displayUptime uses whichever one is current.
				Collection<Device> devices = deviceService.getDevice(hoverDevice);
				if (devices.size() == 1) {
					fetchedDevice[0] = devices.iterator().next();
				}
				sensors.addAll(sensorService.getSensors(deviceList));
			}
		}); 
		// Spins on the UI thread, dispatching pending events until the worker finishes. Any
		// listener, this one's mouseExited included, can run during this loop.
		reqThread.start();
		while (reqThread.isAlive()){
			Display.getDefault().readAndDispatch();
		}
		if (generation != hoverGeneration) {
			return;
		}
		if (fetchedDevice[0] != null) {
			device = fetchedDevice[0];
		}
		
		if (sensors!=null)
		{
			// Try to sort the sensors
			if (sensors instanceof List<?>) {
				Collections.sort((List)sensors, new SensorSeveritySorter());
			}
			
			int i = 0;
			for (Sensor sensor : sensors)
			{
				// Checked before the null test, so a null element at this position still triggers
				// the overflow line.
				if(i==MAX_SENSORS_IN_TOOLTIP)
				{
					addLine(Messages.tooManySensorsTooltipLabel);
					break;
				}
				if(sensor != null)
				{
					ISensorHelperService sensorHelper = (ISensorHelperService) PlatformUI.getWorkbench().getService(ISensorHelperService.class);
					addLabel(sensorHelper.getSensorName(sensor)+":");
					addValueLabel(sensor);
					i++;
				}
				
			}
		}
		
		// display the last contact date
		displayUptime();
		// The no-sensors line follows the last-contact row, so it appears below it.
		if(sensors == null || ((sensors != null) && sensors.isEmpty()))
		{
			addLine(Messages.noSensorsTooltipLabel);
		}		
	}

	/**
	 * Adds a label and value pair only when a last-contact string exists, so the two-column rows
	 * stay aligned.
	 */
	private void displayUptime() {
		
		ISensorHelperService sensorHelper = (ISensorHelperService) PlatformUI.getWorkbench().getService(ISensorHelperService.class);
		String lastContact = sensorHelper.getLastContact(device);
		if(lastContact != null)
		{
			// put lastContact Date in first cell and value in second cell
			addLabel(Messages.lastContactDateLabel);
			addLabel(lastContact);
		}
	}
	
	/**
	 * Create a label for the text and add it as a full-width row.
	 * The text is displayed in bold.
	 * @param textToDisplay the desired text of the row
	 */
	private void addHeader(String textToDisplay) {
		// Null or empty text adds nothing. The span of 2 makes the header fill a whole row of the
		// two-column layout.
		if (textToDisplay!=null && !EMPTY_STRING.equals(textToDisplay)) {
			BoldLabel locationLabel = new BoldLabel();
			locationLabel.setLabelAlignment(PositionConstants.CENTER);
			GridData locationData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
			locationData.horizontalSpan = 2;
			// Not opaque, so Figure does not paint the background itself; BoldLabel fills its own
			// gray rectangle.
			locationLabel.setOpaque(false);
			locationLabel.setText(textToDisplay);
			tooltipFigure.add(locationLabel);
			tooltipFigure.setConstraint(locationLabel, locationData);
		}
	}
	
	/**
	 * Same rules as addHeader, but with a plain label.
	 */
	private void addLine(String textToDisplay) {
		if (textToDisplay!=null && !EMPTY_STRING.equals(textToDisplay)) {
			Label valueText = new Label();
			valueText.setLabelAlignment(PositionConstants.CENTER);
			
			GridData data = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
			data.horizontalSpan = 2;
			valueText.setText(textToDisplay);
			
			tooltipFigure.add(valueText);
			tooltipFigure.setConstraint(valueText, data);
		}
	}
	
	/**
	 * Add a label in the next cell.
	 * @param label the text of the label
	 */
	private void addLabel(String label) {
		// Fills one cell and does not skip null or empty text. Each call must be paired with a
		// value cell, or every later row shifts by one column.
		Label labelText = new Label();
		labelText.setLabelAlignment(PositionConstants.LEFT);
		labelText.setText(label);
		tooltipFigure.add(labelText);
		tooltipFigure.setConstraint(labelText, new GridData(SWT.FILL, SWT.BEGINNING, true, false));
	}
	
	/**
	 * Add a sensor value in the next cell.
	 * @param value the sensor whose value is displayed
	 */
	private void addValueLabel(Sensor value) {
		Label valueText = new Label();
		valueText.setLabelAlignment(PositionConstants.LEFT);
		valueText.setForegroundColor(ColorConstants.blue);
		
		// if severity is bad, text is red, if it's warning text is orange
		ISeverityHelperService severityHelper = (ISeverityHelperService) PlatformUI.getWorkbench().getService(ISeverityHelperService.class);
		
		// Bad severity is tested first, so it wins over warning. Any other severity keeps the
		// default blue.
		if(severityHelper.isBadSeverity(value.getSeverity()))
		{
			valueText.setForegroundColor(ColorConstants.red);
		} else if(severityHelper.isWarning(value.getSeverity()))
		{
			valueText.setForegroundColor(ColorConstants.orange);
		}
		
		IUnitsService us = (IUnitsService) PlatformUI.getWorkbench().getService(IUnitsService.class);
		UserSensorFormatRequest ufr = us.getUserSensorFormatRequest(value);
		SensorCalculationContext cc = us.getSensorCalculationContext(value);
		
		valueText.setText(value.getDisplayValue(this.sensorValueCalc, null, cc, ufr));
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
			// Only the first FontData entry is made bold.
			Font font = graphics.getFont();
			FontData[] fontData = font.getFontData();
			fontData[0].setStyle(SWT.BOLD);
			// A new font is built on every paint. It is disposed only after super.paintFigure,
			// because the label text is drawn with it.
			Font boldFont = new Font(Display.getCurrent(), fontData);
			graphics.setFont(boldFont);
			graphics.setBackgroundColor(ColorConstants.lightGray);
			graphics.fillRectangle(getBounds());
			super.paintFigure(graphics);
			boldFont.dispose();
		}
	}
	
	private static class SensorSeveritySorter implements Comparator {
		private static final String OUTLET = "Outlet";
		protected Collator collator;
		  public SensorSeveritySorter() {
		    collator = Collator.getInstance();
		  }
		/**
		  * If objects are Sensors, compare their severities, then their labels.  
		  * @param o1 an object
		  * @param o2 another object
		  * @return an int < 0 if o1 is less than o2, 0 if they are equal, and > 0 if o1 is greater than o2
		  */
		@Override
		public int compare(Object o1, Object o2) {
			int rv = 0;
			if(o1 instanceof Sensor && o2 instanceof Sensor)
			{
				Sensor sensor1 = (Sensor) o1;
				Sensor sensor2 = (Sensor) o2;
				// Negated so the higher severity sorts first.
				rv = -1*((Comparable)sensor1.getSensorValue().getSeverity()).compareTo(sensor2.getSensorValue().getSeverity()); // highest severity first
				
				// On equal severity, the order is non-outlet labels by collator, then outlet
				// labels by collator. For example, "Temp" and "Humidity" come before "Outlet 1".
				// Non-Sensor arguments compare as equal.
				if(rv == 0) // if severities are the same, sort by label, but put the outlets at the end
				{	
					// A case-sensitive substring test: any label containing "Outlet" counts as an
					// outlet.
					if (sensor1.getLabel().contains(OUTLET)){
						if (sensor2.getLabel().contains(OUTLET)){
							rv = collator.compare(sensor1.getLabel(),sensor2.getLabel());
						} else {
							rv = 1; // nonoutlet is higher priority
						}
					} else{
						if (sensor2.getLabel().contains(OUTLET)){
							rv = -1;
						} else{
							rv = collator.compare(sensor1.getLabel(),sensor2.getLabel());
						}
					}
					
					
				}
			}
			return rv;
		}		
	}
}
