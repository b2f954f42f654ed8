package com.obmenix.isxc.ui.cwt.viewers;

import com.obmenix.isxc.ui.cwt.widgets.CWTList;
import com.obmenix.isxc.ui.cwt.widgets.CWTListItem;
import com.obmenix.isxc.ui.cwt.widgets.CWTListLayout;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Widget;

public class CWTListViewer extends StructuredViewer {
	private final CWTList list;
	
	
	public CWTListViewer(Composite parent, int style) {
		super();
		// SWT.MULTI is always added, so the Shift-arrow range selection below can hold several
		// items.
		list = new CWTList(parent,style | 0x400 | SWT.MULTI);
		new CWTToolTip(list);
		hookControl(list);
		addKeyListener();
	}

	/**
	 * Unmaps all the elements and disposes all of the items when the control
	 * is disposed.
	 */
	@Override
	protected void hookControl(Control control) {
		super.hookControl(control);
		
		// Elements are unmapped before the items are disposed. This keeps disposed widgets out of
		// the viewer's element map.
		control.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				unmapAllElements();
				
				CWTListItem[] items = list.getItems();
				for (Item item : items) {
					item.dispose();
				}
			}
		});		
	}

	private void addKeyListener() {
		getControl().addKeyListener(new KeyAdapter() {
			// Arrow keys move through the sorted children as a grid. Left and right wrap around
			// the ends. Up and down step by the layout's column count, and stay put if the step
			// would leave the list. With 3 columns, index 4 goes up to 1, and index 1 stays at 1.
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.ARROW_RIGHT ||
					e.keyCode ==SWT.ARROW_LEFT ||
					e.keyCode ==SWT.ARROW_UP ||
					e.keyCode ==SWT.ARROW_DOWN) {
					
					/* Act on this key */
					Object[] sorted = getSortedChildren(getInput());
					if (sorted.length == 0) {
						return;
					}
					// Movement starts from the last selected element. With no selection, both
					// indices stay 0.
					int selectedIndex = 0;
					int firstSelectedIndex = 0;

					StructuredSelection ss = (StructuredSelection) getSelection();
					Object firstSelected = ss.getFirstElement();
					Object lastSelected = firstSelected;
					for(Object object : ss.toArray()) {
						lastSelected = object;
					}

					for(int i=0;i<sorted.length;i++) {
						Object object = sorted[i];
						if (object.equals(firstSelected)) {
							firstSelectedIndex = i;							
						}
						
						if (object.equals(lastSelected)) {
							selectedIndex = i;
						}
					}
					
					if (e.keyCode ==SWT.ARROW_RIGHT) {
						selectedIndex++;
						if (selectedIndex>=sorted.length) {
							selectedIndex = 0;
						}
					} else
					if (e.keyCode ==SWT.ARROW_LEFT) {
						if (--selectedIndex<0) {
							selectedIndex = sorted.length - 1;
						}
					} else
					if (e.keyCode ==SWT.ARROW_UP) {
						CWTListLayout layout = (CWTListLayout) getList().getLayout();
						int cols = layout.getNumberOfColumns();
						if ((selectedIndex-cols) >= 0) {
							selectedIndex = selectedIndex-cols;
						}
					} else
					if (e.keyCode ==SWT.ARROW_DOWN) {
						CWTListLayout layout = (CWTListLayout) getList().getLayout();
						int cols = layout.getNumberOfColumns();
						if ((cols +  selectedIndex) < sorted.length) {
							selectedIndex = selectedIndex + cols;
						}
					}
					
					List<Object> selectionList = new ArrayList<Object>();
					
					// Only a stateMask of exactly Shift selects a range, from the first selected
					// element to the new index. Shift combined with another modifier selects a
					// single item.
					if (e.stateMask == SWT.MOD2) {
						for(int i=Math.min(firstSelectedIndex, selectedIndex);i <= Math.max(firstSelectedIndex, selectedIndex);i++){
							selectionList.add(sorted[i]);
						}
					} else {
						selectionList.add(sorted[selectedIndex]);
					}
					
					setSelectionToWidget(selectionList, true);
				}
			}
		});
	}

	/**
	 * Returns all the CWT List Items.
	 */
	
	public CWTListItem[] getItems() {
		return list.getItems();
	}

	/**
	 * Returns the CWT List Control.
	 */
	
	public CWTList getList() {
		return list;
	}

	/**
	 * Answers the item used for the invisible root.
	 */
	@Override
	protected Widget doFindInputItem(Object element) {
		if (equals(element, getRoot())) {
			return getControl();
		}
		return null;
	}

	/**
	 * Answers the item associated with the top level element. With the CWT
	 * List, the item is always the CWTListItem. Intermediate levels are not
	 * possible; any non-null result means the element is found in the top
	 * level.
	 */
	@Override
	protected Widget doFindItem(Object element) {
		CWTListItem[] children = list.getItems();
		for (int i = 0; i < children.length; i++) {
			CWTListItem item = children[i];
			Object data = item.getData();
			if (data != null && equals(data, element)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Updating the label for an item in the list.
	 */
	@Override
	protected void doUpdateItem(Widget widget, Object element, boolean fullMap) {
		// A disposed item is unmapped and skipped rather than updated.
		if (widget instanceof CWTListItem) {
			CWTListItem item = (CWTListItem) widget;
			if (item.isDisposed()) {
				// If the SWT item is disposed, then we should clean up
				unmapElement(element);
				return;
			}
			// With fullMap, associate also removes any old mapping for the item. Otherwise data
			// and map entry are set directly.
			if (fullMap) {
				associate(element, item);
			} else {
				item.setData(element);
				mapElement(element, item);
			}
			
			provideLabels(element, item);
		}
	}

	@Override
	public void update(Object element, String[] properties) {
		Assert.isNotNull(element);

		Widget item = findItem(element);
		if (item != null) {
			updateItem(item, element);
		}
	}

	/**
	 * Responsible for providing the labels. The first label provider supplies
	 * the tooltip and full text, the second one the image and text.
	 * 
	 * @param element
	 * @param item
	 */
	protected void provideLabels(Object element, final CWTListItem item) {
		// The label provider must be a MultipleLabelProvider with at least two providers. Provider
		// 0 supplies tooltip and full text, provider 1 image and text. ViewerLabel is seeded with
		// the current values, so only changed ones are written back.
		if (element != null) {
			IBaseLabelProvider prov = getLabelProvider();
			MultipleLabelProvider mlprov = (MultipleLabelProvider) prov;
			ILabelProvider lp = mlprov.getProvider(0);
			String tooltip = lp.getText(element);
			item.setToolTipText(tooltip);
			item.setFullText(tooltip);
			
			lp = mlprov.getProvider(1);
			Image image = lp.getImage(element);
			String text = lp.getText(element);
			
			ViewerLabel updateLabel = new ViewerLabel(item.getText(), item
					.getImage());
			updateLabel.setImage(image);
			updateLabel.setText(text);

			if (updateLabel.hasNewImage()) {
				item.setImage(image);
			}

			if (updateLabel.hasNewText()) {
				item.setText(text);
			}
		}
	}

	@SuppressWarnings("rawtypes")
	protected List getSelectionFromWidget() {
		Widget[] items = list.getSelections();
		java.util.ArrayList<Object> list = new java.util.ArrayList<Object>(
				items.length);
		// Selected items that have no data are left out.
		for (int i = 0; i < items.length; i++) {
			Widget item = items[i];
			Object e = item.getData();
			if (e != null) {
				list.add(e);
			}
		}
		return list;
	}

	/**
	 * The CWT List Viewer implementation of this method refreshes all items
	 * if the element passed in is null or the root element. Otherwise it
	 * answers the element item (found through <code>findItem</code>) and
	 * updates the item.
	 */
	@Override
	protected void internalRefresh(Object element) {
		internalRefresh(element, true);
	}

	/**
	 * The CWT List Viewer implementation of this method refreshes all items
	 * if the element passed in is null or the root element. Otherwise it
	 * answers the element item (found through <code>findItem</code>) and
	 * updates the item.
	 */
	protected void internalRefresh(Object element, boolean updateLabels) {
		if (element == null || equals(element, getRoot())) {
			internalRefreshAll(true);
		} else {
			Widget w = findItem(element);
			if (w != null) {
				updateItem(w, element);
			}
		}
	}

	@Override
	public void reveal(Object element) {
	}

	/**
	 * Based on a list of elements passed in determine which Widgets need to be
	 * selected and then make it so
	 * 
	 * @param list
	 * @param reveal
	 */
	@SuppressWarnings("rawtypes")
	protected void setSelectionToWidget(List list, boolean reveal) {
		// A null list clears the selection. Elements that have no item are dropped, and the array
		// is trimmed to the items found.
		if (list == null) {
			this.list.setSelection((CWTListItem) null);
		} else {
			int size = list.size();
			CWTListItem[] items = new CWTListItem[size];
			CWTListItem firstItem = null;
			int count = 0;
			for (int i = 0; i < size; ++i) {
				Object o = list.get(i);
				Widget w = findItem(o);
				if (w instanceof CWTListItem) {
					CWTListItem item = (CWTListItem) w;
					items[count++] = item;
					if (firstItem == null) {
						firstItem = item;
					}
				}
			}
			if (count < size) {
				System.arraycopy(items, 0, items = new CWTListItem[count], 0, count);
			}
			// Revealing scrolls the vertical bar to the first found item's y position.
			if (reveal && firstItem != null) {
				Point location = firstItem.getLocation();
				this.list.getVerticalBar().setSelection(location.y);
				this.list.refresh();
			}
			if (!this.list.isDisposed()) {
				this.list.setSelection(items);
			}
		}
	}

	/**
	 * Returns the underlying list control.
	 * 
	 * @return the list control
	 */
	
	public Control getControl() {
		return list;
	}

	/**
	 * Handles a change to the input. The CWT List Viewer implementation of this
	 * method simply calls <code>refresh()</code>. Subclasses may override.
	 * 
	 * @param input
	 *            the new input element
	 * @param oldInput
	 *            the old input element, or <code>null</code> if the viewer did
	 *            not previously have an input
	 */
	
	protected void inputChanged(Object input, Object oldInput) {
		// Redraw and parent layout are suspended during the refresh. The finally block restores
		// both, even if refresh throws.
		getControl().setRedraw(false);
		getControl().getParent().setLayoutDeferred(true);
		try {
			refresh();
		} finally {
			getControl().getParent().setLayoutDeferred(false);
			getControl().setRedraw(true);
		}
	}

	/**
	 * Items are reused by position. A mismatched item is cleared and disassociated here, then
	 * refilled in the third loop. Leftover items are disposed from the end; with 5 items and 3
	 * children, items 4 and 3 go. Missing ones are created at their index.
	 */
	private void internalRefreshAll(boolean updateLabels) {
		Object[] children = getSortedChildren(getRoot());
		CWTListItem[] items = list.getItems();
		int min = Math.min(children.length, items.length);
		for (int i = 0; i < min; i++) {
			CWTListItem item = items[i];
			if (equals(children[i], item.getData())) {
				if (updateLabels) {
					updateItem(item, children[i]);
				} else {
					associate(children[i], item);
				}
			} else {
				item.setImage(null);
				item.setToolTipText(null);
				disassociate(item);
			}
		}
		if (min < items.length) {
			for (int i = items.length; --i >= min;) {
				if (items[i] != null && !items[i].isDisposed()) {
					if (items[i].getData() != null) {
						disassociate(items[i]);
					}
					items[i].dispose();
				}
			}
		}
		for (int i = 0; i < min; i++) {
			CWTListItem item = items[i];
			if (item.getData() == null) {
				updateItem(item, children[i]);
			}
		}
		for (int i = min; i < children.length; i++) {
			createItem(children[i], i);
		}
	}

	private void createItem(Object element, int index) {
		CWTListItem item = new CWTListItem(list, SWT.NONE, index);
		updateItem(item, element);
	}

	public void addDoubleClickListener(IDoubleClickListener dclick) {
		// Always raises through SWT.error, so no double-click listener can be added.
		SWT.error(0,
				new IllegalArgumentException(
						"Viewer does not support double click listener"),
				"Viewer does not support double click listener");
	}

	
}
