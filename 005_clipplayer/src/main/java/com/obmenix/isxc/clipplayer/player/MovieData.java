/*
 * Holds one clip entry: its timestamp, optional bytes, size, and whether those bytes are cached.
 * The one-argument constructor leaves the data null, the size 0 and the cached flag false.
 */
package com.obmenix.isxc.clipplayer.player;

/**
 * Holds the data of an actual movie clip
 */
public class MovieData 
{
   private byte [] _data;
   private long _time; 
   private int _size;
   private boolean _inCache;
   
   public MovieData(long time)
   {
   	this(null, time, false);
   }
   
   public MovieData (byte [] data, long time, boolean inCache)
   {
   	_data = data;
   	_time = time;
   	_inCache = inCache;
   }
   
   public byte [] getData()
   {
   	return _data;
   }
   
   public void setData(byte [] data)
   {
   	_data = data;
   }
   
   public long getTime()
   {
   	return _time;
   }
   
   public void setInCache(boolean inCache)
   {
   	_inCache = inCache;
   }
   
   public boolean isInCache()
   {
   	return _inCache;
   }
   
   public void setSize(int size)
   {
      _size = size;
   }
   
   public int getSize()
   {
      return _size;
   }
}
