package com.obmenix.isxc.clipplayer.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class MovieFrameTest {

	/**
	 * A frame read into a frame that held a longer one keeps its buffer: the length tells how much of
	 * it is the new frame.
	 */
	@Test
	public void aShorterFrameIsReadIntoTheLongerBuffer() throws Exception {
		File longer = File.createTempFile("frame", ".jpg");
		File shorter = File.createTempFile("frame", ".jpg");
		Files.write(longer.toPath(), new byte[] { 1, 2, 3, 4, 5, 6 });
		Files.write(shorter.toPath(), new byte[] { 9, 8 });
		MovieFrame frame = new MovieFrame();
		frame.read(longer);
		frame.read(shorter);
		assertEquals(2, frame.getLength());
		assertEquals(6, frame.getBytes().length);
		assertArrayEquals(new byte[] { 9, 8 }, Arrays.copyOf(frame.getBytes(), frame.getLength()));
		longer.delete();
		shorter.delete();
	}
}
