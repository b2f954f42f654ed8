/*
 * Drives filtering from a search field. Each edit updates the pattern of the shared
 * ColumnViewerFilter and hands that filter to the countable provider, if there is one. It then
 * filters or refreshes the viewer, recounts the shown rows, and notifies the listeners and the
 * nearest notifying ancestor. setFilter must be called before the first edit, and so must
 * setViewer while the bar refreshes the viewer itself. The count label shows nothing until
 * setLabelFormat supplies a format.
 */
package com.obmenix.isxc.widgetutils.views;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

import com.obmenix.isxc.widgetutils.Messages;

/**
 * A text field that filters a viewer as the user types, and a label that counts the rows shown.
 * With a countable content provider the provider filters its data; without one the filter is
 * added to the viewer.
 */
public class CustomViewerFilterBar extends Composite {

	private final Text						text;
	private final Label						countLabel;
	private final List<IFilterBarListener>	listeners			= new ArrayList<IFilterBarListener>();
	private ColumnViewerFilter				filter;
	private StructuredViewer				viewer;
	private ICountableContentProvider		contentProvider;
	private String							labelFormat;
	private boolean							runFilterBarFilter	= true;
	/**
	 * Set once the filter has been added to the viewer, so it is added only once and later edits
	 * only refresh.
	 */
	private boolean							filterAdded;

	public CustomViewerFilterBar(Composite parent, int style) {
		super(parent, style);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		text = new Text(this, SWT.SEARCH | SWT.ICON_CANCEL | SWT.BORDER);
		text.setMessage(Messages.filterHint);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Fires on every change of the text, so filtering runs per keystroke.
		text.addModifyListener(e -> runFilter());
		countLabel = new Label(this, SWT.NONE);
		countLabel.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
	}

	/**
	 * Sets the text of the count label, where {0} stands for the number of rows shown.
	 */
	public void setLabelFormat(String labelFormat) {
		this.labelFormat = labelFormat;
	}

	public void setFilter(ColumnViewerFilter filter) {
		this.filter = filter;
	}

	public void setViewer(StructuredViewer viewer) {
		this.viewer = viewer;
	}

	/**
	 * Sets the provider that filters the data; its changes update the count.
	 */
	public void setContentProvider(ICountableContentProvider contentProvider) {
		this.contentProvider = contentProvider;
		contentProvider.addChangeListener(() -> {
			if (!isDisposed()) {
				// asyncExec runs the recount later on the display thread, whatever thread the
				// provider notifies from; getDisplay would throw on a disposed bar, hence the
				// check.
				getDisplay().asyncExec(this::updateCount);
			}
		});
	}

	/**
	 * Sets whether the bar refreshes the viewer after a change of the text; when not, the content
	 * provider follows the filter itself.
	 */
	public void setRunFilterBarFilter(boolean runFilterBarFilter) {
		this.runFilterBarFilter = runFilterBarFilter;
	}

	/**
	 * The text the rows are filtered by.
	 */
	public String getFilterText() {
		return text.getText();
	}

	public void addFilterBarListener(IFilterBarListener listener) {
		listeners.add(listener);
	}

	private void runFilter() {
		filter.setPattern(text.getText());
		if (contentProvider != null) {
			// An empty text clears the provider's filter, since null lets all data through; the
			// provider applies it at its next dataChanged.
			contentProvider.setTextFilter(text.getText().isEmpty() ? null : filter);
		}
		if (runFilterBarFilter) {
			// With a provider, the provider filters and the viewer only refreshes. Without one,
			// the filter is added on the first edit, and addFilter itself refilters the viewer;
			// later edits refresh.
			if (contentProvider == null && !filterAdded) {
				viewer.addFilter(filter);
				filterAdded = true;
			} else {
				viewer.refresh();
			}
		}
		// Counts the rows now, in addition to the asynchronous recount a provider change triggers.
		updateCount();
		for (IFilterBarListener listener : listeners) {
			listener.filterRun();
		}
		// Only the nearest ancestor implementing ICustomViewerFilterBarNotify is told; the walk
		// stops there.
		for (Composite parent = getParent(); parent != null; parent = parent.getParent()) {
			if (parent instanceof ICustomViewerFilterBarNotify) {
				((ICustomViewerFilterBarNotify) parent).doFilterCompleteAction();
				break;
			}
		}
	}

	private void updateCount() {
		// These checks also cover the asyncExec path, which can run after the bar or the viewer is
		// disposed.
		if (isDisposed() || labelFormat == null || viewer == null || viewer.getControl().isDisposed()) {
			return;
		}
		Control control = viewer.getControl();
		// getItemCount counts top-level items only, so in a tree the children are not counted; any
		// non-Table control is cast to Tree.
		int count = control instanceof Table ? ((Table) control).getItemCount() : ((Tree) control).getItemCount();
		// Example: the format "{0} rows" with 12 items gives "12 rows".
		countLabel.setText(NLS.bind(labelFormat, count));
		layout();
	}
}
