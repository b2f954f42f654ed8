/* Replacement for the outside variable library (varlib): written from its callers in this project. */
package com.obmenix.varlib.model.alert;

/**
 * A comment added to an alert's acknowledgments; its value is the text.
 */
public class AlarmAcknowledgmentComment extends AlarmAcknowledgment<String> {

	private static final long	serialVersionUID	= 1L;

	public AlarmAcknowledgmentComment(String id, String alertId, String username, long time, String text) {
		super(id, alertId, username, time, text);
	}
}
