/*
 * Feeds the Inventory report one device per row. beforeOpen reads the InventoryDataSource stored
 * in the report context under "InventoryDataSource" and keeps its device iterator. describe
 * declares eight string columns. Each fetch call writes the next device's fields into the row and
 * returns true, or returns false once the iterator is exhausted or the fetch cap is passed. fetch
 * relies on the iterator and counter set in beforeOpen, so beforeOpen must run first.
 */
package com.obmenix.isxc.cannedreports.isxcentral.internal.inventory.dataset;

import com.obmenix.isxc.cannedreports.isxcentral.internal.Messages;
import com.obmenix.isxc.cannedreports.isxcentral.internal.inventory.datasource.InventoryDataSource;
import com.obmenix.isxc.device.model.device.IDeviceHelperService;
import com.obmenix.varlib.model.devices.Device;

import java.text.DecimalFormat;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.eclipse.birt.report.engine.api.script.IReportContext;
import org.eclipse.birt.report.engine.api.script.IScriptedDataSetMetaData;
import org.eclipse.birt.report.engine.api.script.IUpdatableDataSetRow;
import org.eclipse.birt.report.engine.api.script.ScriptException;
import org.eclipse.birt.report.engine.api.script.eventadapter.ScriptedDataSetEventAdapter;
import org.eclipse.birt.report.engine.api.script.instance.IDataSetInstance;
import org.eclipse.ui.PlatformUI;

/**
 * InventoryDataSet - provides a dataset for the Inventory report
 * Note: This class is referenced in the RPTDESIGN file, do not change the package or name
 */
public class InventoryDataSet extends ScriptedDataSetEventAdapter {

	/**
	 * Property Constants
	 */
	private static final String TYPE = "type"; //$NON-NLS-1$
	private static final String IP_ADDRESS = "ip_address"; //$NON-NLS-1$
	private static final String HOSTNAME = "hostname"; //$NON-NLS-1$
	private static final String MODEL = "model"; //$NON-NLS-1$
	private static final String SERIAL_NUM = "serial_num"; //$NON-NLS-1$
	private static final String APP_VER = "app_ver"; //$NON-NLS-1$
	private static final String LOCATION = "location"; //$NON-NLS-1$
	private static final String LABEL = "label"; //$NON-NLS-1$
	/**
	 * getIpAddress results equal to this text are replaced by the device's parent IP.
	 */
	private static final String NO_ADDRESS = "<not addressable>";
	private static final String REPORT_CONTEXT = "InventoryDataSource"; //$NON-NLS-1$
	private static final Integer FETCH_MAX = 5000;
	/**
	 * Counts fetch calls since the last beforeOpen and is checked against FETCH_MAX.
	 */
	private Integer fetchCounter = 0;


	private Iterator<Device> deviceIterator;

	private static final Logger LOG = Logger.getLogger(InventoryDataSet.class);

	@Override
	public boolean describe(IDataSetInstance dataSet, IScriptedDataSetMetaData metaData) {
		metaData.addColumn(TYPE, String.class);
		metaData.addColumn(IP_ADDRESS, String.class);
		metaData.addColumn(HOSTNAME, String.class);
		metaData.addColumn(MODEL, String.class);
		metaData.addColumn(SERIAL_NUM, String.class);
		metaData.addColumn(APP_VER, String.class);
		metaData.addColumn(LOCATION, String.class);
		metaData.addColumn(LABEL, String.class);
		return true;
	}

	@Override
	public void beforeOpen(IDataSetInstance dataSet, IReportContext reportContext) {
		// Reset so that a reopened data set starts its cap count from zero.
		fetchCounter = 0;

		//Need to retrieve the data created in the InventoryDataSource object
		InventoryDataSource dataSource = (InventoryDataSource) reportContext.getParameterValue(REPORT_CONTEXT);
		// The parameter must hold an InventoryDataSource, since it is cast without a check.
		deviceIterator = dataSource.getDataIterator();

	}


	@Override
	public boolean fetch(IDataSetInstance dataSet, IUpdatableDataSetRow row) {

		// The helper service is looked up again on every fetch call.
		IDeviceHelperService service = (IDeviceHelperService) PlatformUI.getWorkbench().getService(IDeviceHelperService.class);
		DecimalFormat format = new DecimalFormat();
		format.setMaximumFractionDigits(2);

		boolean isSuccess = false;
		try {
			// The local copy keeps the count before the increment. Call 1 sees 0 and call 5001
			// sees 5000, so both pass; call 5002 sees 5001, logs the limit and returns false,
			// giving at most 5001 rows.
			Integer fetchCounter = this.fetchCounter;

			//Safety valve for a large data set
			this.fetchCounter = this.fetchCounter + 1;
			if( fetchCounter <= FETCH_MAX) {

				// With no device left, isSuccess stays false, which ends the data set.
				if (deviceIterator.hasNext()) {

					Device dev = deviceIterator.next();

					//Fall back to the parent's IP when the device has no address of its own
					String ip = service.getIpAddress(dev);
					if (ip.equals(NO_ADDRESS)) {
						ip = dev.getParentIp();
					}

					row.setColumnValue(TYPE, getString(dev.getTypeLabel()));
					row.setColumnValue(IP_ADDRESS, getString(ip));
					row.setColumnValue(HOSTNAME, getString(service.getHostname(dev)));
					row.setColumnValue(MODEL, getString(dev.getModel()));
					row.setColumnValue(SERIAL_NUM, getString(dev.getProductData().getSerialNumber()));
					row.setColumnValue(APP_VER, getString(dev.getProductData().getApplicationVersion()));
					row.setColumnValue(LOCATION, getString(service.getLocation(dev)));
					row.setColumnValue(LABEL, getString(service.getLabel(dev)));

					isSuccess = true;

				}
			} else {
				LOG.error(Messages.maxFetchLimitReached);
			}

		} catch (ScriptException e) {
			// A failed column write is logged, and the call returns false, so no further rows are
			// fetched.
			LOG.error(e.getMessage(), e);
		}

		return isSuccess;

	}


	/**
	 * Method that ensures a value is indicated if no value is applicable.
	 */
	private String getString(String inValue) {
		String finalVal = inValue;
		// Null or empty values become Messages.unknownValue, so no column is left blank.
		if (finalVal == null || finalVal.isEmpty()) {
			finalVal = Messages.unknownValue;
		}
		return finalVal;
	}

}
