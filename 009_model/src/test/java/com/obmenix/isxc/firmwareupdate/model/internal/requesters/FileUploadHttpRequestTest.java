package com.obmenix.isxc.firmwareupdate.model.internal.requesters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class FileUploadHttpRequestTest {

	@Test
	public void theMultipartBodyIsAsLongAsAnnouncedAndCarriesTheFileUnderItsName() throws Exception {
		File file = File.createTempFile("catalog", ".zip");
		file.deleteOnExit();
		Files.write(file.toPath(), new byte[1000]);
		FileUploadHttpRequest request = new FileUploadHttpRequest(file, "FirmwareCatalog.zip");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		request.write(body);
		assertEquals(request.getContentLength(), body.size());
		assertTrue(request.isDone() && request.wasSuccess());
		String text = body.toString("ISO-8859-1");
		assertTrue(text.contains("name=\"FirmwareCatalog.zip\"; filename=\"" + file.getName() + "\""));
		assertTrue(text.endsWith("--NetBotzBoundary072799060403--\r\n"));
	}
}
