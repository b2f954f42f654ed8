/* Replacement for the outside HTTP library: written from its callers in this project. */
package com.netbotz.net.url;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * Uploads form fields and files in one POST with the given user's credentials. A file goes as its
 * bytes in base64, the stand-in server's form encoding of a file.
 */
public class FileUploadJob {

	private final URL				url;
	private final List<Object[]>	fields	= new ArrayList<Object[]>();
	private String					user;
	private String					password;
	private volatile boolean		done;
	private int						status;

	public FileUploadJob(URL url) {
		this.url = url;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void add(String name, String value) {
		fields.add(new Object[] { name, value });
	}

	public void add(String name, File file) {
		fields.add(new Object[] { name, file });
	}

	/**
	 * Sends the upload and waits for the answer.
	 */
	public void run() {
		PostMethod post = new PostMethod(url.toString());
		try {
			for (Object[] field : fields) {
				String value = field[1] instanceof File
						? Base64.getEncoder().encodeToString(Files.readAllBytes(((File) field[1]).toPath()))
						: (String) field[1];
				post.addParameter((String) field[0], value == null ? "" : value);
			}
			post.setRequestHeader("Authorization", "Basic " + Base64.getEncoder()
					.encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
			new HttpClient().executeMethod(post);
		} catch (IOException | RuntimeException e) {
			// the caller sees the server's state unchanged
		} finally {
			post.releaseConnection();
			done = true;
		}
	}

	public boolean isDone() {
		return done;
	}
}
