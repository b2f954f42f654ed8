/*
 * Owner-drawn list canvas that keeps CWTListItem children in an ordered list, positions them
 * through an attached CWTListLayout and paints each one as a rounded card with selected, active
 * and hover highlighting. Items join through createItem and leave through destroyItem, and each of
 * these calls refresh to recompute the vertical scroll range. Mouse press, release and move
 * handlers turn pointer input into selection changes. In SWT.MULTI style, a left press on empty
 * space starts a rubber band that selects the items whose centers it covers, and Ctrl or Shift
 * clicks toggle or extend the selection on release. Selection state lives on the items themselves,
 * and the public selection setters notify SWT.Selection listeners.
 */
package com.obmenix.isxc.ui.cwt.widgets;

import com.obmenix.isxc.ui.cwt.CWTUtilities;
import com.obmenix.isxc.widgetutils.WidgetUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ScrollBar;

public class CWTList extends Canvas {

	/**
	 * Assigned only by setLayout when it is given a CWTListLayout; onPaint reads it directly, so
	 * such a layout must be installed before the first paint.
	 */
	CWTListLayout layout;

	private final List<CWTListItem> itemList = new ArrayList<>();

	/**
	 * Holds the negated scrollbar selection, so scrolling 40 pixels down gives y = -40;
	 * getScrollOffset hands out this live instance.
	 */
	protected Point scrollOffset = new Point(0, 0);
	/**
	 * Set by a right-button press over an item and consumed by the next getMenu call, which resets
	 * it.
	 */
	private boolean usecontextMenuForMouse;
	private final Color selectionColor;
	private final Color hoverColor;
	private CWTListItem hoverItem;
	/**
	 * Holds the item under the last press (null on empty space) or the first entry of the last
	 * array selection; getMenu checks it.
	 */
	private CWTListItem selectedItem;
	protected Point toolTipPoint;
	/**
	 * Rubber-band anchor: non-null only from a MULTI-style left press on empty space until the
	 * left button is released.
	 */
	protected Point selectionPoint;
	/**
	 * Current rubber-band rectangle, normalized to a non-negative width and height; onPaint draws
	 * it dashed.
	 */
	protected Rectangle selectionBounds;

	public static final int ARC_X = 10;
	public static final int ARC_Y = 10;

	protected int imageToTextSpacing = 2;

	public CWTList(Composite parent, int style) {
		// V_SCROLL supplies the bar that refresh and the selection listener drive, and
		// DOUBLE_BUFFERED lets the per-item gradients be painted without flicker.
		super(parent, style | SWT.V_SCROLL | SWT.BORDER | SWT.DOUBLE_BUFFERED);

		selectionColor = Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION);
		hoverColor = Display.getDefault().getSystemColor(SWT.COLOR_GRAY);

		addControlListener(new ControlListener() {

			@Override
			public void controlMoved(ControlEvent e) {
				layout();
			}

			@Override
			public void controlResized(ControlEvent e) {
				// A resize changes the visible height, so the scroll range and offset must be
				// recomputed and not just relaid out.
				refresh();

			}
		});

