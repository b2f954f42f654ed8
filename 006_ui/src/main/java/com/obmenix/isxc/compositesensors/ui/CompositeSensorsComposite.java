/*
 * Shows the composite sensors from the workbench composite sensor service as a checkable, sortable
 * table, with a filter bar above it and a select/deselect-all checkbox below it. The constructor
 * builds all controls once through createControl, which calls setupColumns before the content
 * provider and input are set. The filter bar, the table and the content provider share the same
 * viewer. getCheckedSensors later reads back the rows the user ticked.
 */
package com.obmenix.isxc.compositesensors.ui;

import com.obmenix.isxc.compositesensors.ui.labelproviders.CompositeSensorCompositeTypeLabelProvider;
import com.obmenix.isxc.compositesensors.ui.labelproviders.CompositeSensorLabelLabelProvider;
import com.obmenix.isxc.compositesensors.ui.labelproviders.CompositeSensorLastValueLabelProvider;
import com.obmenix.isxc.compositesensors.ui.labelproviders.CompositeSensorSensorTypeLabelProvider;
import com.obmenix.isxc.compositesensors.ui.labelproviders.CompositeSensorTimestampLabelProvider;
import com.obmenix.isxc.sensors.model.compositesensors.ICompositeSensorService;
import com.obmenix.isxc.widgetutils.sorters.AbstractInvertableViewerSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericSensorValueSorter;
import com.obmenix.isxc.widgetutils.sorters.GenericTextSorter;
import com.obmenix.isxc.widgetutils.sorters.TableSortSelectionListener;
import com.obmenix.isxc.widgetutils.views.BaseCountableTreeContentProvider;
import com.obmenix.isxc.widgetutils.views.ColumnViewerFilter;
import com.obmenix.isxc.widgetutils.views.CustomViewerFilterBar;
import com.obmenix.isxc.widgetutils.views.ICountableContentProvider;
import com.netbotz.model.customsensor.CompositeSensorConfiguration;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class CompositeSensorsComposite extends Composite {
    private CheckboxTableViewer compositeSensorViewer;
    private ICompositeSensorService compositeSensorService;

    /**
     * Create the composite.
     * @param parent
     */
    public CompositeSensorsComposite(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(1, false));
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        createControl();
    }

    public String getText() {
        return Messages.compositeSensorsCompositeLabel;
    }

    private void createControl() {
        compositeSensorService = (ICompositeSensorService) PlatformUI.getWorkbench().getService(ICompositeSensorService.class);

        CustomViewerFilterBar filterBar = new CustomViewerFilterBar(this, SWT.NONE);
        filterBar.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
        filterBar.setLabelFormat(Messages.sensorsFilterFormat);
        compositeSensorViewer = CheckboxTableViewer.newCheckList(this, SWT.BORDER | SWT.V_SCROLL);
        compositeSensorViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        compositeSensorViewer.getTable().setHeaderVisible(true);
        setupColumns();

        compositeSensorViewer.setContentProvider(new SensorsContentProvider());
        // The provider is read back from the viewer, so this line must come after
        // setContentProvider.
        filterBar.setContentProvider((ICountableContentProvider) compositeSensorViewer.getContentProvider());
        filterBar.setFilter(new ColumnViewerFilter(compositeSensorViewer));
        filterBar.setViewer(compositeSensorViewer);

        // The service's collection becomes the viewer input, which
        // SensorsContentProvider.getElements hands to updateData before returning the filtered
        // rows.
        compositeSensorViewer.setInput(compositeSensorService.getCompositeSensors());

        // Assigns the field declared further down; the listener below reads it when clicked.
        selectAll = new Button(this, SWT.CHECK);
        selectAll.setText(Messages.selectDeselectAll);
        selectAll.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                // Redraw is switched off so that checking every row repaints the table once rather
                // than once per row. The checkbox's new state is passed on, so one click checks
                // all rows and the next click unchecks them.
                compositeSensorViewer.getTable().setRedraw(false);
                compositeSensorViewer.setAllChecked(selectAll.getSelection());
                compositeSensorViewer.getTable().setRedraw(true);
            }
        });
    }

    private void setupColumns() {
        ColumnLabelProvider[] clps = { new CompositeSensorLabelLabelProvider(), new CompositeSensorLastValueLabelProvider(),
                new CompositeSensorTimestampLabelProvider(), new CompositeSensorCompositeTypeLabelProvider(),
                new CompositeSensorSensorTypeLabelProvider() };

        // Each sorter wraps the label provider at the same index, so it sorts on what that column
        // shows. The last-value column uses GenericSensorValueSorter, while the other four columns
        // use GenericTextSorter.
        final AbstractInvertableViewerSorter[] aivs = { new GenericTextSorter(clps[0]),
                new GenericSensorValueSorter(clps[1]), new GenericTextSorter(clps[2]), new GenericTextSorter(clps[3]),
                new GenericTextSorter(clps[4]) };

        String[] titles = { Messages.compositeSensorNameColumn, Messages.compositeSensorLastValueColumn,
                Messages.compositeSensorTimestampColumn, Messages.compositeTypeColumn, Messages.compositeSensorTypeColumn };

        // Pixel widths; these four arrays are read by the same index, and the loop bound is
        // clps.length, so all four must stay the same length and order.
        int[] widths = { 225, 150, 150, 150, 150 };

        for (int i = 0; i < clps.length; i++) {
            final ColumnLabelProvider columnLabelProvider = clps[i];
            final String title = titles[i];

            final TableViewerColumn tvc = new TableViewerColumn(compositeSensorViewer, SWT.LEFT);
            tvc.setLabelProvider(columnLabelProvider);
            tvc.getColumn().setText(title);
            tvc.getColumn().setWidth(widths[i]);
            tvc.getColumn().setMoveable(true);
            // Hooks header clicks on this column to its sorter, with SWT.DOWN as the starting
            // direction.
            TableSortSelectionListener tssl = new TableSortSelectionListener(compositeSensorViewer, tvc.getColumn(),
                    aivs[i], SWT.DOWN, false);
            // Sort by the name column initially
            if (i == 0) {
                tssl.chooseColumnForSorting();
            }
        }
    }

    private Button selectAll;
    /**
     * @return Collection of composite sensors checked via user input
     */
    public Collection<CompositeSensorConfiguration> getCheckedSensors() {
        Collection<CompositeSensorConfiguration> sensors = new ArrayList<>();
        // Skips any checked element that is not a CompositeSensorConfiguration. The result is a
        // new list, which is empty when nothing is checked.
        for (Object o : compositeSensorViewer.getCheckedElements()) {
            if (o instanceof CompositeSensorConfiguration) {
                sensors.add((CompositeSensorConfiguration) o);
            }
        }
        return sensors;
    }

    /**
     * Keeps the table flat, because no element reports children.
     */
    private static class SensorsContentProvider extends BaseCountableTreeContentProvider {
        @Override
        public Object[] getElements(final Object inputElement) {
            // The filtered view is rebuilt from the input on every getElements call, and the rows
            // come from the base class's filteredInput.
            if (inputElement instanceof Collection<?>) {
                updateData((Collection<?>) inputElement);
                return filteredInput.toArray();
            }
            // Any input that is not a Collection, including null, gives null here.
            return null;
        }

        @Override
        public boolean hasChildren(final Object element) {
            return false;
        }

    }
}
