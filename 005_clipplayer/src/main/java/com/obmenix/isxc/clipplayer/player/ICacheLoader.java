/*
 * Supplies a Cache with a clip's data over a start-to-stop time range: clip metadata, audio,
 * pictures and signatures. stopPictureRequest halts a running picture fetch.
 */
package com.obmenix.isxc.clipplayer.player;

public interface ICacheLoader
{
	
	public void setCache(Cache cache);
	
	public void cleanUp();
	
	public MovieData [] getClipData(long startTime, long stopTime, IProgressCallback progress);
	
	public AudioData[] getAudioData(long startTime, long stopTime);
	
	public void getPictures(long startTime, long stopTime, boolean addMovieFrameToCache);
	
	public AudioData [] getAllAudio();
	
	public byte[][] getSignatures();
	
	public void stopPictureRequest();

}
