/*
 * Tests how CWTPatternFilter matches a single element against its label, using a viewer stub whose
 * only working part is the label provider.
 */
package com.obmenix.isxc.ui.cwt.widgets;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;
import org.junit.Test;

public class CWTPatternFilterTest {

	/** A viewer without widgets: the filter reads only its label provider. */
	private static class LabelOnlyViewer extends StructuredViewer {
		/**
		 * The overrides below do nothing or return empty values, which is enough for a viewer that
		 * is never shown.
		 */
		@Override
		protected Widget doFindInputItem(Object element) {
			return null;
		}

		@Override
		protected Widget doFindItem(Object element) {
			return null;
		}

		@Override
		protected void doUpdateItem(Widget item, Object element, boolean fullMap) {
		}

		@Override
		protected List getSelectionFromWidget() {
			return List.of();
		}

		@Override
		protected void internalRefresh(Object element) {
		}

		@Override
		public void reveal(Object element) {
		}

		@Override
		protected void setSelectionToWidget(List l, boolean reveal) {
		}

		@Override
		public Control getControl() {
			return null;
		}

		@Override
		public ISelection getSelection() {
			return StructuredSelection.EMPTY;
		}
	}

	@Test
	public void matchesAnyWordOfTheLabelAndNeverAParentOrANullLabel() {
		LabelOnlyViewer viewer = new LabelOnlyViewer();
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// The string "none" yields a null label, to check that such an element never
				// matches.
				return "none".equals(element) ? null : (String) element;
			}
		});
		CWTPatternFilter filter = new CWTPatternFilter();
		filter.setPattern("rack");

		// The lowercase pattern matches the capitalised word "Rack", so case does not matter.
		assertTrue(filter.isLeafMatch(viewer, "Rack 12 Temperature"));
		assertTrue("leading wildcard: any word that contains the text", filter.isLeafMatch(viewer, "Serverrack"));
		// None of the words in this label contains the text.
		assertFalse(filter.isLeafMatch(viewer, "Door Sensor"));
		assertFalse(filter.isLeafMatch(viewer, "none"));
		// A matching label still does not make the element a parent match.
		assertFalse(filter.isParentMatch(viewer, "Rack 12 Temperature"));
	}
}
