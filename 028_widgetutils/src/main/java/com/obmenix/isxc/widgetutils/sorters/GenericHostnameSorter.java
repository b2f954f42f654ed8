/*
 * Text sorter for host name columns. When both labels are dotted-quad addresses they compare octet
 * by octet as integers, an address sorts before a name, and two names fall back to the text
 * comparison.
 */
package com.obmenix.isxc.widgetutils.sorters;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Sorts shown host names: IP addresses part by part as numbers and before names, names by text.
 */
public class GenericHostnameSorter extends GenericTextSorter {

	private static final String	IP_ADDRESS	= "\\d{1,3}(\\.\\d{1,3}){3}";	//$NON-NLS-1$

	public GenericHostnameSorter(ILabelProvider labelProvider) {
		super(labelProvider);
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		String first = getText(e1);
		String second = getText(e2);
		boolean firstIsAddress = first.matches(IP_ADDRESS);
		boolean secondIsAddress = second.matches(IP_ADDRESS);
		if (firstIsAddress && secondIsAddress) {
			String[] firstParts = first.split("\\.");	//$NON-NLS-1$
			String[] secondParts = second.split("\\.");	//$NON-NLS-1$
			for (int i = 0; i < firstParts.length; i++) {
				int result = Integer.compare(Integer.parseInt(firstParts[i]), Integer.parseInt(secondParts[i]));
				if (result != 0) {
					return result;
				}
			}
			return 0;
		}
		if (firstIsAddress != secondIsAddress) {
			return firstIsAddress ? -1 : 1;
		}
		return super.compare(viewer, e1, e2);
	}
}
