package com.obmenix.isxc.clipplayer.example;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;

import com.obmenix.isxc.alarm.model.IAlarmClipListener;
import com.obmenix.isxc.alarm.model.IAlarmService;
import com.obmenix.isxc.clipplayer.player.AudioData;
import com.obmenix.isxc.clipplayer.player.Cache;
import com.obmenix.isxc.clipplayer.player.ICacheLoader;
import com.obmenix.isxc.clipplayer.player.IClipContainer;
import com.obmenix.isxc.clipplayer.player.IProgressCallback;
import com.obmenix.isxc.clipplayer.player.MovieData;
import com.obmenix.isxc.clipplayer.player.MoviePlayerWidget;
import com.obmenix.isxc.device.model.device.IDeviceService;
import com.obmenix.varlib.model.alert.Alert;
import com.obmenix.varlib.model.devices.Device;

/**
 * Example host of the clip player, started with the program when this bundle is installed beside it
 * (run.sh in this folder): a shell with a MoviePlayerWidget over the stand-in server's seeded alert
 * clip, whose frames, audio and signature come through IAlarmService.retrieveAlarmClip.
 */
public class ClipPlayerExample implements IStartup {

	static final String	DEVICE	= "dev-102";
	static final String	ALERT	= "alert-2";
	static final String	CAMERA	= "camera-dev-102";

	@Override
	public void earlyStartup() {
		PlatformUI.getWorkbench().getDisplay().asyncExec(ClipPlayerExample::open);
	}

	/**
	 * Opens the player's shell on the seeded alert's clip.
	 * 
	 * @return the player, which loads the clip in the background
	 */
	public static MoviePlayerWidget open() {
		AlertClip clip = seededClip();
		Device camera = (Device) clip.getCamera();
		Shell shell = new Shell(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.SHELL_TRIM);
		shell.setText("Alert clip: " + camera.getLabel());
		shell.setLayout(new GridLayout());
		MoviePlayerWidget player = new MoviePlayerWidget(shell, SWT.NONE);
		player.setClip(clip, clip);
		shell.pack();
		shell.open();
		return player;
	}

	/**
	 * @return the clip of the seeded alert, as the alarm service delivers it
	 */
	public static AlertClip seededClip() {
		IAlarmService alarms = PlatformUI.getWorkbench().getService(IAlarmService.class);
		Device camera = PlatformUI.getWorkbench().getService(IDeviceService.class).getDevice(DEVICE);
		return new AlertClip(alarms, alarms.getAlert(DEVICE, ALERT), camera);
	}

	/**
	 * An alert's clip as the player and its export read it: the frames, audio chunks and signature
	 * the alarm service delivers, asked for again each time a cache wants the clip's data.
	 */
	public static class AlertClip implements IClipContainer, ICacheLoader, IAlarmClipListener {

		private final IAlarmService				alarms;
		private final Alert						alert;
		private final Device					camera;
		private volatile TreeMap<Long, byte[]>	frames;
		private volatile TreeMap<Long, byte[]>	audio;
		private volatile List<byte[]>			signatures;
		private Cache							cache;

		public AlertClip(IAlarmService alarms, Alert alert, Device camera) {
			this.alarms = alarms;
			this.alert = alert;
			this.camera = camera;
			retrieve();
		}

		private synchronized void retrieve() {
			frames = new TreeMap<Long, byte[]>();
			audio = new TreeMap<Long, byte[]>();
			signatures = new ArrayList<byte[]>();
			alarms.retrieveAlarmClip(alert.getDeviceId(), alert.getGuid(), CAMERA, alert.getStartTimeInMillis(), this);
		}

		@Override
		public void pictureReceived(long timestamp, byte[] picImage) {
			frames.put(timestamp, picImage);
		}

		@Override
		public void audioReceived(long timestamp, byte[] audioSample) {
			audio.put(timestamp, audioSample);
		}

		@Override
		public void signatureReceived(byte[] signature) {
			signatures.add(signature);
		}

		@Override
		public void clipComplete() {
		}

		@Override
		public Object getClip() {
			return alert;
		}

		@Override
		public String getCameraId() {
			return CAMERA;
		}

		@Override
		public int getFrameCount() {
			return frames.size();
		}

		@Override
		public long getStartTime() {
			return frames.firstKey();
		}

		@Override
		public long getStopTime() {
			return frames.lastKey();
		}

		@Override
		public String getTagKeywords() {
			return null;
		}

		@Override
		public String getTagDescription() {
			return null;
		}

		@Override
		public boolean isSigned() {
			return !signatures.isEmpty();
		}

		@Override
		public boolean isTagged() {
			return false;
		}

		@Override
		public boolean hasAudio() {
			return !audio.isEmpty();
		}

		@Override
		public boolean ignoreTimeForCacheFetch() {
			return false;
		}

		@Override
		public Object getCamera() {
			return camera;
		}

		@Override
		public void setCache(Cache cache) {
			this.cache = cache;
		}

		@Override
		public void cleanUp() {
		}

		@Override
		public MovieData[] getClipData(long startTime, long stopTime, IProgressCallback progress) {
			retrieve();
			return frames.subMap(startTime, true, stopTime, true).keySet().stream().map(MovieData::new)
					.toArray(MovieData[]::new);
		}

		/**
		 * Each chunk lasts until the next one starts, the last one until the clip ends.
		 */
		@Override
		public AudioData[] getAudioData(long startTime, long stopTime) {
			List<AudioData> chunks = new ArrayList<AudioData>();
			for (Map.Entry<Long, byte[]> chunk : audio.subMap(startTime, true, stopTime, true).entrySet()) {
				Long next = audio.higherKey(chunk.getKey());
				chunks.add(new AudioData(chunk.getKey(), (next == null ? getStopTime() : next) - chunk.getKey()));
			}
			return chunks.toArray(new AudioData[0]);
		}

		@Override
		public void getPictures(long startTime, long stopTime, boolean addMovieFrameToCache) {
			frames.subMap(startTime, true, stopTime, true).forEach(cache::addPicture);
			audio.subMap(startTime, true, stopTime, true).forEach(cache::addAudio);
		}

		@Override
		public AudioData[] getAllAudio() {
			AudioData[] chunks = getAudioData(getStartTime(), getStopTime());
			for (AudioData chunk : chunks) {
				chunk.setData(audio.get(chunk.getTime()));
				chunk.setInCache(true);
			}
			return chunks;
		}

		@Override
		public byte[][] getSignatures() {
			return signatures.toArray(new byte[0][]);
		}

		@Override
		public void stopPictureRequest() {
		}
	}
}
