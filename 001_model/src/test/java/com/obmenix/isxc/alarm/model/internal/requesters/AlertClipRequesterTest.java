package com.obmenix.isxc.alarm.model.internal.requesters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.netbotz.request.ServerDataTokens;
import com.obmenix.isxc.alarm.model.IAlarmClipListener;
import com.obmenix.isxc.util.HostImpl;
import com.sun.net.httpserver.HttpServer;

public class AlertClipRequesterTest {

	/** A clip stream may mix pictures, a signature and audio; each reaches the listener in order. */
	@Test
	public void everyFrameOfTheClipReachesTheListenerInOrder() throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);
		frame(out, ServerDataTokens.TOKEN_BEGIN_IMAGE, 1000L, new byte[] { 1, 2, 3 });
		frame(out, ServerDataTokens.TOKEN_BEGIN_SGNTR, null, new byte[] { 9, 9 });
		frame(out, ServerDataTokens.TOKEN_BEGIN_AUDIO, 2000L, new byte[] { 4, 5 });
		frame(out, ServerDataTokens.TOKEN_BEGIN_IMAGE, 3000L, new byte[] { 6 });
		out.write(ServerDataTokens.TOKEN_END_INPUT);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/nbc/alert/clip", exchange -> {
			exchange.sendResponseHeaders(200, body.size());
			body.writeTo(exchange.getResponseBody());
			exchange.close();
		});
		server.start();
		List<String> heard = new ArrayList<String>();
		try {
			assertTrue(new AlertClipRequester("dev-1", 500L, 0L, 0L, "alert-1", "camera-1", new IAlarmClipListener() {
				@Override
				public void pictureReceived(long timestamp, byte[] picImage) {
					heard.add("picture " + timestamp + " " + Arrays.toString(picImage));
				}

				@Override
				public void signatureReceived(byte[] signature) {
					heard.add("signature " + Arrays.toString(signature));
				}

				@Override
				public void audioReceived(long timestamp, byte[] audioSample) {
					heard.add("audio " + timestamp + " " + Arrays.toString(audioSample));
				}

				@Override
				public void clipComplete() {
					heard.add("complete");
				}
			}, new HostImpl("127.0.0.1", null, server.getAddress().getPort(), false, true)).run());
		} finally {
			server.stop(0);
		}
		assertEquals(List.of("picture 1000 [1, 2, 3]", "signature [9, 9]", "audio 2000 [4, 5]", "picture 3000 [6]",
				"complete"), heard);
	}

	private static void frame(DataOutputStream out, byte[] token, Long time, byte[] data) throws IOException {
		out.write(token);
		if (time != null) {
			out.writeLong(time);
		}
		out.writeInt(data.length);
		out.write(data);
		out.write(ServerDataTokens.TOKEN_END_IMAGE);
	}
}
