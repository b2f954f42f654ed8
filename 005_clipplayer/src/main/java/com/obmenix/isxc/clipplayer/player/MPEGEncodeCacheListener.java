package com.obmenix.isxc.clipplayer.player;

import com.netbotz.util.NewJpegToMpegProcessor;

/**
 * Feeds each cached frame into an MPEG stream and completes the stream after the last expected
 * frame.
 */
public class MPEGEncodeCacheListener implements CacheListener 
{
	private MovieData [] movieData;
	private long clipStart;
	private long clipDuration;
	private int nextPicIndex;
	private int numPics;
	private boolean cancelled = false;
	
	private final Cache myCache;
	private final ICacheLoader myCacheLoader;
	private final IProgressCallback progress;
	private final NewJpegToMpegProcessor j2mp;
	private boolean done;
	
	public MPEGEncodeCacheListener(Cache myCache, 
			ICacheLoader myCacheLoader,
			NewJpegToMpegProcessor j2mp,
			IProgressCallback progress)
	{
		this.myCache = myCache;
		this.myCacheLoader = myCacheLoader;
		this.j2mp = j2mp;
		this.progress = progress;
	}
	
	public void markCancelled()
	{
		myCacheLoader.stopPictureRequest();
		j2mp.cancelStream();
		progress.cancel();
		cancelled = true;
	}
	
	public boolean isCancelled()
	{
		return cancelled;
	}
	
	/**
	 * Synchronized so that frames are appended one at a time.
	 */
	public synchronized void cacheUpdate(CacheEvent ce) 
	{
		// operation 0: clip info is available
		if (ce.getCacheOperation() == 0)
		{
			movieData = myCache.getMovieData();
			// With no movie data no fetch starts, so no frame arrives and the stream is never
			// completed.
			if (movieData != null && movieData.length > 0)
			{
				// and request the bytes for the clip
				clipStart = movieData[0].getTime(); 
	            numPics = movieData.length; 
	            // The duration runs from the first to the last frame time, e.g. 1000 and 11000
	            // give 10000 ms.
	            clipDuration = movieData[numPics - 1].getTime() - clipStart;
				myCache.fetchClip(clipStart, clipStart + clipDuration);
				nextPicIndex = 0;
			}
		}
		// operation 1: a frame of the clip is available
		else if (ce.getCacheOperation() == 1)
		{
			if (cancelled)
			{
				return;
			}
			try
			{
				long nextTimeStamp = ce.getCacheTime();
				MovieFrame frame = myCache.getMovieFrame(nextTimeStamp, false);
				// Frames that arrive after completion are not appended.
				if (!done)
				{
					j2mp.addImageToStream(frame.getBytes(), 0, frame.getLength());
					progress.setProgress(1);
					nextPicIndex++;
					if (movieData != null && nextPicIndex >= movieData.length)
					{
						// get frame rate in fps and duration in seconds
						long durInSeconds = Math.max(1l, clipDuration / 1000l);
						String frameRate = ""; //$NON-NLS-1$
						long framesPerSec, secsPerFrame;

						if (durInSeconds >= numPics)
						{
							// durInSeconds is an integer and is about equal to the number of videoFrames; let's round and return a whole number
							framesPerSec = Math.round((double)durInSeconds / numPics);
							frameRate = "1/" + Long.toString(framesPerSec); //$NON-NLS-1$
						}
						else
						{
							// round to nearest integer
							secsPerFrame = Math.round((double)numPics / durInSeconds);
							frameRate = Long.toString(secsPerFrame);
						}               

						j2mp.completeStream(frameRate);
						progress.done();		            
						done = true;
					}
				}
			}
			catch (Exception e)
			{
				// Any failure stops loading and the stream and marks the listener cancelled, so
				// later frames are dropped. It then closes the dialog and reports the error.
				e.printStackTrace();
				myCacheLoader.stopPictureRequest();
				j2mp.cancelStream();
				cancelled = true;
				progress.cancel();
				progress.notifyException(e);
			}
		}
	}
}
