/*
 * Text sorter for sensor values. Labels that begin with an optional minus sign and digits compare
 * by that number as a double and come before all other labels, and the rest use the text
 * comparison.
 */
package com.obmenix.isxc.widgetutils.sorters;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Sorts shown sensor values: values that start with a number by that number, the others after
 * them by their text.
 */
public class GenericSensorValueSorter extends GenericTextSorter {

	/**
	 * Leading spaces are allowed and any trailing text such as a unit is ignored, so " 12.5 C"
	 * reads as 12.5, while ".5" or "+3" do not count as numbers.
	 */
	private static final Pattern	NUMBER	= Pattern.compile("^\\s*(-?\\d+(\\.\\d+)?)");	//$NON-NLS-1$

	public GenericSensorValueSorter(ILabelProvider labelProvider) {
		super(labelProvider);
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		Matcher first = NUMBER.matcher(getText(e1));
		Matcher second = NUMBER.matcher(getText(e2));
		// Because of the ^ anchor, find looks only at the start of each label.
		boolean firstIsNumber = first.find();
		boolean secondIsNumber = second.find();
		if (firstIsNumber && secondIsNumber) {
			// Numbers of equal value tie, so "2" and "2.0 V" compare as 0.
			return Double.compare(Double.parseDouble(first.group(1)), Double.parseDouble(second.group(1)));
		}
		if (firstIsNumber != secondIsNumber) {
			return firstIsNumber ? -1 : 1;
		}
		return super.compare(viewer, e1, e2);
	}
}
