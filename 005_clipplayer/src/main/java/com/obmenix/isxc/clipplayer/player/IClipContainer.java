/*
 * Describes one clip to export, with its camera, frame count, time range, tags and signing. It
 * also defines the parameter keys that ExportClipHandler reads from its command event. CLIP_KEY
 * carries the container, IMAGE_DATA_KEY a frame image, and each format key an output path.
 */
package com.obmenix.isxc.clipplayer.player;

public interface IClipContainer 
{
	public static final String MPEG_KEY = "MPG_KEY";
	public static final String AVI_KEY = "AVI_KEY";
	public static final String SIGNED_AVI_KEY = "SIGNED_AVI_KEY";
	public static final String AUDIO_KEY = "AUDIO_KEY";
	public static final String IMAGE_KEY = "IMAGE_KEY";
	public static final String IMAGE_DATA_KEY = "IMAGE_DATA_KEY";
	public static final String CLIP_KEY = "CLIPS_KEY";

	public Object getClip();
	
	public String getCameraId();
	
	public int getFrameCount();
	
	public long getStartTime();
	
	public long getStopTime();

	public String getTagKeywords();
	
	public String getTagDescription();
	
	public boolean isSigned();
	
	public boolean isTagged();
	
	public boolean hasAudio();
	
	public boolean ignoreTimeForCacheFetch();
	
	public Object getCamera();
}
