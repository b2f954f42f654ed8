/* Replacement for the outside parser library: written from its callers in this project. */
package com.netbotz.parser.variable;

import java.io.Serializable;
import java.util.ArrayList;

import com.netbotz.parser.datatype.DataType;
import com.obmenix.varlib.model.devices.Severity;

/**
 * An alert action defined on an appliance, of one action class.
 */
public class NbAlertAction extends Variable {

	private static final long	serialVersionUID	= 1L;

	private final String		actionClassId;

	/**
	 * A new action of the class, without id or label yet.
	 */
	public NbAlertAction(NbAlertActionClass actionClass) {
		super(null, null);
		actionClassId = actionClass.getId();
	}

	public String getActionClassId() {
		return actionClassId;
	}

	private ArrayList<Parameter>	parameters;
	private String					schedule;
	private Severity[]				severityList;
	private int						maximumPictureCount;
	private boolean					includeGraph;
	private boolean					includeMaps;
	private boolean					includeSound;

	/**
	 * A setting of the action: its id and value.
	 */
	public static class Parameter implements Serializable {

		private static final long	serialVersionUID	= 1L;

		private final String		id;
		private final String		label;
		private final DataType		setting;

		Parameter(String id, String label, DataType setting) {
			this.id = id;
			this.label = label;
			this.setting = setting;
		}

		public String getId() {
			return id;
		}

		public String getLabel() {
			return label;
		}

		public DataType getSetting() {
			return setting;
		}
	}

	/**
	 * @return the parameter with the id, null if the action has none
	 */
	public Parameter getParameter(String id) {
		if (parameters != null) {
			for (Parameter parameter : parameters) {
				if (parameter.getId().equals(id)) {
					return parameter;
				}
			}
		}
		return null;
	}

	/**
	 * Adds a parameter at the index, or last when the action has fewer.
	 */
	public void addParameter(int index, String label, String id, DataType setting) {
		if (parameters == null) {
			parameters = new ArrayList<Parameter>();
		}
		parameters.add(Math.min(index, parameters.size()), new Parameter(id, label, setting));
	}

	/**
	 * @return the weekly schedule (see NbPolicyBlock.isScheduled)
	 */
	public String getSchedule() {
		return schedule;
	}

	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}

	/**
	 * @return the severities of the alerts the action runs for
	 */
	public Severity[] getSeverityList() {
		return severityList != null ? severityList : new Severity[0];
	}

	public void setSeverityList(Severity[] severityList) {
		this.severityList = severityList;
	}

	public int getMaximumPictureCount() {
		return maximumPictureCount;
	}

	public void setMaximumPictureCount(int maximumPictureCount) {
		this.maximumPictureCount = maximumPictureCount;
	}

	public boolean isIncludeGraph() {
		return includeGraph;
	}

	public void setIncludeGraph(boolean includeGraph) {
		this.includeGraph = includeGraph;
	}

	public boolean isIncludeMaps() {
		return includeMaps;
	}

	public void setIncludeMaps(boolean includeMaps) {
		this.includeMaps = includeMaps;
	}

	public boolean isIncludeSound() {
		return includeSound;
	}

	public void setIncludeSound(boolean includeSound) {
		this.includeSound = includeSound;
	}
}
