/* Replacement for the outside model library: written from its callers in this project. */
package com.netbotz.model.report;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.netbotz.model.customprops.CustomPropertyKey;

/**
 * The columns a report table can show: the default ones, then those of the custom properties.
 */
public final class ReportColumnFactory {

	private static final String[]	DEFAULT_COLUMNS	= { "Device", "Sensor", "Value", "Time" };

	private ReportColumnFactory() {
	}

	public static List<IReportColumn> getDefaultColumns() {
		List<IReportColumn> columns = new ArrayList<IReportColumn>();
		for (String label : DEFAULT_COLUMNS) {
			columns.add(() -> label);
		}
		return columns;
	}

	/**
	 * @param associations how many kinds of owner, in the order device, sensor, each key gets a
	 *            column for
	 * @return the default columns, then those of each key
	 */
	public static List<IReportColumn> getColumns(Collection<CustomPropertyKey> keys, int associations) {
		List<IReportColumn> columns = getDefaultColumns();
		for (CustomPropertyKey key : keys) {
			columns.addAll(createCustomPropertyColumn(key).subList(0, associations));
		}
		return columns;
	}

	/**
	 * @return the key's column for devices, then its column for sensors
	 */
	public static List<IReportColumn> createCustomPropertyColumn(CustomPropertyKey key) {
		List<IReportColumn> columns = new ArrayList<IReportColumn>();
		for (ICustomPropertyColumn.AssociationType association : ICustomPropertyColumn.AssociationType.values()) {
			columns.add(new ICustomPropertyColumn() {
				@Override
				public String getLabel() {
					return key.getPropertyName() + " (" + association.name().toLowerCase() + ")";
				}

				@Override
				public int getCustomPropertyKeyId() {
					return key.getId();
				}
			});
		}
		return columns;
	}
}
