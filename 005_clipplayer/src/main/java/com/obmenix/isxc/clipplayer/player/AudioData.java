package com.obmenix.isxc.clipplayer.player;

/**
 * Class for encapsulating audio data at a particular instant in time
 * 
 */
public class AudioData {

	private long _time;
	private long _duration;
	private byte[] _data;
	/**
	 * AudioPlayer plays and preloads only the chunks for which this flag is true.
	 */
	private boolean _inCache;

	/**
	 * Constructor for AudioData
	 * 
	 * @param time the time at which this data was recorded
	 * @param duration the duration of this audio
	 */
	public AudioData(long time, long duration) {
		_time = time;
		_duration = duration;
	}

	/**
	 * Copy constructor. The byte array is shared with the source rather than copied, so changes to
	 * its contents show in both objects.
	 */
	public AudioData(AudioData data) {
		_time = data.getTime();
		_duration = data.getDuration();
		_data = data.getData();
		_inCache = data.isInCache();
	}

	public long getDuration() {
		return _duration;
	}

	public long getTime() {
		return _time;
	}

	public void setInCache(boolean inCache) {
		_inCache = inCache;
	}

	public boolean isInCache() {
		return _inCache;
	}

	/**
	 * Get the data stored
	 * 
	 * @return the stored byte array of data
	 */
	public byte[] getData() {
		return _data;
	}

	/**
	 * Set the data to be stored in this object
	 * 
	 * @param data the data to store
	 */
	public void setData(byte[] data) {
		_data = data;
	}
}
