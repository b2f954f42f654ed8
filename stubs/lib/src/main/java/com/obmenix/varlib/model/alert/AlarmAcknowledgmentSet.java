/* Replacement for the outside variable library (varlib): written from its callers in this project. */
package com.obmenix.varlib.model.alert;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * The acknowledgments of one alert, oldest first.
 */
public class AlarmAcknowledgmentSet implements Serializable {

	private static final long						serialVersionUID	= 1L;

	private final ArrayList<AlarmAcknowledgment<?>>	acknowledgments		= new ArrayList<AlarmAcknowledgment<?>>();

	public AlarmAcknowledgmentSet(Collection<AlarmAcknowledgment<?>> acknowledgments) {
		this.acknowledgments.addAll(acknowledgments);
	}

	public Collection<AlarmAcknowledgment<?>> getAcknowledgments() {
		return acknowledgments;
	}
}
