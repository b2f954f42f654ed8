package com.obmenix.isxc.maps.ui.internal.views;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.SelectionManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * The map viewer's selection, which is also the view's selection: the viewer selects edit parts, the
 * workbench sees their model objects (groups, devices, sensors). Setting a selection of model objects
 * selects the parts that show them.
 */
public class MapSelectionManager extends SelectionManager implements ISelectionProvider {

	private final ListenerList	listeners	= new ListenerList();

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		listeners.remove(listener);
	}

	/**
	 * @return the model objects of the selected parts
	 */
	@Override
	public ISelection getSelection() {
		List<Object> models = new ArrayList<Object>();
		if (getViewer() != null) {
			for (Object part : getViewer().getSelectedEditParts()) {
				models.add(((EditPart) part).getModel());
			}
		}
		return new StructuredSelection(models);
	}

	/**
	 * Selects the parts whose models are in the selection, or, given edit parts, those parts.
	 */
	@Override
	public void setSelection(ISelection selection) {
		List<Object> parts = new ArrayList<Object>();
		if (selection instanceof IStructuredSelection && getViewer() != null) {
			for (Object element : ((IStructuredSelection) selection).toList()) {
				Object part = element instanceof EditPart ? element : getViewer().getEditPartRegistry().get(element);
				if (part != null) {
					parts.add(part);
				}
			}
		}
		super.setSelection(new StructuredSelection(parts));
	}

	/**
	 * The viewer announces its selection with the model objects to the view's listeners.
	 */
	@Override
	protected void hookViewer(org.eclipse.gef.EditPartViewer viewer) {
		super.hookViewer(viewer);
		viewer.addSelectionChangedListener(event -> {
			SelectionChangedEvent modelEvent = new SelectionChangedEvent(this, getSelection());
			for (Object listener : listeners.getListeners()) {
				((ISelectionChangedListener) listener).selectionChanged(modelEvent);
			}
		});
	}
}
