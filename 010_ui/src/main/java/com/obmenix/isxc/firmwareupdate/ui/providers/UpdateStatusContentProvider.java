/*
 * Feeds a flat viewer with the UpdateStatus values held by the firmware update service, narrowed
 * by an optional filter. inputChanged stores the service and builds a snapshot array, getElements
 * and setTextFilter rebuild it, and getFilteredData exposes the latest one. The service must be
 * set through inputChanged before getElements or setTextFilter runs, because rebuilding reads from
 * it.
 */
package com.obmenix.isxc.firmwareupdate.ui.providers;

import com.obmenix.firmwareUpdate.UpdateStatus;
import com.obmenix.isxc.firmwareupdate.model.IFirmwareUpdateService;
import com.obmenix.isxc.widgetutils.views.IChangeListener;
import com.obmenix.isxc.widgetutils.views.ICountableContentProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider for updates
 */
public class UpdateStatusContentProvider implements ITreeContentProvider, ICountableContentProvider
{
    private IFirmwareUpdateService firmwareUpdateService;

    /**
     * Snapshot of the rows last shown; each refilter replaces it with a new array rather than
     * changing it in place.
     */
    private Object[] filteredInput;
    private IFilter filter;

    /**
     * {@inheritDoc}
     */
    @Override
    public Object[] getChildren(Object parentElement)
    {
        // Rows are leaves: no element has children or a parent.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getParent(Object element)
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasChildren(Object element)
    {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object[] getElements(Object inputElement)
    {
        // Rebuilt on every call, so status changes made in the service since the last refresh
        // appear.
        refilter();
        return filteredInput;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose()
    {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
    {
        // Other input types are ignored, and the previous service and snapshot stay.
        if (newInput instanceof IFirmwareUpdateService)
        {
            firmwareUpdateService = (IFirmwareUpdateService) newInput;
            refilter();
        }

    }

    @Override
    public void addChangeListener(IChangeListener listener)
    {

    }

    @Override
    public void setComparator(Comparator<?> comparator)
    {

    }

    @Override
    public void setTextFilter(IFilter filter)
    {
        this.filter = filter;
        refilter();
    }

    @Override
    public List<Object> getFilteredData()
    {
        // Fixed-size list over the current array; a later refilter swaps in a new array, so a list
        // returned earlier keeps the old rows.
        return Arrays.asList(filteredInput);
    }

    private void refilter()
    {
        // If no filters are set, the initial data set is our filtered data
        if (filter == null)
        {
            filteredInput = firmwareUpdateService.getUpdateStatus().values().toArray();
        }
        else
        {
            // Filtering a copy leaves the service's map untouched; with three statuses of which
            // the filter selects two, the array holds those two in the map's iteration order.
            final List<UpdateStatus> statusList = new ArrayList<>(firmwareUpdateService.getUpdateStatus().values());
            final Iterator<UpdateStatus> statusIterator = statusList.iterator();
            while (statusIterator.hasNext())
            {
                if (!filter.select(statusIterator.next()))
                {
                    statusIterator.remove();
                }
            }

            filteredInput = statusList.toArray();
        }
    }
}
