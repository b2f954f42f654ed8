package com.obmenix.isxc.ui.cwt.widgets;

import com.obmenix.isxc.ui.cwt.CWTUtilities;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;

/**
 * This the layout manager used by the list items.<br>
 *
 *
 * @see org.eclipse.swt.widgets.Layout
 * CWTListItem
 *
 */

public abstract class CWTListLayout extends Layout {

        /**
         * Orientation styles of the layout.
         */
        public static final int ORIENTATION_HORIZONTAL = 1;
        public static final int ORIENTATION_VERTICAL = 2;

        static final int OUTER_BORDER_LEFT = 1;
        static final int OUTER_BORDER_RIGHT = 2;
        static final int OUTER_BORDER_TOP = 3;
        static final int OUTER_BORDER_BOTTOM = 4;

        static final int INNER_BORDER_LEFT = 5;
        static final int INNER_BORDER_RIGHT = 6;
        static final int INNER_BORDER_TOP = 7;
        static final int INNER_BORDER_BOTTOM = 8;

        /**
         *  Spacing between images and text.
         */
        protected int imageToTextSpacing = 2;

        /** Maximum text width and default layout size */
        protected final static int MAX_TEXT_LENGTH = 75;
        protected final static int DEFAULT_WIDTH = 75;
        protected final static int DEFAULT_HEIGHT = 1;

        /** Drop shadow offsets */
        public static final int DROPSHADOW_OFFSET_X = 5;
        public static final int DROPSHADOW_OFFSET_Y = 5;

        /** Default size to which item images are drawn */
        static final int DEFAULT_IMAGE_WIDTH = 160;
        static final int DEFAULT_IMAGE_HEIGHT = 120;

        private final static int Y_SPACING = 10;
        private final static int X_SPACING = 10;
        private final static int Y_MARGIN = 5;
        private final static int X_MARGIN = 5;

        /** Colors */
        protected Color selectionColor;
        protected Color hoverColor;

        /** Item currently under the mouse */
        protected CWTListItem hoverItem;

        protected Listener listener;

        /** Events of interest to the list items. */
        int[] folderEvents =  new int[] {SWT.MouseHover, SWT.MouseDown,
                                                SWT.MouseMove, SWT.MouseEnter,
                                                SWT.MouseExit, SWT.Paint,
                                                SWT.DragDetect, SWT.MouseUp, SWT.DefaultSelection};




    /***************************************************************************
     * The list whose items are arranged by this layout.
     **************************************************************************/
        protected CWTList list;

    /***************************************************************************
     * Size to which the images in the layout are drawn.
     **************************************************************************/
        private int imageWidth = DEFAULT_IMAGE_WIDTH;
        private int imageHeight = DEFAULT_IMAGE_HEIGHT;

        private final int style;

        /**
         * Number of rows and columns to fill the area.
         * @see #getNumberOfColumns()
         * @see #getNumberOfRows()
         */
        private int rows;
        private int columns;

        /**
         * If true, the items are laid out compactly: no extra centering space is
         * distributed between them and no inner borders are reserved.
         * This is off by default.
         */
        private boolean collapsedLayout = false;

    /***************************************************************************
     * General constructors
     **************************************************************************/

