/* Stand-in for the central server: one client's open event stream. */
package com.obmenix.isxc.stubs.server;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.netbotz.xfer.Decoder;
import com.netbotz.xfer.events.KeepAliveEvent;
import com.netbotz.xfer.events.ServerEvent;

/**
 * The event stream of one logged-in client: an XStream object stream on a long reply. Each event is
 * written and flushed at once. The session ends when it is ended (logout, server stop) or when a write
 * fails because the client has gone.
 */
final class EventSession {

	private final OutputStream			body;
	private final ObjectOutputStream	output;
	private final CountDownLatch		ended	= new CountDownLatch(1);
	private boolean						open	= true;

	/**
	 * @param body the reply body, its headers already sent
	 */
	EventSession(OutputStream body) throws IOException {
		this.body = body;
		output = new Decoder().createObjectOutputStream(body);
		output.flush();
	}

	synchronized void send(ServerEvent event) {
		if (!open) {
			return;
		}
		try {
			output.writeObject(event);
			output.flush();
		} catch (IOException | RuntimeException e) {
			// the client has gone
			end();
		}
	}

	/**
	 * Finishes the object stream and the reply, so that the client reads their end, and ends the
	 * session.
	 */
	synchronized void end() {
		if (!open) {
			return;
		}
		open = false;
		try (body) {
			output.close();
		} catch (IOException | RuntimeException e) {
			// the client has gone
		}
		ended.countDown();
	}

	/**
	 * Sends a KeepAliveEvent every interval until the session ends.
	 */
	void keepAlive(long intervalMillis) throws InterruptedException {
		while (!ended.await(intervalMillis, TimeUnit.MILLISECONDS)) {
			send(new KeepAliveEvent());
		}
	}
}
