/*
 * Fetches the media clip for one alert and passes its pieces to a listener as they are parsed.
 * decorateHttpHints sends the device, alert time, clip window, alert GUID and camera as
 * parameters. handleHttpResult then reads the response as a sequence of blocks, each opened by a
 * fixed-length token that decides how the rest of the block is read. Images and audio arrive with
 * a capture time and signatures without one, and clipComplete is called when the end-of-input
 * token is reached.
 */
package com.obmenix.isxc.alarm.model.internal.requesters;

import com.obmenix.isxc.alarm.model.IAlarmClipListener;
import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.net.url.HttpResult;
import com.netbotz.request.AbstractServerRequester;
import com.netbotz.request.ServerDataTokens;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * A requester for retrieving a clip by alert.
 */
public class AlertClipRequester extends AbstractServerRequester {

    private final String _deviceId;

    private final long _alertTime;

    private final long _startTime;

    private final long _stopTime;

    private final String _alertGuid;

    private final String _cameraId;

    /**
     * May be null, in which case the response body is left unread and no callback is made.
     */
    private final IAlarmClipListener _clipListener;

    /**
     * Construct a requester to fetch an alert clip.
     * 
     * @param deviceId
     *            The device ID.
     * @param alertTime
     *            The original time the alert was posted.
     * @param startTime
     *            The start time of the clip.
     * @param stopTime
     *            The stop time of the clip.
     * @param alertGuid
     *            The GUID of the alert.
     * @param cameraId
     *            The camera ID.
     * @param clipListener
     *            A handler for the clip contents.
     * @param host
     *            The host to fetch the clip from.
     */
    public AlertClipRequester(final String deviceId, final long alertTime, final long startTime, final long stopTime,
            final String alertGuid, final String cameraId, final IAlarmClipListener clipListener, final Host host) {
        super(host, "/nbc/alert/clip");
        _deviceId = deviceId;
        _alertTime = alertTime;
        _startTime = startTime;
        _stopTime = stopTime;
        _alertGuid = alertGuid;
        _cameraId = cameraId;
        _clipListener = clipListener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected HttpHints decorateHttpHints(final HttpHints h) throws IOException {
        final HttpHints hints = super.decorateHttpHints(h);
        hints.addParameter("nbDeviceID", _deviceId);
        // Times are sent as decimal strings of the raw long values, so 1000L goes out as "1000".
        hints.addParameter("time", Long.toString(_alertTime));
        hints.addParameter("start", Long.toString(_startTime));
        hints.addParameter("stop", Long.toString(_stopTime));
        hints.addParameter("alertGuid", _alertGuid);
        hints.addParameter("cameraId", _cameraId);
        return hints;
    }

    @SuppressWarnings("boxing")
    @Override
    protected void handleHttpResult(final HttpResult result) throws IOException {
        DataInputStream input = new DataInputStream(result.getInputStream());
        // Both buffers are allocated once and reused for every block, so each readFully call
        // consumes exactly one token's worth of bytes. The trailer buffer is sized to the image
        // end token and is also used to skip the signature and audio trailers.
        byte[] header = new byte[ServerDataTokens.TOKEN_BEGIN_IMAGE.length]; // reusable
        byte[] trailer = new byte[ServerDataTokens.TOKEN_END_IMAGE.length]; // reusable
        long captureTime;
        byte[] image;
        byte[] signature;
        byte[] audioData;
        if (_clipListener != null) {
            boolean hasData = true;
            // The loop ends only on the end-of-input token. If the stream ends earlier, readFully
            // throws EOFException out of this method.
            while (hasData) {
                input.readFully(header); // fill up the header
                // An image block is the begin token, an 8-byte capture time, a 4-byte length, that
                // many image bytes and a trailer. For example, a length of 2048 reads 2048 bytes
                // after the 12 bytes of time and length.
                if (Arrays.equals(header, ServerDataTokens.TOKEN_BEGIN_IMAGE)) {
                    captureTime = input.readLong();
                    // get the img bytes
                    image = new byte[input.readInt()];
                    input.readFully(image);
                    // grab the trailer bytes, and send up the clip
                    input.readFully(trailer);
                    _clipListener.pictureReceived(captureTime, image);
                } else if (Arrays.equals(header, ServerDataTokens.TOKEN_BEGIN_SGNTR)) {
                    signature = new byte[input.readInt()];
                    input.readFully(signature);
                    // grab the trailer bytes, and send up the clip
                    input.readFully(trailer);
                    _clipListener.signatureReceived(signature);
                } else if (Arrays.equals(header, ServerDataTokens.TOKEN_BEGIN_AUDIO)) {
                    // Audio blocks follow the same layout as image blocks: time, length, data,
                    // then trailer.
                    captureTime = input.readLong();
                    // get the audio bytes
                    audioData = new byte[input.readInt()];
                    input.readFully(audioData);
                    // grab the trailer bytes, and send up the clip
                    input.readFully(trailer);
                    _clipListener.audioReceived(captureTime, audioData);
                } else if (Arrays.equals(header, ServerDataTokens.TOKEN_END_INPUT)) {
                    // The stream is closed before clipComplete, so the listener is told only after
                    // the input has been released.
                    input.close();
                    input = null;
                    hasData = false;
                    _clipListener.clipComplete();
                }
            }
        }
    }
}