		getVerticalBar().addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event e) {
				int vSelection = getVerticalBar().getSelection();
				// Item bounds are placed relative to this offset by the following layout, so it
				// must be updated before layout and redraw.
				scrollOffset.y = -vSelection;
				layout();
				redraw();
			}
		});

		addPaintListener(new PaintListener() {

			@Override
			public void paintControl(PaintEvent e) {
				onPaint(e);
			}
		});

		addMouseMoveListener(new MouseMoveListener() {

			@Override
			public void mouseMove(MouseEvent e) {
				onMouseMovement(e);

			}

		});

		addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseEnter(MouseEvent e) {
				CWTListItem item = findItemAt(e.x, e.y);
				setHoverItem(item);
			}

			@Override
			public void mouseExit(MouseEvent e) {
				toolTipPoint = null;
				setHoverItem(null);
			}
		});

		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				usecontextMenuForMouse = false;
				// Button 3 over an item marks this press as a context-menu request for getMenu.
				if (e.button == 3) {
					if (findItemAt(e.x, e.y) != null) {
						usecontextMenuForMouse = true;
					}
				}
				onMouseDown(e);
			}

			@Override
			public void mouseUp(MouseEvent e) {
				onMouseUp(e);

			}
		});

		addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				// Accepting every traversal lets keys such as Tab move focus out of the canvas
				// instead of being swallowed.
				e.doit = true;
			}
		});
	}

	protected void onMouseDown(MouseEvent e) {
		boolean isControlDown = (e.stateMask & SWT.MOD1) != 0;
		boolean isShiftDown = (e.stateMask & SWT.MOD2) != 0;

		CWTListItem item = findItemAt(e.x, e.y);
		selectedItem = item;
		if (item == null) {
			// In MULTI style a left press on empty space records the rubber-band anchor for
			// onMouseMovement.
			if ((super.getStyle() & SWT.MULTI) != 0) {
				if (e.button == 1) {
					selectionPoint = new Point(e.x, e.y);
				}
			}
			// A plain press on empty space clears the selection, while a modified press keeps it
			// so a rubber band or modified click can add to it.
			if (!isControlDown && !isShiftDown) {
				setSelection((CWTListItem) null);
			}
		} else {
			if ((super.getStyle() & SWT.MULTI) != 0) {
				// A press on an already selected item, or with Ctrl or Shift, is left to onMouseUp
				// so that the existing multi-selection is not collapsed on press.
				if (item.isSelected() || isControlDown || isShiftDown) {
					return;
				}
			}
			setSelection(item);
		}
	}

	protected void onMouseUp(MouseEvent e) {
		if (e.button != 1) {
			return;
		}

		// Releasing a rubber band repaints the area of its rectangle, 1 pixel larger to cover the
		// dashed edge, and skips click handling.
		if ((super.getStyle() & SWT.MULTI) != 0) {
			selectionPoint = null;
			if (selectionBounds != null) {
				redraw(selectionBounds.x, selectionBounds.y, selectionBounds.width + 1, selectionBounds.height + 1, false);
				selectionBounds = null;
				return;
			}
		}

		boolean isControlDown = (e.stateMask & SWT.MOD1) != 0;
		boolean isShiftDown = (e.stateMask & SWT.MOD2) != 0;

		CWTListItem item = findItemAt(e.x, e.y);
		if (item != null) {
			if ((super.getStyle() & SWT.MULTI) != 0) {
				if (isControlDown) {
					// toggle the clicked item in the current selection
					int index = -1;
					CWTListItem[] selectedItems = getSelections();
					for (int x = 0; x < selectedItems.length; x++) {
						if (selectedItems[x] == item) {
							index = x;
						}
					}
					// Toggle example: with selection [A, B, C], a Ctrl-click on B finds index 1,
					// allocates 2 slots and copies A then C; a Ctrl-click on D allocates 4 slots
					// and appends D.
					CWTListItem[] newSelectedItems = new CWTListItem[index == -1 ? selectedItems.length + 1 : selectedItems.length - 1];
					if (index == -1) {
						System.arraycopy(selectedItems, 0, newSelectedItems, 0, selectedItems.length);
						newSelectedItems[newSelectedItems.length - 1] = item;
					} else {
						System.arraycopy(selectedItems, 0, newSelectedItems, 0, index);
						System.arraycopy(selectedItems, index + 1, newSelectedItems, index, newSelectedItems.length - index);
					}
					setSelection(newSelectedItems);
				} else if (isShiftDown) {
					// The anchor is the first selected item in list order, or the clicked item if
					// nothing is selected. Example: anchor index 5 and click on index 2 swap to
					// the range 2..5, giving 4 items.
					CWTListItem startItem = getSelection();
					int startItemIndex = startItem != null ? startItem.getIndex() : item.getIndex();
					int endItemIndex = item.getIndex();
					if (endItemIndex - startItemIndex < 0) {
						int temp = startItemIndex;
						startItemIndex = endItemIndex;
						endItemIndex = temp;
					}
					int newLength = (endItemIndex - startItemIndex + 1);
					if (newLength < 0) {
						startItemIndex ^= endItemIndex;
						endItemIndex ^= startItemIndex;
						startItemIndex ^= endItemIndex; // bitwise swap
						endItemIndex++;
						startItemIndex--;
						newLength = endItemIndex - startItemIndex;
					}
					CWTListItem[] newSelectedItems = new CWTListItem[newLength];
					// Copies a contiguous run of getItems using the indexes the items recorded at
					// construction.
					System.arraycopy(getItems(), startItemIndex, newSelectedItems, 0, newLength);
					setSelection(newSelectedItems);
				} else {
					// A plain click in MULTI style narrows the selection to this item, which
					// mouseDown deferred when the item was already selected.
					setSelection(item);
				}
			}
		}
	}

	protected void onPaint(PaintEvent e) {

		// Compact layout suppresses the drop shadow, uses a smaller text spacing and puts the
		// image at the card corner.
		boolean isCompact = layout.isCompactLayout();

		Rectangle clip = e.gc.getClipping();

		GC gc = e.gc;

		Color foregroundColor = gc.getForeground();
		Color backgroundColor = gc.getBackground();
		Color hoverBorderColor = CWTUtilities.darker(hoverColor);

		Color selectionBorderColor = CWTUtilities.darker(selectionColor);

		// The active highlight is the inverse of the selection color, unless it is too close in
		// value to the selection or background color or is grayish; in that case a fixed RGB color
		// is used. The color is disposed at the end of the paint.
		Color activeColor = CWTUtilities.inverted(selectionColor);
		if (WidgetUtils.areColorsSimilarInValue(activeColor, selectionColor)
				|| WidgetUtils.areColorsSimilarInValue(activeColor, backgroundColor) || WidgetUtils.isGrayish(activeColor)) {
			activeColor.dispose();
			activeColor = new Color(getDisplay(), 240, 140, 73);
		}

		CWTListItem[] items = getItems();
		for (int x = 0; x < items.length; x++) {
			CWTListItem item = items[x];
			String text = item.getText();
			Image image = item.getImage();

			Rectangle bounds = item.getBounds();

			// Only items that intersect the damaged region are painted, which keeps the per-item
			// redraws from setHoverItem and setSelected cheap.
			if (clip.intersects(bounds)) {

				// The shadow is a gradient rounded rectangle offset 5 pixels right and down,
				// painted before the card so that the card covers most of it.
				if (!isCompact) {

					// shadow
					Pattern dropShadow = new Pattern(gc.getDevice(), bounds.x, bounds.y, bounds.x + bounds.width + 5, bounds.y + bounds.height,
							Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW), 0, Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW), 170);
					gc.setBackgroundPattern(dropShadow);
					gc.fillRoundRectangle(bounds.x + 5, bounds.y + 5, bounds.width, bounds.height, ARC_X, ARC_Y);
					// end shadow
					gc.setForeground(foregroundColor);
					gc.setBackgroundPattern(null);
					dropShadow.dispose();

				}
				Rectangle boundsSansShadow = bounds;
				gc.setAlpha(255);

				gc.setBackground(backgroundColor);
				gc.fillRoundRectangle(boundsSansShadow.x, boundsSansShadow.y, boundsSansShadow.width, boundsSansShadow.height, ARC_X, ARC_Y);
				gc.setForeground(hoverColor);
				gc.drawRoundRectangle(boundsSansShadow.x, boundsSansShadow.y, boundsSansShadow.width, boundsSansShadow.height, ARC_X, ARC_Y);

				CWTListItem hoveritem = getHoverItem();

				gc.setAlpha(150);
				gc.setAlpha(255);

				// Selected cards get a vertical gradient from a lightened to the plain selection
				// color; unselected active cards get a translucent fill at alpha 170 instead.
				if (item.isSelected()) {
					Color lighter = CWTUtilities.lighter(selectionColor, 0.7f);
					Pattern lighterShine = new Pattern(gc.getDevice(), boundsSansShadow.x, boundsSansShadow.y, boundsSansShadow.x, boundsSansShadow.y + boundsSansShadow.height,
							lighter, 240, selectionColor, 255);
					gc.setBackgroundPattern(lighterShine);
					gc.fillRoundRectangle(boundsSansShadow.x, boundsSansShadow.y, boundsSansShadow.width, boundsSansShadow.height, ARC_X, ARC_Y);
					gc.setForeground(selectionBorderColor);
					gc.drawRoundRectangle(boundsSansShadow.x, boundsSansShadow.y, boundsSansShadow.width, boundsSansShadow.height, ARC_X, ARC_Y);
					lighter.dispose();
					lighterShine.dispose();

				} else if (item.isActive()) {
					gc.setAlpha(170);
					gc.setBackground(activeColor);
					gc.fillRoundRectangle(boundsSansShadow.x, boundsSansShadow.y, boundsSansShadow.width, boundsSansShadow.height, ARC_X, ARC_Y);
					gc.setBackground(backgroundColor);
					gc.setAlpha(255);
				}

				// The hover highlight is painted last, so it covers any selected or active fill on
				// the same card.
				if (item == hoveritem) {

					Pattern hoverShine = null;
					Color darker = CWTUtilities.darker(selectionColor, .8f);
					hoverShine = new Pattern(gc.getDevice(), boundsSansShadow.x, boundsSansShadow.y, boundsSansShadow.x, boundsSansShadow.y + boundsSansShadow.height, darker, 240,
							selectionColor, 240);
					gc.setBackgroundPattern(hoverShine);
					gc.fillRoundRectangle(boundsSansShadow.x, boundsSansShadow.y, boundsSansShadow.width, boundsSansShadow.height, ARC_X, ARC_Y);
					gc.setForeground(hoverBorderColor);
					gc.drawRoundRectangle(boundsSansShadow.x, boundsSansShadow.y, boundsSansShadow.width, boundsSansShadow.height, ARC_X, ARC_Y);
					hoverShine.dispose();
					darker.dispose();

					gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
					gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
				} else {
					gc.setBackground(backgroundColor);
					gc.setForeground(foregroundColor);
				}

				gc.setAlpha(255);

				if (text != null && text.length() > 0) {
					gc.setAdvanced(false);
					// The text is shortened to the card width minus inset 6 on both sides before
					// it is measured.
					text = CWTUtilities.shortenMultiLineText(gc, text, boundsSansShadow.width - layout.getInset(6) - layout.getInset(6));
					Point textSize = gc.textExtent(text);
					int xOffset = 0;
					int yOffset = 0;

					xOffset = bounds.x + layout.getInset(5);

					int ySpacing = (isCompact) ? 3 : 5;
					// The text hangs from the bottom of the card. Example: y = 10, height = 80,
					// text height 15 and non-compact spacing 5 give yOffset = 10 + 80 - 15 + 5 =
					// 80.
					yOffset = bounds.y + bounds.height - textSize.y + ySpacing;

					TextLayout textLayout = new TextLayout(getDisplay());
					textLayout.setFont(getDisplay().getSystemFont());
					textLayout.setText(text);
					if (!item.isSelected() && item != hoveritem) {
						gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));

					} else {
						gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));

					}
					textLayout.draw(gc, xOffset, yOffset);
					textLayout.dispose();
					gc.setAdvanced(true);
				}
				// The frame uses the layout's fixed image size rather than the image's own size,
				// and it is drawn even when the item has no image.
				Rectangle imageBounds = new Rectangle(0, 0, layout.getItemImageSize().x, layout.getItemImageSize().y);
				Point imageSize = new Point(imageBounds.width, imageBounds.height);

				int xOffset = bounds.x;
				int yOffset = bounds.y;
				if (!isCompact) {
					xOffset += layout.getInset(5);
					yOffset += layout.getInset(7);
				}

				if (image != null && !image.isDisposed()) {
					gc.drawImage(image, xOffset, yOffset);
				}
				gc.drawRectangle(xOffset, yOffset, imageSize.x, imageSize.y);

			}
		}

		gc.setForeground(foregroundColor);
		if (selectionBounds != null && clip.intersects(selectionBounds)) {
			int oldLineStyle = gc.getLineStyle();
			gc.setLineStyle(SWT.LINE_CUSTOM);
			gc.setLineDash(new int[] { 1 });
			gc.drawRectangle(selectionBounds);

			gc.setLineStyle(oldLineStyle);
		}

		// These colors are created on every paint, so they are disposed here, while the system
		// colors are left alone.
		hoverBorderColor.dispose();
		selectionBorderColor.dispose();
		activeColor.dispose();
	}

	/**
	 * Updates the hover item and, while a rubber band is active, rebuilds its rectangle. Example:
	 * anchor (50,40) and pointer (20,90) give (20,40,30,50). The previous and the new rectangle
	 * areas are both invalidated, and selection becomes the items whose centers lie inside the
	 * rectangle.
	 */
	protected void onMouseMovement(MouseEvent e) {
		CWTListItem item = findItemAt(e.x, e.y);
		setHoverItem(item);
		if (selectionPoint != null) {
			if (selectionBounds != null) {
				redraw(selectionBounds.x, selectionBounds.y, selectionBounds.width + 1, selectionBounds.height + 1, false);
			}
			int x = Math.min(selectionPoint.x, e.x);
			int y = Math.min(selectionPoint.y, e.y);
			int width = Math.max(selectionPoint.x - e.x, e.x - selectionPoint.x);
			int height = Math.max(selectionPoint.y - e.y, e.y - selectionPoint.y);
			selectionBounds = new Rectangle(x, y, width, height);
			setSelection(getItemsInArea(selectionBounds));
			redraw(selectionBounds.x, selectionBounds.y, selectionBounds.width + 1, selectionBounds.height + 1, false);
		}
	}

	/**
	 * Redraws the old and the new hover item only when the hover item actually changes, so
	 * repeated moves within one item cost nothing.
	 */
	protected void setHoverItem(CWTListItem hoverItem) {
		if (hoverItem != this.hoverItem) {
			if (this.hoverItem != null) {
				redraw(this.hoverItem);
			}
			this.hoverItem = hoverItem;
			if (this.hoverItem != null) {
				redraw(this.hoverItem);
			}
		}
	}

	protected CWTListItem getHoverItem() {
		return hoverItem;
	}

	protected CWTListItem getSelectedItem() {
		return selectedItem;
	}

	/**
	 * A menu is returned once after a right-click over an item, or whenever selectedItem is set;
	 * otherwise null suppresses the menu over empty space.
	 */
	@Override
	public Menu getMenu() {
		if (usecontextMenuForMouse) {
			usecontextMenuForMouse = false;
			return super.getMenu();
		} else {
			if (selectedItem != null) {
				return super.getMenu();
			} else {
				return null;
			}
		}
	}

	/**
	 * Lays out first so that the last item's bounds are current. The content height is that item's
	 * bottom minus scrollOffset.y, which converts back to unscrolled coordinates. Example: y =
	 * 300, height = 80 and offset -200 give 580.
	 */
	public void refresh() {
		Rectangle clientArea = getClientArea();
		layout();

		Point virtualWindowDim;
		if (itemList != null && !itemList.isEmpty()) {
			Rectangle lastItem = itemList.get(itemList.size() - 1).getBounds();
			int yMe = lastItem.y + lastItem.height - scrollOffset.y;
			virtualWindowDim = computeSize(clientArea.width, yMe);
		} else {
			virtualWindowDim = computeSize(clientArea.width, -1);
		}
		final Point size = new Point(clientArea.width, clientArea.height);

		ScrollBar vBar = getVerticalBar();
		vBar.setMaximum(virtualWindowDim.y);
		vBar.setThumb(Math.min(virtualWindowDim.y, size.y));
		int vPage = virtualWindowDim.y - size.y;
		int vSelection = vBar.getSelection();

		vBar.setVisible(virtualWindowDim.y > size.y);
		// When the selection is at or past the last page, because content shrank or the view grew,
		// the offset is set from it, and to 0 when everything fits. The second layout then applies
		// the new offset.
		if (vSelection >= vPage) {
			if (vPage <= 0)
				vSelection = 0;
			scrollOffset.y = -vSelection;
		}

		layout();
		redraw();

	}

	@Override
	public void setLayout(Layout layout) {
		super.setLayout(layout);

		// Keeps a typed reference for painting and links the layout back to this list; other
		// layouts are installed but leave the field unchanged.
		if (layout instanceof CWTListLayout) {
			CWTListLayout cwtListLayout = (CWTListLayout) layout;
			this.layout = cwtListLayout;
			this.layout.setList(this);

		}

	}

	/**
	 * Accepts an index from 0 to the item count inclusive, where the count appends; anything else
	 * raises ERROR_INVALID_RANGE.
	 */
	void createItem(CWTListItem item, int index) {
		checkWidget();
		if (!(0 <= index && index <= getItemCount()))
			SWT.error(SWT.ERROR_INVALID_RANGE);
		itemList.add(index, item);
		refresh();

	}

	void destroyItem(CWTListItem item) {
		checkWidget();
		if (item == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		if (!itemList.contains(item))
			SWT.error(SWT.ERROR_INVALID_ARGUMENT);

		itemList.remove(item);
		refresh();
		// Listeners are told after the removal and refresh, so a query then no longer sees the
		// removed item.
		if (item.isSelected()) {
			notifyListeners(SWT.Selection, null);
		}
	}

	/**
	 * Clears every selected item, which also redraws it; silent callers notify listeners
	 * themselves.
	 */
	boolean deselectAll(boolean silent) {
		boolean change = false;
		for (int x = 0; x < itemList.size(); x++) {
			CWTListItem item = itemList.get(x);
			if (item.isSelected()) {
				change = true;
				item.setSelected(false);
			}
		}
		if (change && !silent) {
			notifyListeners(SWT.Selection, null);
		}
		return change;
	}

	/**
	 * Same as above but leaves items that appear in exceptItems (by identity) untouched, so
	 * setSelection avoids flicker on items that stay selected.
	 */
	boolean deselectAll(CWTListItem[] exceptItems, boolean silent) {
		boolean change = false;
		for (int x = 0; x < itemList.size(); x++) {
			CWTListItem item = itemList.get(x);
			boolean found = false;
			for (int y = 0; y < exceptItems.length; y++) {
				if (item == exceptItems[y]) {
					found = true;
					break;
				}
			}
			if (!found && item.isSelected()) {
				change = true;
				item.setSelected(false);
			}
		}
		if (change && !silent) {
			notifyListeners(SWT.Selection, null);
		}
		return change;
	}

	/**
	 * A null argument clears the selection and notifies only if something was deselected; a
	 * non-null item always notifies, even if it was already selected.
	 */
	public void setSelection(CWTListItem item) {

		if (item != null) {
			if (!itemList.contains(item)) {
				SWT.error(SWT.ERROR_INVALID_ARGUMENT);
			}
		}
		CWTListItem[] items = new CWTListItem[1];
		items[0] = item;
		boolean change = deselectAll(items, true);
		if (item != null) {
			selectedItem = item;
			item.setSelected(true);
			notifyListeners(SWT.Selection, null);
		} else {
			if (change) {
				notifyListeners(SWT.Selection, null);
			}
		}
	}

	/**
	 * Returns the first selected item in list order, not the most recently clicked one.
	 */
	public CWTListItem getSelection() {

		for (int x = 0; x < itemList.size(); x++) {
			CWTListItem item = itemList.get(x);
			if (item.isSelected()) {
				return item;
			}
		}
		return null;
	}

	public void setSelection(CWTListItem[] items) {
		// In single style an array of more than one item is ignored without notifying.
		if ((super.getStyle() & SWT.MULTI) == 0 && items.length > 1) {
			return;
		}
		if (items == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		for (int x = 0; x < items.length; x++) {
			if (!itemList.contains(items[x])) {
				SWT.error(SWT.ERROR_INVALID_ARGUMENT);
			}
		}

		// Listeners are notified even when the array is empty, which clears the selection.
		deselectAll(items, true);
		if (items.length > 0) {
			selectedItem = items[0];
			for (int x = 0; x < items.length; x++) {
				CWTListItem item = items[x];
				item.setSelected(true);
			}
		}
		notifyListeners(SWT.Selection, null);
	}

	public CWTListItem[] getSelections() {
		List<CWTListItem> selectionList = new ArrayList<CWTListItem>();
		for (int x = 0; x < itemList.size(); x++) {
			CWTListItem item = itemList.get(x);
			if (item.isSelected()) {
				selectionList.add(item);
			}
		}
		return selectionList.toArray(new CWTListItem[selectionList.size()]);
	}

	public int getItemCount() {
		return itemList.size();
	}

	/**
	 * Returns the first item in list order whose bounds contain the point; the bounds are the same
	 * ones onPaint draws, so they are in control coordinates with the scroll applied.
	 */
	public CWTListItem findItemAt(int x, int y) {
		for (int i = 0; i < itemList.size(); i++) {
			CWTListItem item = itemList.get(i);
			if (item.getBounds().contains(x, y)) {
				return item;
			}
		}
		return null;
	}

	public CWTListItem[] getItems() {
		return itemList.toArray(new CWTListItem[itemList.size()]);

	}

	/**
	 * An item counts as inside when its center point is, so a rubber band only needs to cover half
	 * of each card.
	 */
	public CWTListItem[] getItemsInArea(Rectangle rect) {
		List<CWTListItem> l = new ArrayList<CWTListItem>();
		for (int x = 0; x < itemList.size(); x++) {
			CWTListItem item = itemList.get(x);
			if (rect.contains(getCenter(item.getBounds()))) {
				l.add(item);
			}
		}
		return l.toArray(new CWTListItem[l.size()]);
	}

	private Point getCenter(Rectangle rect) {
		return new Point(rect.x + rect.width / 2, rect.y + rect.height / 2);
	}

	/**
	 * The extra pixel covers the right and bottom border line that drawRoundRectangle paints at x
	 * + width and y + height.
	 */
	public void redraw(CWTListItem item) {
		Rectangle bounds = item.getBounds();
		redraw(bounds.x, bounds.y, bounds.width + 1, bounds.height + 1, false);

	}

	public Point getScrollOffset() {
		return scrollOffset;
	}

}
