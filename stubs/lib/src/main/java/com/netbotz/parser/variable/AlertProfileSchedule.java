/* Replacement for the outside parser library: written from its callers in this project. */
package com.netbotz.parser.variable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.netbotz.parser.datatype.VaridType;

/**
 * One sequence of an alert profile: after a delay, the actions run, repeated a number of times at an
 * interval, within a weekly schedule.
 */
public class AlertProfileSchedule implements Serializable {

	private static final long			serialVersionUID	= 1L;

	private final String				label;
	private final int					start;
	private final int					repeats;
	private final int					period;
	private final ArrayList<VaridType>	actionIdList;
	private final String				schedule;
	private final boolean				isDefault;

	/**
	 * @param start the delay before the first run, in seconds
	 * @param period the time between runs, in seconds
	 * @param actionIdList the ids of the actions to run
	 */
	public AlertProfileSchedule(String label, int start, int repeats, int period, List<VaridType> actionIdList,
			String schedule, boolean isDefault) {
		this.label = label;
		this.start = start;
		this.repeats = repeats;
		this.period = period;
		this.actionIdList = new ArrayList<VaridType>(actionIdList);
		this.schedule = schedule;
		this.isDefault = isDefault;
	}

	public String getLabel() {
		return label;
	}

	public List<VaridType> getActionIdList() {
		return actionIdList;
	}

	private int	captureGraph;
	private int	capturePictures;
	private int	captureMaps;

	/**
	 * @param captureGraph when a graph is captured: 0 if requested, 1 always, 2 never; so are
	 *            captureMaps and capturePictures
	 */
	public AlertProfileSchedule(String label, int start, int repeats, int period, List<VaridType> actionIdList,
			String schedule, boolean isDefault, int captureGraph, int capturePictures, int captureMaps) {
		this(label, start, repeats, period, actionIdList, schedule, isDefault);
		this.captureGraph = captureGraph;
		this.capturePictures = capturePictures;
		this.captureMaps = captureMaps;
	}

	public int getStart() {
		return start;
	}

	public int getRepeats() {
		return repeats;
	}

	/**
	 * @return whether the actions repeat until the alert returns to normal (a million repeats)
	 */
	public boolean isRepeatsForever() {
		return repeats >= 1000000;
	}

	public int getPeriod() {
		return period;
	}

	public String getSchedule() {
		return schedule;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public int getCaptureGraph() {
		return captureGraph;
	}

	public int getCapturePictures() {
		return capturePictures;
	}

	public int getCaptureMaps() {
		return captureMaps;
	}
}
