package com.obmenix.isxc.alert.ui.composites.actions;

import com.obmenix.isxc.alert.ui.Messages;
import com.obmenix.isxc.widgetutils.WidgetUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * This composite displays the advanced scheduling table for alert actions.
 * 
 */
public class AdvSchedulingComposite extends Composite {

	private static final String ROW_INDEX = "ROW_INDEX"; //$NON-NLS-1$ 

	//One 24-char HEX token per day, separated by spaces
	public static final String DEFAULT_ALL_SCHEDULE = "000000000000000000000000 " + //Sunday //$NON-NLS-1$ 
														"000000000000000000000000 " + //Monday //$NON-NLS-1$ 
														"000000000000000000000000 " + //Tuesday //$NON-NLS-1$ 
														"000000000000000000000000 " + //Wednesday //$NON-NLS-1$ 
														"000000000000000000000000 " + //Thursday //$NON-NLS-1$ 
														"000000000000000000000000 " + //Friday //$NON-NLS-1$ 
														"000000000000000000000000"; //Saturday //$NON-NLS-1$ 

	//Column Names/Labels/Texts
	private static final String[] COLUMN_NAMES = new String[] {
																Messages.advancedSchedulingTimesColumn,
																Messages.advancedSchedulingSundayColumn,
																Messages.advancedSchedulingMondayColumn,
																Messages.advancedSchedulingTuesdayColumn,
																Messages.advancedSchedulingWednesdayColumn,
																Messages.advancedSchedulingThursdayColumn,
																Messages.advancedSchedulingFridayColumn,
																Messages.advancedSchedulingSaturdayColumn,
															};
	//Button Labels/Texts
	private static final String ENABLE_LABEL = Messages.advancedSchedulingEnable;
	private static final String DISABLE_LABEL = Messages.advancedSchedulingDisable;
	private static final String ENABLE_ALL_LABEL = Messages.advancedSchedulingEnableAll;
	private static final String DISABLE_ALL_LABEL = Messages.advancedSchedulingDisableAll;
	
	//Legend Labels/Texts
	private static final String ACTIVATED_LABEL = Messages.advancedSchedulingLegend; 
	
	private static final String FULL_DAY = "000000000000000000000000"; //$NON-NLS-1$ 
	private static final String TOKEN_DELIMITER = " "; //$NON-NLS-1$ 
	private static final String ZERO = "0"; //$NON-NLS-1$ 
	private static final String EMPTY = ""; //$NON-NLS-1$ 
	private static final String COLON = ":"; //$NON-NLS-1$ 
	private static final String COLPOS_KEY = "colPos"; //$NON-NLS-1$ 

	private static final int DIVS_PER_HR = 4;
	/**
	 * 4 divisions give 15-minute rows, 96 rows in a day, a last row index of 95 and a last column
	 * index of 7.
	 */
	private static final int MINS_PER_DIV = 60 / DIVS_PER_HR;
	private static final int MAX_ROW_COUNT = 24 * DIVS_PER_HR;

	private static final int LAST_ROW_IDX = MAX_ROW_COUNT - 1;
	private static final int LAST_COL_IDX = COLUMN_NAMES.length - 1;

	//Used when user clicks "Enable All" or "Disable All"
	private static final SchedulingRect ALL_RECT = new SchedulingRect(new SchedulingPoint(1, 0), new SchedulingPoint(LAST_COL_IDX, LAST_ROW_IDX));
	private static final SchedulingRect[] EMPTY_RECT_LIST = new SchedulingRect[0];
	private static final SchedulingRect[] ALL_RECT_LIST = new SchedulingRect[] { ALL_RECT };

	//HEX-BIN CELL STATE RULES:
	//	One HEX char represents 4 rows (15 minutes each), one bit per row; a cleared bit means active
	//	One "DAY" string is 24 non-spaced characters, or 24 hours (96 quarters or 24 quarter hour chunks)
	//  The full DEFAULT_ALL_SCHEDULE string represents the rows/columns for this control

	//Used to hold text version of scheduling GUI.
	private final StringBuffer scheduleBuf;

	private Table table;

	private final List<SchedulingRect> selectedRegions = new ArrayList<SchedulingRect>();

