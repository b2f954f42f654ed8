/*
 * Adapts an SSLSocketFactory to HttpClient's secure socket factory interface. Each overload passes
 * straight through, except the one that takes connection parameters, which applies their connect
 * timeout itself.
 */
package com.obmenix.isxc.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * Hands the sockets of the https protocol to the SSL socket factory of the library's context, so that
 * every connection is checked by its trust manager.
 */
public class SSLProtocolSocketFactory implements SecureProtocolSocketFactory {

	private final SSLSocketFactory	sslFactory;

	public SSLProtocolSocketFactory(SSLSocketFactory sslFactory) {
		this.sslFactory = sslFactory;
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return sslFactory.createSocket(host, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
		return sslFactory.createSocket(host, port, localAddress, localPort);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localAddress, int localPort,
			HttpConnectionParams params) throws IOException {
		// Missing parameters count as a timeout of 0, which here means connecting through the
		// overload above with no limit.
		int timeout = params == null ? 0 : params.getConnectionTimeout();
		if (timeout == 0) {
			return createSocket(host, port, localAddress, localPort);
		}
		// Needs an unconnected socket because the factory's connecting overloads take no timeout;
		// it binds, then connects with the timeout in milliseconds. Example: a timeout of 5000
		// throws a SocketTimeoutException if there is no connection within 5 seconds.
		Socket socket = sslFactory.createSocket();
		socket.bind(new InetSocketAddress(localAddress, localPort));
		socket.connect(new InetSocketAddress(host, port), timeout);
		return socket;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		// Layers SSL over a socket that is already connected, and autoClose closes that socket
		// when the SSL socket closes.
		return sslFactory.createSocket(socket, host, port, autoClose);
	}
}
