package com.obmenix.isxc.maps.model.imageCache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The check that decides whether a group's background image is fetched again: the cached file is up
 * to date when its MD5 sum, in the server's lower-case hex, is the one the server gives.
 */
public class SWTImageCacheTest {

	private static final String	MD5	= "d229bbf31eaeebc7c88897732d8b932d";

	@Rule
	public TemporaryFolder		folder	= new TemporaryFolder();

	@Test
	public void aCachedImageIsUpToDateOnlyWhenItsSumIsTheServers() throws Exception {
		SWTImageCache cache = new SWTImageCache(folder.getRoot());
		File file = new File(folder.getRoot(), "maps/127.0.0.1/group-rack-a");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "background".getBytes(StandardCharsets.US_ASCII));
		assertTrue(cache.isUpToDate("maps/127.0.0.1", "group-rack-a", MD5));
		assertFalse(cache.isUpToDate("maps/127.0.0.1", "group-rack-a", MD5.toUpperCase()));
		assertFalse(cache.isUpToDate("maps/127.0.0.1", "group-rack-a", "0cc175b9c0f1b6a831c399e269772661"));
	}

	@Test
	public void aMissingOrRemovedImageIsNeverUpToDate() throws Exception {
		SWTImageCache cache = new SWTImageCache(folder.getRoot());
		assertFalse(cache.isUpToDate("maps/127.0.0.1", "group-rack-b", MD5));
		File file = new File(folder.getRoot(), "maps/127.0.0.1/group-rack-b");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "background".getBytes(StandardCharsets.US_ASCII));
		cache.remove("maps/127.0.0.1", "group-rack-b");
		assertFalse(cache.isUpToDate("maps/127.0.0.1", "group-rack-b", MD5));
	}
}
