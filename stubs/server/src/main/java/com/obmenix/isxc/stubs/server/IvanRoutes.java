/* Stand-in for the central server: its registration with the remote monitoring service. */
package com.obmenix.isxc.stubs.server;

import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

import com.netbotz.xfer.Decoder;
import com.obmenix.varlib.model.ivan.IvanCommStatus;
import com.obmenix.varlib.model.ivan.IvanMessage;
import com.obmenix.varlib.model.ivan.IvanRegistrationData;
import com.obmenix.varlib.model.ivan.IvanRegistrationStatus;
import com.obmenix.varlib.model.ivan.IvanRegistrationStatus.RegistrationStatus;
import com.sun.net.httpserver.HttpExchange;

/**
 * The server's registration with the remote monitoring service, which it talks to in place of the
 * client: the registration, its status, the connection, the time of the last post and the address it
 * posts to. It starts unregistered. Enabling the service registers the server as a registration in
 * progress does: the service connects, takes a first post and hands out a code to claim the server
 * with; disabling it unregisters. A sync or a test event is a post, made only while enabled.
 */
final class IvanRoutes {

	private IvanRegistrationData	registration	= new IvanRegistrationData();
	private IvanRegistrationStatus	status			= unregistered();
	private IvanCommStatus			connection		= IvanCommStatus.NOT_CONNECTED;
	private long					lastPostTime;
	private String					postUrl;
	private int						syncs;

	synchronized void getRegistration(HttpExchange exchange, String username) throws IOException {
		CentralServer.replyObjects(exchange, registration);
	}

	synchronized void getRegistrationStatus(HttpExchange exchange, String username) throws IOException {
		CentralServer.replyObjects(exchange, status);
	}

	synchronized void getConnectionStatus(HttpExchange exchange, String username) throws IOException {
		CentralServer.replyObjects(exchange, connection);
	}

	synchronized void getLastPostTime(HttpExchange exchange, String username) throws IOException {
		CentralServer.replyObjects(exchange, Long.valueOf(lastPostTime));
	}

	/**
	 * Keeps the registration ("registrationData"); enabling it registers, disabling it unregisters.
	 */
	synchronized void updateRegistration(HttpExchange exchange, String username) throws IOException {
		registration = (IvanRegistrationData) Decoder.fromXml(CentralServer.formParameters(exchange).get("registrationData"));
		if (!registration.isServiceEnabled()) {
			status = unregistered();
			connection = IvanCommStatus.NOT_CONNECTED;
		} else if (status.getRegStatus() == RegistrationStatus.NOT_REGISTERED) {
			status = new IvanRegistrationStatus(RegistrationStatus.UNCLAIMED, new IvanMessage(null, null, null));
			status.setRegistrationCode(UUID.randomUUID().toString().substring(0, 8).toUpperCase(Locale.ROOT));
			connection = IvanCommStatus.CONNECTED;
			lastPostTime = System.currentTimeMillis();
		}
		CentralServer.replyObjects(exchange, (Object) new Object[] { Boolean.TRUE, null });
	}

	/**
	 * Posts to the address ("postUrl") from now on.
	 */
	synchronized void setPostUrl(HttpExchange exchange, String username) throws IOException {
		postUrl = (String) Decoder.fromXml(CentralServer.formParameters(exchange).get("postUrl"));
		CentralServer.replyObjects(exchange, (Object) new Object[] { Boolean.TRUE, null });
	}

	synchronized void forceResync(HttpExchange exchange, String username) throws IOException {
		boolean posted = post();
		if (posted) {
			syncs++;
		}
		CentralServer.replyObjects(exchange, Boolean.valueOf(posted));
	}

	synchronized void testEvent(HttpExchange exchange, String username) throws IOException {
		CentralServer.replyObjects(exchange, (Object) new Object[] { Boolean.valueOf(post()), null });
	}

	/**
	 * @return whether a post was made: only while the service is enabled
	 */
	private boolean post() {
		if (registration.isServiceEnabled()) {
			lastPostTime = System.currentTimeMillis();
		}
		return registration.isServiceEnabled();
	}

	private static IvanRegistrationStatus unregistered() {
		return new IvanRegistrationStatus(RegistrationStatus.NOT_REGISTERED, new IvanMessage(null, null, null));
	}

	synchronized boolean isServiceEnabled() {
		return registration.isServiceEnabled();
	}

	synchronized String getPostUrl() {
		return postUrl;
	}

	synchronized int getSyncCount() {
		return syncs;
	}
}