	//Used during mouse clicks with the purpose of drawing selection Rectangles
	private SchedulingPoint startPoint;
	private SchedulingPoint endPoint;
	private boolean inTimeColumn;

	private final Color lighterColor;

	private Button enable;
	private Button enableAll;
	private Button disable;
	private Button disableAll;

	/**
	 * Constructs a new instance of this class given its parent
	 * and scheduling text.
	 * 
	 * @param parent a widget which will be the parent of the new instance (cannot be null)
	 * @param schedule the text-schedule consisting of 24-hour schedule for days of the week
	 *            where alert is to be activated; an invalid schedule is replaced by the default
	 * @throws IllegalArgumentException
	 *             <ul>
	 *             <li>ERROR_NULL_ARGUMENT - if the parent is null</li>
	 *             </ul>
	 */
	public AdvSchedulingComposite(Composite parent, String schedule) {
		super(parent, SWT.NONE);

		setLayout(new GridLayout(1, true));
		setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		// The index math in isCellActive and setCellState relies on the buffer always being seven
		// 24-char tokens joined by single spaces (174 chars), which formatSchedule guarantees.
		scheduleBuf = new StringBuffer(isValidSchedule(schedule) ? formatSchedule(schedule) : DEFAULT_ALL_SCHEDULE);

		//Build blended color in between list selection and selection text colors.
		this.lighterColor = WidgetUtils.blendedColor(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION), getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));

		addButtonBar();
		addTimeGrid();
		addLegend();
		addSeparator();

		updateButtons();
		return;
	}

	@Override
	public void dispose() {
		// Children, including the legend label that uses lighterColor as its background, are
		// disposed first, then this composite's own color.
		super.dispose();
		lighterColor.dispose();
		return;
	}

	private void addButtonBar() {
		final Composite buttonBar = new Composite(this, SWT.NONE);
		buttonBar.setLayout(new GridLayout(4, true));
		buttonBar.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));

		enable = new Button(buttonBar, SWT.PUSH);
		enable.setText(ENABLE_LABEL);
		enable.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, false));
		enable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The selection is applied, then cleared, and the buttons are recomputed against
				// the new schedule.
				activateRegions(selectedRegions.toArray(EMPTY_RECT_LIST));
				selectedRegions.clear();
				table.deselectAll();
				table.redraw();
				updateButtons();
			}
		});

		disable = new Button(buttonBar, SWT.PUSH);
		disable.setText(DISABLE_LABEL);
		disable.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, false));
		disable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				deactivateRegions(selectedRegions.toArray(EMPTY_RECT_LIST));
				selectedRegions.clear();
				table.deselectAll();
				table.redraw();
				updateButtons();
			}
		});

		enableAll = new Button(buttonBar, SWT.PUSH);
		enableAll.setText(ENABLE_ALL_LABEL);
		enableAll.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, false));
		enableAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// ALL_RECT starts at column 1, so the time column is never passed to setCellState.
				activateRegions(ALL_RECT_LIST);
				selectedRegions.clear();
				table.deselectAll();
				table.redraw();
				updateButtons();
			}
		});

		disableAll = new Button(buttonBar, SWT.PUSH);
		disableAll.setText(DISABLE_ALL_LABEL);
		disableAll.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, false));
		disableAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				deactivateRegions(ALL_RECT_LIST);
				selectedRegions.clear();
				table.deselectAll();
				table.redraw();
				updateButtons();
			}
		});
		return;
	}

	private void addTimeGrid() {
		final Composite timeGrid = new Composite(this, SWT.NONE);
		timeGrid.setLayout(new GridLayout(1, true));
		timeGrid.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		table = new Table(timeGrid, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);

		table.setHeaderVisible(true);

		table.setLayout(new GridLayout());
		table.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		// Redraw is suspended while 8 columns and 96 rows are added and turned back on after
		// packing.
		table.setRedraw(false);

		//		^v^v		^v^v	BASIC TABLE SETUP FUNCTIONS GO HERE	^v^v^v^v		^v^v	
		createColumns();
		createRows();

		addListeners();

		table.pack();
		table.setRedraw(true);

		return;
	}

	private void addListeners() {
		table.addListener(SWT.EraseItem, new Listener() {
			@Override
			public void handleEvent(Event event) {
				final int col = event.index;
				final GC gc = event.gc;
				final Rectangle rect = event.getBounds();
				final int row = ((Integer) ((TableItem) event.item).getData(ROW_INDEX)).intValue();
				final Color background = gc.getBackground();

				// Day cells are painted as selected, active or inactive, in that priority; the
				// previous background is restored afterwards so later painting is not affected.
				if (col > 0) {
					if (isCellSelected(col, row)) {
						gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
						gc.fillRectangle(rect);
						gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
						gc.drawRectangle(rect);
					} else if (isCellActive(col, row)) {
						gc.setBackground(lighterColor);
						gc.fillRectangle(rect);
						gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_BORDER));
						gc.drawRectangle(rect);
					} else {
						gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
						gc.fillRectangle(rect);
						gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_BORDER));
						gc.drawRectangle(rect);
					}
					gc.setBackground(background);
					// The table uses full-row native selection, so the SELECTED flag is cleared to
					// stop the platform painting whole rows over the per-cell colours drawn here.
					event.detail &= ~SWT.SELECTED;
				} else if (col == 0) {
					gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
					// The time column is only repainted when its row is selected; otherwise the
					// default drawing is left alone.
					if (isCellSelected(col, row)) {
						gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
						gc.fillRectangle(rect);
						gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
						if (event.text != null) {
							gc.drawText(event.text, 2, 2);
						}
					}
					event.detail &= ~SWT.SELECTED;
				}
			}
		});

		table.addMouseListener(new MouseListener() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				//Nothing to perform here
			}

			@Override
			public void mouseDown(MouseEvent e) {
				startPoint = endPoint = isMouseDownInsideTable(e);
				if (startPoint != null) {
					// A press in the time column selects the whole row or rows across every day
					// column; since the rectangle includes column 0, that column also paints as
					// selected.
					if (startPoint.getCol() == 0) {
						endPoint = new SchedulingPoint(LAST_COL_IDX, endPoint.getRow());
						selectRegion(new SchedulingRect(startPoint, endPoint));
						inTimeColumn = true;
					} else {
						inTimeColumn = false;
						selectRegion(new SchedulingRect(startPoint, endPoint));
					}
				}
			}

			@Override
			public void mouseUp(MouseEvent e) {
				startPoint = endPoint = null;
				updateButtons();
			}
		});

		table.addMouseMoveListener(new MouseMoveListener() {
			@Override
			public void mouseMove(MouseEvent e) {
				if (startPoint != null) {
					endPoint = isMouseDownInsideTable(e);
					// While the pointer is off any cell, the last selection is kept unchanged.
					if (endPoint == null) {
						return;
					} else if (inTimeColumn && endPoint.getCol() != 0) {
						startPoint = endPoint = null;
						selectRegion(null);
					} else if (!inTimeColumn && endPoint.getCol() == 0) {
						startPoint = endPoint = null;
						selectRegion(null);
					} else if (inTimeColumn && endPoint.getCol() == 0) {
						endPoint = new SchedulingPoint(LAST_COL_IDX, endPoint.getRow());
						selectRegion(new SchedulingRect(startPoint, endPoint));
					} else {
						selectRegion(new SchedulingRect(startPoint, endPoint));
					}

				}
			}
		});

		return;
	}

	/**
	 * Update button enablement.
	 */
	private void updateButtons() {
		boolean allSelectedActive = true;
		boolean allSelectedNonActive = true;
		// With nothing selected both flags stay true, so Enable and Disable are both disabled.
		// Time-column cells are ignored.
		for (SchedulingRect rect : selectedRegions) {
			final Rectangle rec = rect.getNormalRect();
			for (int row = rec.y; row <= rec.height; ++row) {
				for (int col = rec.x; col <= rec.width; ++col) {
					if (col > 0) {
						allSelectedActive &= isCellActive(col, row);
						allSelectedNonActive &= !isCellActive(col, row);
					}
				}
			}
		}
		// Enable stays available while any selected cell is inactive, and Disable while any is
		// active.
		enable.setEnabled(!allSelectedActive);
		disable.setEnabled(!allSelectedNonActive);
		return;
	}

	private void addSeparator() {
		final Label titleBarSeparator = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		titleBarSeparator.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
	}

	private void addLegend() {
		final Composite c = new Composite(this, SWT.NONE);
		c.setLayoutData(new GridData(SWT.CENTER, SWT.NONE, false, false));
		c.setLayout(new GridLayout(2, false));

		final Label legend = new Label(c, SWT.NONE);
		legend.setText(ACTIVATED_LABEL);

		final Label legendColor = new Label(c, SWT.BORDER);
		legendColor.setBackground(lighterColor);
		legendColor.setForeground(lighterColor);
		legendColor.setText("Selected Color"); //$NON-NLS-1$
		return;
	}

	private TableColumn[] createColumns() {
		final TableColumn[] result = new TableColumn[COLUMN_NAMES.length];
		for (int i = 0; i < COLUMN_NAMES.length; ++i) {
			result[i] = new TableColumn(table, SWT.CENTER);
			result[i].setText(COLUMN_NAMES[i]);
			result[i].setWidth(100);
			// The time column gets no header listener; clicking a day header selects that whole
			// day.
			if (i > 0) {
				//Set the column position on column data for ease of reference
				result[i].setData(COLPOS_KEY, Integer.valueOf(i));
				result[i].addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						final TableColumn tc = (TableColumn) e.getSource();
						final int idx = ((Integer) tc.getData(COLPOS_KEY)).intValue();
						selectRegion(new SchedulingRect(new SchedulingPoint(idx, 0), new SchedulingPoint(idx, LAST_ROW_IDX)));
						updateButtons();
					}
				});
			}
		}
		return result;
	}

	private void createRows() {
		// Rows step by 15 minutes, giving labels 00:00 through 23:45 across 96 rows; when mins
		// reaches 60 it wraps to 0 and the hour advances.
		for (int row = 0, mins = 0, hrs = 0; row < MAX_ROW_COUNT; ++row, mins += MINS_PER_DIV) {
			if (mins >= 60) {
				mins = 0;
				++hrs;
			}
			final TableItem ti = new TableItem(table, SWT.NONE);
			ti.setText(formatTime(hrs, mins));
			// The row index is kept on the item so painting and hit testing can map an item back
			// to its schedule row.
			ti.setData(ROW_INDEX, Integer.valueOf(row));
		}
		return;
	}

	private boolean isCellSelected(int incomingColumn, int incomingRow) {
		boolean selected = false;
		outerloop: for (SchedulingRect selectedRegionRect : selectedRegions) {
			final Rectangle rec = selectedRegionRect.getNormalRect();
			for (int row = rec.y; row <= rec.height; ++row) {
				for (int col = rec.x; col <= rec.width; ++col) {
					if (row == incomingRow && col == incomingColumn) {
						selected = true;
						break outerloop;
					}
				}
			}
		}
		return selected;
	}

	private boolean isCellActive(int column, int row) {
		// Each day token holds 24 hex chars followed by one space, so a day starts every 25 chars;
		// each char covers one hour and each of its 4 bits one quarter. Example: column 2
		// (Monday), row 37 (09:15) reads char 1*25 + 37/4 = 34, bit 37 % 4 = 1.
		final int nibbleIdx = (((column - 1) * 25) + (row / DIVS_PER_HR));
		String nibbleChar = scheduleBuf.substring(nibbleIdx, nibbleIdx + 1);
		int nibbleVal = Integer.parseInt(nibbleChar, 16);

		final int bitPos = row % DIVS_PER_HR;
		// A cleared bit means active, so an all-zero day is active in every quarter.
		final boolean result = (nibbleVal & (1 << bitPos)) == 0;
		return result;
	}

	private void setCellState(int column, int row, boolean state) {
		final int nibbleIdx = (((column - 1) * 25) + (row / DIVS_PER_HR));
		String nibbleChar = scheduleBuf.substring(nibbleIdx, nibbleIdx + 1);
		int nibbleVal = Integer.parseInt(nibbleChar, 16);

		final int bitPos = row % DIVS_PER_HR;
		// Activating clears the bit and deactivating sets it, matching the rule used by
		// isCellActive.
		if (state) {
			nibbleVal = nibbleVal & ~(1 << bitPos);
		} else {
			nibbleVal = nibbleVal | (1 << bitPos);
		}

		// A value from 0 to 15 always gives exactly one hex char, so the replace below keeps the
		// buffer length and the 25-char day stride intact.
		nibbleChar = Integer.toHexString(nibbleVal).toUpperCase();

		//Place it into the text schedule: each day occupies 24 chars plus one delimiter
		scheduleBuf.replace(nibbleIdx, nibbleIdx + 1, nibbleChar);
	}

	private SchedulingPoint isMouseDownInsideTable(MouseEvent event) {
		final TableItem ti = table.getItem(new Point(event.x, event.y));
		if (ti != null) {
			final int rowIdx = ((Integer) ti.getData(ROW_INDEX)).intValue();
			for (int colIdx = 0; colIdx < table.getColumnCount(); ++colIdx) {
				final Rectangle tiRect = ti.getBounds(colIdx);
				if (tiRect.contains(event.x, event.y)) {
					final Rectangle intersection = table.getClientArea().intersection(tiRect);
					// When the hit cell is only partly visible, the table scrolls by one row in
					// the drag direction, so dragging past an edge keeps scrolling.
					if (intersection.height < tiRect.height) {
						if (rowIdx < table.getTopIndex()) {
							table.setTopIndex(rowIdx);
						} else {
							table.setTopIndex(table.getTopIndex() + 1);
						}
					}

					final SchedulingPoint result = new SchedulingPoint(colIdx, rowIdx);
					return result;
				}
			}
		}
		return null;
	}

	private void selectRegion(SchedulingRect rect) {
		// A copy of the list is passed because removing from selectedRegions while iterating it
		// directly would fail. Removal matches by identity, since SchedulingRect defines no
		// equality.
		deselectRegions(selectedRegions.toArray(EMPTY_RECT_LIST));
		// A null rectangle just clears the selection.
		addSelectedRegion(rect);
		table.redraw();
	}

	private void addSelectedRegion(SchedulingRect rect) {
		if (rect != null) {
			selectedRegions.add(rect);
		}
	}

	private void deselectRegions(SchedulingRect[] selRects) {
		if (selRects != null) {
			for (SchedulingRect rect : selRects) {
				selectedRegions.remove(rect);
			}
		}
		return;
	}

	private void activateRegions(SchedulingRect[] selRects) {
		if (selRects != null) {
			for (SchedulingRect rect : selRects) {
				final Rectangle rec = rect.getNormalRect();
				for (int row = rec.y; row <= rec.height; ++row) {
					for (int col = rec.x; col <= rec.width; ++col) {
						if (col != 0) {
							setCellState(col, row, true);
						}
					}
				}
			}
		}
		return;
	}

	private void deactivateRegions(SchedulingRect[] selRects) {
		if (selRects != null) {
			for (SchedulingRect rect : selRects) {
				final Rectangle rec = rect.getNormalRect();
				for (int row = rec.y; row <= rec.height; ++row) {
					for (int col = rec.x; col <= rec.width; ++col) {
						if (col != 0) {
							setCellState(col, row, false);
						}
					}
				}
			}
		}
		return;
	}

	/**
	 * Has a selection where either enable or disable button can be
	 * clicked.
	 * @return
	 * 			true, if there is a selected region.
	 */
	public boolean hasPendingSelection() {
		return !selectedRegions.isEmpty();
	}

	private String formatTime(int hrs, int mins) {
		// Hours and minutes are zero-padded to two digits; for example 9 and 5 give "09:05".
		return new StringBuffer().append(hrs < 10 ? ZERO : EMPTY).append(Integer.toString(hrs)).append(COLON).append(mins < 10 ? ZERO : EMPTY).append(Integer.toString(mins)).toString();
	}

	/**
	 * Returns the (potentially updated) schedule: seven space-separated day
	 * tokens, where a day with all zero characters is written as a single "0".
	 * 
	 * @return
	 * 		the potentially updated schedule string
	 */
	public String getSchedule() {
		final StringBuffer result = new StringBuffer();
		final StringTokenizer strtok = new StringTokenizer(scheduleBuf.toString(), TOKEN_DELIMITER);
		String tok;
		for (int i = 0; i < 7; ++i) {
			tok = strtok.hasMoreTokens() ? strtok.nextToken() : ZERO;
			// A fully active day is written back as a single "0"; other days are written as their
			// 24-char token.
			if (FULL_DAY.equals(tok)) {
				result.append(ZERO);
			} else {
				result.append(tok);
			}

			if (i < 6) {
				result.append(TOKEN_DELIMITER);
			}
		}
		return result.toString();
	}

	private boolean isValidSchedule(String sched) {
		boolean result = true;

		if (sched == null) {
			result = false;
		} else {
			char dink;
			// Only the characters are checked; token count and length are normalised afterwards by
			// formatSchedule.
			for (int i = 0; i < sched.length() && result; ++i) {
				dink = sched.charAt(i);
				result = dink == ' ' || (dink >= '0' && dink <= '9') || (dink >= 'a' && dink <= 'f') || (dink >= 'A' && dink <= 'F');
			}
		}

		return result;
	}

	private String formatSchedule(String sched) {
		final StringBuffer iBuffer = new StringBuffer();
		final StringTokenizer strtok = new StringTokenizer(sched, TOKEN_DELIMITER);
		String token;
		for (int i = 0; i < 7; ++i) {
			// Missing days are filled with all-zero tokens, short tokens are padded with '0' and
			// long ones are cut to 24 chars. An empty string passes isValidSchedule and ends up as
			// seven all-zero days. StringTokenizer skips runs of spaces, so extra spaces never
			// create empty days.
			token = strtok.hasMoreTokens() ? strtok.nextToken() : FULL_DAY;
			if (token.length() > 24) {
				iBuffer.append(token.substring(0, 24));
			} else if (token.length() < 24) {
				iBuffer.append(token).append(FULL_DAY.substring(0, 24 - token.length()));
			} else {
				iBuffer.append(token);
			}

			if (i < 6) {
				iBuffer.append(TOKEN_DELIMITER);
			}
		}
		return iBuffer.toString();
	}

	/**
	 * Inner class that defines a scheduling point on the UI scheduling table.
	 */
	public static class SchedulingPoint {
		private final int row;
		private final int col;

		/**
		 * Constructs a SchedulingPoint object given the column and row.
		 * 
		 * @param col
		 * 			the scheduling point column
		 * @param row
		 * 			the scheduling point row
		 */
		public SchedulingPoint(int col, int row) {
			this.row = row;
			this.col = col;
		}

		/**
		 * Returns the scheduling row.
		 * @return
		 * 			the scheduling row value.
		 */
		public int getRow() {
			return this.row;
		}

		/**
		 * Returns the scheduling column.
		 * @return
		 * 			the scheduling column value.
		 */
		public int getCol() {
			return this.col;
		}
	}

	/**
	 * Inner class that defines the scheduling rect, which consists
	 * of starting and finishing points.
	 */
	public static class SchedulingRect {
		private final SchedulingPoint start;
		private final SchedulingPoint finish;

		/**
		 * Constructs a SchedulingRect from two SchedulingPoint objects.
		 * 
		 * @param start 
		 * 		the starting point.
		 * @param finish 
		 * 		the finishing point.
		 */
		public SchedulingRect(SchedulingPoint start, SchedulingPoint finish) {
			this.start = start;
			this.finish = finish;
		}

		/**
		 * Returns the Rectangle representation of this rectangle with the
		 * least column and row as x and y, and the greatest column and row
		 * stored in width and height.
		 * 
		 * @return
		 * 		a Rectangle object representing this rectangle.
		 */
		public Rectangle getNormalRect() {
			final int leastX = start.getCol() <= finish.getCol() ? start.getCol() : finish.getCol();
			final int leastY = start.getRow() <= finish.getRow() ? start.getRow() : finish.getRow();

			final int diffX = Math.abs(start.getCol() - finish.getCol()) + leastX;
			final int diffY = Math.abs(start.getRow() - finish.getRow()) + leastY;

			// Width and height hold the greatest column and row, not extents, which is why every
			// caller loops with <=. Example: start (col 3, row 10) and finish (col 1, row 4) give
			// x=1, y=4, width=3, height=10.
			return new Rectangle(leastX, leastY, diffX, diffY);
		}
	}
}
