/*
 * Item belonging to a CWTList that stores its own bounds, selection flag, tooltip and full text,
 * and adds itself to the parent list during construction. Text, image and full-text changes go
 * through checkForUpdate. checkForUpdate asks the parent's CWTListLayout for the needed size, lays
 * out the parent again only when the item has outgrown its bounds, and then repaints the item.
 */
package com.obmenix.isxc.ui.cwt.widgets;

import com.obmenix.isxc.ui.cwt.IBlink;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Layout;

public class CWTListItem extends Item {
	private CWTList parent;

	private String toolTipText;
	private Rectangle bounds;
	private boolean isSelected = false;
	private String fullText;
	/**
	 * Recorded once from the constructor argument; CWTList uses it as a position in getItems for
	 * Shift range selection.
	 */
	private int index;

	public CWTListItem(CWTList parent, int style) {
		this(parent, style, parent.getItemCount());

	}

	public CWTListItem(CWTList parent, int style, int index) {
		super(parent, style);

		this.parent = parent;
		bounds = new Rectangle(0, 0, 0, 0);
		// createItem validates the index against the current count and refreshes the list, so the
		// item must be fully initialised before this call.
		parent.createItem(this, index);
		this.index = index;

	}

	int getIndex() {
		return index;
	}

	public String getToolTipText() {
		return toolTipText;
	}

	public void setToolTipText(String toolTipText) {
		this.toolTipText = toolTipText;
	}

	public boolean isActive() {
		IBlink t = (IBlink) getData();
		return t.isActive();
	}

	public void blink() {
		checkForUpdate();
	}

	/**
	 * Returns the live rectangle, so the layout's setBounds calls and the parent's painting and
	 * hit testing share one object.
	 */
	public Rectangle getBounds() {
		return bounds;
	}

	public void setBounds(int x, int y, int w, int h) {
		bounds.x = x;
		bounds.y = y;
		bounds.width = w;
		bounds.height = h;
		

	}

	public void setLocation(int x, int y) {
		bounds.x = x;
		bounds.y = y;
	}

	public Point getLocation() {
		return new Point(bounds.x, bounds.y);
	}

	public Point getSize() {
		return new Point(bounds.width, bounds.height);
	}

	public void setSize(int w, int h) {
		bounds.width = w;
		bounds.height = h;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		// Repaints only on an actual change, which keeps bulk deselection in CWTList from
		// redrawing untouched items.
		if (this.isSelected != isSelected) {
			this.isSelected = isSelected;
			parent.redraw(this);
		}
	}

	@Override
	public void dispose() {
		// Once the parent is disposed, this returns early and skips both destroyItem and
		// super.dispose.
		if (parent.isDisposed()){
			return;
		}
		parent.destroyItem(this);
		parent = null;
		super.dispose();
	}

	@Override
	public void setImage(Image image) {
		super.setImage(image);
		checkForUpdate();
	}

	@Override
	public void setText(String text) {
		super.setText(text);
		checkForUpdate();
	}
	
	public void checkForUpdate(){
		Layout l = parent.getLayout();
		if( l instanceof CWTListLayout){
			Point pt = ((CWTListLayout) l).computeItemSize(this);
			// A full relayout happens only when the item grows; a smaller required size just
			// repaints within the current bounds.
			if (pt.x > bounds.width || pt.y > bounds.height) {
				parent.layout(true);
			}
			parent.redraw(this);
		}
	}

	public void setFullText(String text){
		fullText=text;
		checkForUpdate();
	}
	
	public String getFullText(){
		return fullText;
		
	}
}