        public CWTListLayout(int style) {
                this.style = style;
                selectionColor = Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION);
                hoverColor = Display.getDefault().getSystemColor(SWT.COLOR_GRAY);
        }

        /**
         * The system colors fetched in the constructor belong to the display, so this layout must
         * never dispose them. setList must be called before computeSize or layout, which
         * dereference list without a null check.
         */
        @Override
        public Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
                // When both hints are given, the width hint decides the column count and hHint is
                // ignored.
                final boolean isWidthDefault = (wHint == SWT.DEFAULT);
                final boolean isHeightDefault = (hHint == SWT.DEFAULT);
                int count = list.getItemCount();
                // An empty list is sized from DEFAULT_WIDTH and DEFAULT_HEIGHT, keeping whichever
                // hint was given.
                if (count == 0) { /** If nothing is in list, return default values. */
                        if (isWidthDefault && isHeightDefault) {
                                return new Point(DEFAULT_WIDTH, DEFAULT_HEIGHT);
                        } else if (isWidthDefault) {
                                return new Point(DEFAULT_WIDTH, hHint);
                        } else {
                                return new Point(wHint, DEFAULT_HEIGHT);
                        }
                }

                /** Otherwise, calculate size from the largest item. */
                Point largestItemSize = computeLargestItemSize();
                int columns;
                int rows;
                if (isWidthDefault && isHeightDefault) {
                        rows = count;
                        columns = 1;
                } else if (isWidthDefault) {
                        // Math.max keeps rows at 1 or more, so the division below never divides by
                        // zero. For example, hHint 300 and item height 140 plus insets 1+1 give
                        // 300/142 = 2 rows, so 5 items need 3 columns.
                        rows = Math.max(hHint / (largestItemSize.y + getInset(OUTER_BORDER_TOP) + getInset(OUTER_BORDER_BOTTOM)), 1);
                        columns = (int)Math.ceil((double)count / (double)rows);
                } else {
                        // The column pitch matches layout: item width plus X_SPACING. For
                        // example, wHint 400 and item width 166 give 400/176 = 2 columns.
                        columns = Math.max(wHint / (largestItemSize.x + X_SPACING), 1);
                        rows = (int)Math.ceil((double)count / (double)columns);
                }
                Point size = new Point(0, 0);
                // Each cell adds the spacing used by layout, which together with the leading
                // margin also leaves a margin after the last column and row.
                size.x += (largestItemSize.x + X_SPACING) * columns;
                size.y += (largestItemSize.y + Y_SPACING) * rows;
                return size;
        }

        /**
         * Set the largest known "image" size. This is used to define to what size
         * images should be drawn, which is not necessarily the size of the image
         * that were used.
         *
         * @param size , the new size
         */
        public void setItemImageSize(Point size) {
                this.imageHeight = size.y;
                this.imageWidth = size.x;
        }

        /**
         * Get the largest known "image" size. This is used to define to what size
         * images should be drawn, which is not necessarily the size of the image
         * that were used.
         * @return <code>Point</code> that defines the current image size.
         */
        public Point getItemImageSize() {
                // A new Point is returned each time, so callers cannot change imageWidth or
                // imageHeight through it.
                return new Point(imageWidth, imageHeight);
        }

        /**
         * Return the preferred size of the passed <code>ListItem</code>.
         *
         * @param item , list item
         * @return Point, the preferred size that this list item should take on
         */
        protected Point computeItemSize(CWTListItem item) {
                // Every item starts at the shared image size, not at its own image's size, so all
                // cells share one image area.
                Point pt = new Point(0, 0);
                pt.x = imageWidth;
                pt.y = imageHeight;

                /** Compute label dimensions */
                String text = item.getText();
                // A null label leaves only the image size and the inner borders.
                if (text != null) {
                        Point textExtents = CWTUtilities.getTextExtents(text, getFont());
                        // Both side orientations always return false, so text is always stacked
                        // under or over the image. For example, image 160x120 and text 200x15 give
                        // max(75, 160) = 160 by 120 + 15 = 135.
                        if (isTextLeftOrientated() || isTextRightOrientated()) {
                                pt.x += Math.min(textExtents.x, MAX_TEXT_LENGTH);
                                pt.y = Math.max(textExtents.y, pt.y);
                        } else {
                                pt.x = Math.max(Math.min(textExtents.x, MAX_TEXT_LENGTH), pt.x); /** Get the larger of the label or the defined image width */
                                pt.y += textExtents.y;
                        }
                }
                // Inner borders add 4+4 in width and 4+2 in height, which turns 160x135 into
                // 168x141.
                if (!isCompactLayout()) {
                        pt.x += ((getInset(INNER_BORDER_LEFT) + getInset(INNER_BORDER_RIGHT)));
                        pt.y += ((getInset(INNER_BORDER_TOP) + getInset(INNER_BORDER_BOTTOM)));
                }

                return pt;
        }

        /**
         * Calculate the largest item size by calling <code>computeItemSize</code>
         * and find the dimensions that returns the highest values.<br>
         *
         * @return Point, X and Y dimensions of the largest list item
         * @see #computeItemSize(CWTListItem)
         */
        protected Point computeLargestItemSize() {
                Point size = new Point(0, 0);
                CWTListItem[] items = list.getItems();
                // Width and height are maximised separately, so the result can be wider and taller
                // than any single item.
                for (int x = 0; x < items.length; x++) {
                        Point itemSize = computeItemSize(items[x]);
                        size.x = Math.max(itemSize.x, size.x);
                        size.y = Math.max(itemSize.y, size.y);
                }
                return size;
        }

        /**
         * Position the items in a grid of equally sized cells filling the
         * client area of the list.<br>
         *
         * @param composite , the parent composite
         * @param flushCache , boolean
         */
        @Override
        public void layout(Composite composite, boolean flushCache) {

                int count = list.getItemCount();
                // With no items, the rows and columns fields keep their values from the previous
                // layout.
                if (count == 0) {
                        return;
                }

                /** Get the largest computed item size */
                Point largestItemSize = computeLargestItemSize();
                Rectangle ca = list.getClientArea(); /** Get the client area */
                Point size = new Point(ca.width, ca.height);

                int width = largestItemSize.x;
                int height = largestItemSize.y;
                // Columns are counted with a pitch of item width plus Y_SPACING, while positions
                // below use X_SPACING. Both are 10, so the two agree.
                columns = Math.max(size.x / (width + Y_SPACING), 1);
                rows = (int)Math.ceil((double)count / (double)columns);
                CWTListItem[] items = list.getItems();

                /** If the layout is to not be collapsed; center the view */
                int centeringXOffset = 0;
                if (!collapsedLayout) {
                        // The leftover width is spread evenly over the columns. For example, width
                        // 500 and items 168 wide give 2 columns and leftover 500 % 178 = 144, so
                        // each cell grows by 72 and the offset is 36.
                        if (size.x / (width + Y_SPACING) >= 1) {
                                int spacing = size.x % (width + Y_SPACING) / columns;
                                width += spacing;
                                centeringXOffset += (spacing / 2);
                        }
                }

                /** Define the list area based upon orientation */
                if ((style & ORIENTATION_HORIZONTAL) != 0) {
                        for (int y = 0; y < rows; y++) {
                                for (int x = 0; x < columns; x++) {
                                        int index = (y * columns) + x;
                                        // The last row may be only partly filled.
                                        if (index >= items.length) {
                                                break;
                                        }
                                        int xOffset = (x * width);
                                        int yOffset = (y * height);
                                        // Bounds use the unwidened largest size, so the centering
                                        // space ends up as gaps between cells. The scroll offset
                                        // shifts every row vertically.
                                        items[index].setBounds(xOffset + X_MARGIN + (x * X_SPACING) + centeringXOffset, yOffset + Y_MARGIN
                                                        + (y * Y_SPACING) + list.getScrollOffset().y, largestItemSize.x, largestItemSize.y);
                                }
                        }
                }
        }

    /***************************************************************************
     * Package views sensitive to calculation -- text orientation
     **************************************************************************/

        /**
         * Return whether the text is to appear on the left of the image.
         *
         * @return boolean, always false.
         */
        final boolean isTextLeftOrientated() {
                return false;
        }


        /**
         * Return whether the text is to appear on the right of the image.
         *
         * @return boolean, always false.
         */
        final boolean isTextRightOrientated() {
                return false;
        }

        /**
         * Return to the caller if the text is to be on the top of the parent image.
         *
         * @return boolean, true if the text should appear on the top, false otherwise.
         */
        final boolean isTextTopOrientated() {
                return ((list.getStyle() & SWT.TOP) == SWT.TOP);
        }

        /**
         * Return to the caller if the text is to be on the bottom of the parent image.
         *
         * @return boolean, true if the text should appear at the bottom, false otherwise.
         */
        final boolean isTextBottomOrientated() {
                return ((list.getStyle() & SWT.BOTTOM) == SWT.BOTTOM);
        }

    /***************************************************************************
     * Package views sensitive to calculation -- getters, setters and validators
     **************************************************************************/

        /**
         * Get the font of the list.
         * @return the <code>Font</code> that is used to display things in
         * this list.
         */
        protected Font getFont() {
                return list.getFont();
        }

        /**
         * Set the list that this layout is to be used by.
         * @param list , a <code>CWTList</code> parent
         */
        protected void setList(CWTList list) {
                this.list = list;
        }

        /**
         * Return the correct constant for the internal inset.
         * @param insetType
         * @return the inset for the variable.
         * @see #OUTER_BORDER_LEFT
         * @see #OUTER_BORDER_RIGHT
         * @see #OUTER_BORDER_TOP
         * @see #OUTER_BORDER_BOTTOM
         * @see #INNER_BORDER_LEFT
         * @see #INNER_BORDER_RIGHT
         * @see #INNER_BORDER_TOP
         * @see #INNER_BORDER_BOTTOM
         */
        protected int getInset(int insetType) {
                // Only the eight border constants are valid arguments.
                switch (insetType) {
                case OUTER_BORDER_LEFT:
                case OUTER_BORDER_RIGHT:
                        return 3;
                case INNER_BORDER_LEFT:
                case INNER_BORDER_RIGHT:
                case INNER_BORDER_TOP:
                        return 4;
                case INNER_BORDER_BOTTOM:
                        return 2;
                case OUTER_BORDER_TOP:
                case OUTER_BORDER_BOTTOM:
                        return 1;
                default:
                        // SWT.error throws an IllegalArgumentException here. The return is never
                        // reached and only satisfies the compiler.
                        SWT.error(SWT.ERROR_INVALID_ARGUMENT);
                        return -1;
                }
        }

        /**
         * Return the actual number of columns
         * @return the number of colums to be rendered.
         * @see #getNumberOfRows()
         */
        public int getNumberOfColumns() {
                return columns;
        }

        /**
         * Return the actual number of rows
         * @return the number of rows to be rendered.
         * @see #getNumberOfColumns()
         */
        public int getNumberOfRows() {
                return rows;
        }

        /**
         * Compact mode drops both the inner borders and the centering space in layout.
         */
        public boolean isCompactLayout() {
                return collapsedLayout;
        }


        /**
         * Set the collapsedLayout property
         */
        public void setCompactLayout(boolean b) {
                collapsedLayout = b;
        }
}
