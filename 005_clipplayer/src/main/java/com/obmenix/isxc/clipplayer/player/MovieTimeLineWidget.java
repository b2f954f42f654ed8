package com.obmenix.isxc.clipplayer.player;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.DragDetectEvent;
import org.eclipse.swt.events.DragDetectListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Canvas that draws a trough, the loaded part of the clip and a draggable position marker. Clip
 * time maps linearly onto TIMELINE_WIDTH pixels, starting at starttime.
 */
public class MovieTimeLineWidget extends Canvas {
	public enum Playback {
		PLAY, PAUSE, STOP
	}

	/*
	 * Where to draw the position marker. Set it to the trough start, to begin
	 * with.
	 */
	private int currentPositionX = 0;
	private int currentPositionY = 0;
	private int numberOfFrames;
	private long starttime;
	private long duration;
	private long currentTime;

	private Region marker;
	private boolean isDragging;

	private int loaded = 0;

	public MovieTimeLineWidget(Composite parent, int style) {
		// Double buffering keeps the frequent redraws during playback and dragging from
		// flickering.
		super(parent, style | SWT.DOUBLE_BUFFERED);
		// Ticks run on this timer's thread, not the UI thread, so each tick hands its work to the
		// display with syncExec.
		timer = new Timer("Movie playback"); //$NON-NLS-1$
		framePositions = new ArrayList<Integer>();

		addPaintListener(new MovieTimeLinePaintListener());
		addDragDetectListener(new MovieTimeLineDragDetectListener());
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				if (isDragging) {
					isDragging = false;
				}
			}
		});

		addMouseMoveListener(new MouseMoveListener() {
			@Override
			public void mouseMove(MouseEvent e) {
				if (isDragging) {
					// Centres the marker on the mouse: with the mouse at x=100, the marker's left
					// edge goes to 85.
					int pos = e.x - MARKER_WIDTH / 2;
					if (pos < 0) {
						/*
						 * this lets the user drag the marker to the very start
						 * of the bar
						 */
						pos = 0;
						setCurrentPosition(pos);
					} else if (loadedWidth == TIMELINE_WIDTH
							&& pos > TIMELINE_WIDTH + 30) {
						/* fully loaded and dragged past the end: snap to the trough end */
						pos = (int) TIMELINE_WIDTH + TROUGH_END;
						setCurrentPosition(pos);
					} else if (pos + MARKER_WIDTH <= (int) loadedWidth
							+ MARKER_WIDTH + TROUGH_END) {
						/* only follow the mouse within the loaded part of the trough */
						setCurrentPosition(pos);
					}
				}

			}
		});

		addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// The region is created on the first paint, so it can still be null here.
				if (marker != null) {
					marker.dispose();
				}
				if (playtimertask != null)
					playtimertask.cancel();
				timer.cancel();
			}
		});

		initPosition();
	}

	private MoviePlayerWidget player;

	public void setPlayer(MoviePlayerWidget player) {
		this.player = player;
	}

	/**
	 * e is added to the loaded frame count, so callers may pass increments. numberOfFrames and the
	 * player must be set first. For example, 50 of 200 frames gives a loadedWidth of 85 px.
	 */
	public void setSelection(int e) {

		// We must store it because it may be incremental according to the given
		// parameter
		loaded = loaded + e;
		if (loaded != 0) {
			// Converting to double first keeps the ratio from truncating to 0 as integer division
			// would.
			double framenumber = numberOfFrames;
			double loadedframenumber = loaded;
			loadedWidth = (loadedframenumber / framenumber) * TIMELINE_WIDTH;
			player.updateLoadingProgress(loaded);
		}
		
		// redraw() followed by update() paints at once instead of waiting for the event loop.
		redraw();
		update();
	}

	/**
	 * Sets the marker's position.
	 */
	private void setCurrentPosition(int x) {
		// Drag path: the pixel is converted back to a time, so the player shows the frame under
		// the marker.
		updatePosition(x);
		currentTime = getTimeFromPosition(x);
		player.updateFrame(currentTime);
	}

	public void setCurrentTime(long currentTime) {
		this.currentTime = currentTime;
		updatePosition(getPositionFromTime(currentTime));
		player.updateFrame(currentTime);
	}

	public long getCurrentTime() {
		return currentTime;
	}

	/**
	 * Sets the marker's position and repaints
	 */
	private void updatePosition(int x) {
		currentPositionX = x;
		redraw();
		update();
	}

	private void initPosition() {
		currentPositionX = 0;
		currentPositionY = 15;
		loadedWidth = 0;
		redraw();
	}

	public void setNumberOfFrames(int frames) {
		this.numberOfFrames = frames;
	}

	public void setStartTime(long starttime) {
		this.starttime = starttime;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	/**
	 * Gives pixels per millisecond. A 34000 ms clip gives 0.01, so starttime+17000 maps to x=170.
	 * Positions from 341 to 344 pass through unchanged.
	 */
	private int getPositionFromTime(long currentTime) {
		double granularity = TIMELINE_WIDTH / duration;
		int position = (int) ((currentTime - starttime) * granularity);
		if (position == TIMELINE_WIDTH)
			/* the end of the timeline maps onto the end of the trough */
			position += TROUGH_END;
		else if (position > TIMELINE_WIDTH + TROUGH_END)
			position = (int) TIMELINE_WIDTH + TROUGH_END; // out of range
		return position;
	}

	/**
	 * Inverse of getPositionFromTime. The snap position 344 maps past the end: 344*100 gives 34400
	 * ms on a 34000 ms clip.
	 */
	private long getTimeFromPosition(int position) {
		double granularity = duration / TIMELINE_WIDTH;
		return (long) (starttime + granularity * position);
	}

	/**
	 * Used both as the timer period and as the time step per tick, so playback runs at clip speed.
	 */
	private static final long PLAYBACK_RATE = 100L;// milliseconds

	private Playback playState = Playback.STOP;

	private final ArrayList<Integer> framePositions;

	private final Timer timer;


	/**
	 * Non-null only while a tick task is scheduled, and it is cleared on pause and stop.
	 */
	protected PlayPicturesTimerTask playtimertask;
	private static final int TIMELINE_HEIGHT = 10;
	private double loadedWidth;
	private static final int TROUGH_END = 4;

	/**
	 * A double, so the granularity divisions are done in floating point.
	 */
	private static final double TIMELINE_WIDTH = 340.0;

	private static final int TIMELINE_X = 0;

	private static final int MARKER_WIDTH = 30;

	private static final int MARKER_HEIGHT = 14;

	
	/**
	 * Sets the playback state of the player to the one specified.
	 * 
	 * @param state
	 */
	private void setPlayState(Playback state) {
		playState = state;
		player.setState(playState);
	}



	/**
	 * Toggles between playing and pausing and returns whether the state changed. A cancelled
	 * TimerTask cannot be scheduled again, so every start creates a new task. When stopped at or
	 * past the end, playback rewinds to starttime first.
	 */
	public boolean playpause() {
		boolean success = false;

		if (playState.equals(Playback.PLAY)) {
			success = pause();
		} else {
			if (playState.equals(Playback.STOP)
					&& currentTime >= duration + starttime)
				setCurrentTime(starttime);
			if (playtimertask == null) {
				playtimertask = new PlayPicturesTimerTask();
				timer.scheduleAtFixedRate(playtimertask, 0, PLAYBACK_RATE);
				setPlayState(Playback.PLAY);
				success = true;
			}
		}
		return success;
	}
	
	private boolean pause() {
		boolean success = false;
		if (playtimertask != null) {
			playtimertask.cancel();
			playtimertask = null;
			setPlayState(Playback.PAUSE);
			success = true;
		}
		return success;
	}
	
	/**
	 * Acts only while playing. When paused, the task is already null, so stop returns false and
	 * the marker stays where it is.
	 */
	public boolean stop() {
		boolean success = false;
		if (playtimertask != null) {
			playtimertask.cancel();
			playtimertask = null;
			setPlayState(Playback.STOP);
			setCurrentTime(starttime);
			success = true;
		}
		return success;
	}

	public void ffwd(double multiplier) {
		// FIXME: implement me
	}

	public void next() {
		// FIXME: implement me
	}

	public void previous() {
		// FIXME: implement me
	}

	/*
	 * Drawing
	 */

	private Rectangle currentRectangle;

	/**
	 * Repaints the time progress marker
	 * 
	 * @param gc
	 */
	private void paintPositionMarker(GC gc) {

		gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

		gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));

		int height = MARKER_HEIGHT;
		int width = MARKER_WIDTH;

		// Created lazily because it needs the GC's device, and disposed in the dispose listener.
		if (marker == null)
			marker = new Region(gc.getDevice());

		/* currentPositionX gets set in the updatePosition call */
		if (currentRectangle != null) {
			currentRectangle = new Rectangle(currentPositionX, currentPositionY
					- height / 4, width, height);
		}

		// y starts at 15 - 14/4 = 12, so the 14 px marker spans y 12 to 26 and covers the trough
		// at y 15 to 25.
		currentRectangle = new Rectangle(currentPositionX, currentPositionY
				- height / 4, width, height);

		marker.add(currentRectangle);

		gc.fillGradientRectangle(currentRectangle.x, currentRectangle.y,
				currentRectangle.width, currentRectangle.height, true);
		gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		gc.drawRectangle(currentRectangle);
		/* put dots on it. get between some insets */
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		int radius = 2;
		int topX = 3;
		int why = 4;
		int space = 4;
		// Two rows of dots at y offsets 4 and 8, at x offsets 7, 14 and 21 within the marker.
		for (int i = 1; i < 3; i++) {
			/* 3 dots per row */
			gc.fillOval(currentRectangle.x + topX + space, currentRectangle.y
					+ why * i, radius, radius);
			gc.fillOval(currentRectangle.x + (topX + space) * 2, currentRectangle.y
					+ why * i, radius, radius);
			gc.fillOval(currentRectangle.x + (topX + space) * 3, currentRectangle.y
					+ why * i, radius, radius);
		}
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {

		/*
		 * This returns the size of the toolbar, just enough room for the trough
		 * and the position marker. Add a few pixels here and there to add room
		 * for the drop shadow, etc
		 */
		int width = 375;
		int height = 30;

		return new Point(width + 2, height + 2);
	}

	/**
	 * Draws the time bar
	 * 
	 * @param gc
	 */
	private void paintTimeBar(GC gc) {

		Color troughDarkColor = getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW);
		Color troughLightColor = getDisplay().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW);

		Pattern troughGradient = new Pattern(getDisplay(),// colours the plate
				// the bar sits on
				0, 15, 0, 15 + TIMELINE_HEIGHT, troughDarkColor,
				255, troughLightColor, 255);

		gc.setBackgroundPattern(troughGradient);
		gc.fillRectangle(TIMELINE_X, 15, (int) TIMELINE_WIDTH + MARKER_WIDTH + TROUGH_END,
				TIMELINE_HEIGHT);

		/* seeker trough */
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		Rectangle fillRectangle = new Rectangle(TIMELINE_X + 2, 17,
				(int) TIMELINE_WIDTH + MARKER_WIDTH, TIMELINE_HEIGHT - 4);
		gc.fillRectangle(fillRectangle);

		/* loaded position */
		Color blueColor = new Color(getDisplay(), 0, 113, 188);// colours the
		// bar.

		Rectangle loadFillRectangle = new Rectangle(fillRectangle.x
				, fillRectangle.y,
				MARKER_WIDTH + (int) loadedWidth,
				fillRectangle.height);
		gc.setBackground(blueColor);
		gc.fillRectangle(loadFillRectangle);

		/* loaded position shadow overlay */
		Color black = getDisplay().getSystemColor(SWT.COLOR_BLACK);
		// Black fading from alpha 51 down to 0, top to bottom, shades the loaded bar.
		Pattern shadowGradient = new Pattern(getDisplay(),
				fillRectangle.x, fillRectangle.y,
				fillRectangle.x, fillRectangle.y
						+ fillRectangle.height, black,
				51, black, 0);
		gc.setBackgroundPattern(shadowGradient);
		gc.fillRectangle(loadFillRectangle);

		/* played position */
		Color anotherBlueColor = new Color(getDisplay(), 66, 180, 230);// colours the bar the timer has played through

		// The played bar ends at the marker's left edge, measured from the trough inset of 2.
		Rectangle playedRectangle = new Rectangle(fillRectangle.x
				, fillRectangle.y, currentPositionX
				- fillRectangle.x, fillRectangle.height);
		gc.setBackground(anotherBlueColor);
		gc.fillRectangle(playedRectangle);
		/* highlight of played portion */
		Color white = getDisplay().getSystemColor(SWT.COLOR_WHITE);
		Pattern highlightGradient = new Pattern(getDisplay(),
				playedRectangle.x, playedRectangle.y,
				playedRectangle.x, playedRectangle.y
						+ playedRectangle.height, white,
				170, white, 0);
		gc.setBackgroundPattern(highlightGradient);
		gc.fillRectangle(playedRectangle);

		// Patterns and Colors built here hold OS resources and are recreated on every paint, so
		// they are disposed here. System colors are not disposed.
		highlightGradient.dispose();
		shadowGradient.dispose();
		troughGradient.dispose();
		blueColor.dispose();
		anotherBlueColor.dispose();

	}

	/**
	 * Tells the player to repaint when necessary
	 * 
	 */
	class MovieTimeLinePaintListener implements PaintListener {
		@Override
		public void paintControl(PaintEvent e) {
			GC gc = e.gc;
			paintTimeBar(gc);
			paintPositionMarker(gc);
		}
	}

	private class MovieTimeLineDragDetectListener implements
			DragDetectListener {
		@Override
		public void dragDetected(DragDetectEvent e) {
			if (marker.contains(e.x, e.y)) {
				/*
				 * allow dragging to move the timer within the boundries of the
				 * trough
				 */
				isDragging = true;
			}
		}
	}

	private void nextTime() {
		setCurrentTime(currentTime + PLAYBACK_RATE);
	}

	private class PlayPicturesTimerTask extends TimerTask {
		/**
		 * Advances playback by one step on the display thread, or stops
		 * playback once the marker has reached the end of the timeline.
		 */
		@Override
		public void run() {
			// Runs on the timer thread. Going through playpause cancels and clears playtimertask.
			// Setting STOP afterwards lets the next playpause rewind once the time is past the
			// end.
			if (currentPositionX >= TIMELINE_WIDTH) {
				Display.getDefault().syncExec(
						new Runnable() {
							@Override
							public void run() {
								playpause();
							}
						});

				setPlayState(Playback.STOP);
				this.cancel();
				return;
			}
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					// The widget may be disposed between scheduling and this tick running.
					if (!isDisposed())
						nextTime();
				}
			});
		}
	}

	/**
	 * Call after setStartTime and setDuration, since positions are computed from them. Entries are
	 * only appended, never cleared.
	 */
	public void setMovieData(MovieData[] movieData) {
		for (int i = 0; i < movieData.length; i++)
			framePositions
					.add(getPositionFromTime(movieData[i].getTime()));
	}

}
