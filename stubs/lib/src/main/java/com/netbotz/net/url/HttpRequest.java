/* Replacement for the outside HTTP library: written from its callers in this project. */
package com.netbotz.net.url;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A request body written by its sender, e.g. a multipart file upload, sent instead of the form.
 */
public interface HttpRequest {

	String getContentType();

	int getContentLength();

	void write(OutputStream ostream) throws IOException;
}
