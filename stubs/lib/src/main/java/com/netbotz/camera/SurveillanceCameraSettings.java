/* Replacement for the outside camera library: written from its callers in this project. */
package com.netbotz.camera;

import java.io.Serializable;

import com.netbotz.ssl.SSLMode;

/**
 * How a camera captures and where it sends its pictures (the server's host name and port, over SSL
 * or not), and whether it holds a camera licence. Times are in milliseconds.
 */
public class SurveillanceCameraSettings implements Serializable {

	private static final long		serialVersionUID	= 1L;

	private boolean					licensed;
	private CameraMode				mode;
	private CameraRate				rate;
	private Nb750FrameRateSettings	nb750FrameRateSettings;
	private boolean					audio;
	private boolean					signPictures;
	private boolean					localRecord;
	private int						errorRetry;
	private int						idleTimeout;
	private int						minimumEventDuration;
	private SurveillancePostMode	postMode;
	private String					schedule;
	private String					hostname;
	private int						port;
	private boolean					ssl;
	private SSLMode					sslMode;

	public boolean isLicensed() {
		return licensed;
	}

	public void setLicensed(boolean licensed) {
		this.licensed = licensed;
	}

	public CameraMode getMode() {
		return mode;
	}

	public void setMode(CameraMode mode) {
		this.mode = mode;
	}

	public CameraRate getRate() {
		return rate;
	}

	public void setRate(CameraRate rate) {
		this.rate = rate;
	}

	public Nb750FrameRateSettings getNb750FrameRateSettings() {
		return nb750FrameRateSettings;
	}

	public boolean isAudio() {
		return audio;
	}

	public void setAudio(boolean audio) {
		this.audio = audio;
	}

	public boolean isSignPictures() {
		return signPictures;
	}

	public void setSignPictures(boolean signPictures) {
		this.signPictures = signPictures;
	}

	public boolean isLocalRecord() {
		return localRecord;
	}

	public void setLocalRecord(boolean localRecord) {
		this.localRecord = localRecord;
	}

	/**
	 * @return the seconds between two tries to send an event
	 */
	public int getErrorRetry() {
		return errorRetry;
	}

	public void setErrorRetry(int errorRetry) {
		this.errorRetry = errorRetry;
	}

	/**
	 * @return how long thumbnails are captured without a viewer
	 */
	public int getIdleTimeout() {
		return idleTimeout;
	}

	public void setIdleTimeout(int idleTimeout) {
		this.idleTimeout = idleTimeout;
	}

	public int getMinimumEventDuration() {
		return minimumEventDuration;
	}

	public void setMinimumEventDuration(int minimumEventDuration) {
		this.minimumEventDuration = minimumEventDuration;
	}

	public SurveillancePostMode getPostMode() {
		return postMode;
	}

	public void setPostMode(SurveillancePostMode postMode) {
		this.postMode = postMode;
	}

	/**
	 * @return the weekly schedule of the capture, as the advanced scheduling dialog writes it
	 */
	public String getSchedule() {
		return schedule;
	}

	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public boolean isSSL() {
		return ssl;
	}

	public void setSSL(boolean ssl) {
		this.ssl = ssl;
	}

	public SSLMode getSSLMode() {
		return sslMode;
	}

	public void setSSLMode(SSLMode sslMode) {
		this.sslMode = sslMode;
	}
}
