package com.obmenix.isxc.clipplayer.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

public class CacheTest {

	/**
	 * Frames are stored by time in any order: frames that share a time share the stored picture, a
	 * time not stored is not in the cache, audio chunks are found by their time, and data for a time
	 * the clip does not hold is dropped.
	 */
	@Test(timeout = 10000)
	public void framesAndAudioAreIndexedByTheirTime() throws Exception {
		Cache cache = new Cache(new ICacheLoader() {
			@Override
			public MovieData[] getClipData(long startTime, long stopTime, IProgressCallback progress) {
				return Arrays.stream(new long[] { 1000, 2000, 2000, 3000 }).mapToObj(MovieData::new).toArray(MovieData[]::new);
			}

			@Override
			public AudioData[] getAudioData(long startTime, long stopTime) {
				return new AudioData[] { new AudioData(1000, 1000), new AudioData(2000, 1000) };
			}

			@Override
			public void setCache(Cache cache) {
			}

			@Override
			public void cleanUp() {
			}

			@Override
			public void getPictures(long startTime, long stopTime, boolean addMovieFrameToCache) {
			}

			@Override
			public AudioData[] getAllAudio() {
				return null;
			}

			@Override
			public byte[][] getSignatures() {
				return null;
			}

			@Override
			public void stopPictureRequest() {
			}
		});
		cache.getClipInfo(1000, 3000, null);
		cache.addPicture(3000, new byte[] { 3, 3, 3 });
		cache.addPicture(2000, new byte[] { 2, 2 });
		cache.addAudio(2000, new byte[] { 7 });

		MovieData[] frames = cache.getMovieData();
		assertTrue(cache.containsPictureByIndex(1) && cache.containsPictureByIndex(2) && cache.containsPictureByIndex(3));
		assertTrue(frames[1].isInCache() && frames[2].isInCache() && frames[2].getSize() == 2);
		assertFalse(cache.containsPictureByIndex(0) || frames[0].isInCache());
		MovieFrame frame = cache.getMovieFrame(3000, true);
		assertArrayEquals(new byte[] { 3, 3, 3 }, Arrays.copyOf(frame.getBytes(), frame.getLength()));
		try {
			cache.getMovieFrame(1000, true);
			fail("a frame not stored is not in the cache");
		} catch (NotInCacheException e) {
		}
		assertArrayEquals(new byte[] { 7 }, cache.getAudio(2000));
		assertTrue(cache.getAudioData()[1].isInCache());
		assertNull(cache.getAudio(1000));
		cache.addPicture(1500, new byte[] { 1 });
		cache.addAudio(1500, new byte[] { 1 });
		assertNull(cache.getAudio(1500));
		cache.dispose();
	}
}
