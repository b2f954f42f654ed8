/*
 * Plays a clip's audio, held as an array of chunks, with one AudioDataPlayer per chunk. Playback
 * runs in doJob on a pooled thread, while a second thread started in the constructor runs run()
 * and initializes the chunk after the one playing. play records a target time and wakes doJob,
 * which finds the chunk containing that time, extends the range across following chunks that start
 * within 500 ms of its end, and plays them in turn while they are cached. Both threads share the
 * per-chunk player array and one output line opened by the first chunk; done ends both loops and
 * closes the line.
 */
package com.obmenix.isxc.clipplayer.player;

import com.netbotz.threadsched.ThreadJob;
import com.netbotz.threadsched.ThreadPool;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.sound.sampled.SourceDataLine;

public class AudioPlayer implements ThreadJob, Runnable {

	private final AudioData[] _audioData;
	private final AudioDataPlayer[] _audioDataPlayer;

	private AudioDataPlayer _currentPlayer;

	private long _currentTime;
	private long _startRange;
	private long _stopRange;

	private SourceDataLine _outputLine;

	private boolean _isRunning;

	private boolean _isDone;

	private boolean _playRequested;

	private final AtomicBoolean _runInitializer;
	private int _initIndex;

	public AudioPlayer(AudioData[] audioData) {

		_audioData = audioData;
		_audioDataPlayer = new AudioDataPlayer[_audioData.length];

		_currentPlayer = null;
		_outputLine = null;

		_isRunning = false;
		_runInitializer = new AtomicBoolean(true);
		_initIndex = -1;

		(new Thread(this)).start();
		ThreadPool.getInstance().scheduleJob(this);
	}

	public void play(long time) {

		if (_isRunning) {
			// A time inside the range being played is ignored, since playback simply continues;
			// only a time outside it stops and restarts.
			if (time < _startRange || time > _stopRange) {
				stop();

				// Restart the player with the new range
				synchronized (this) {
					_currentTime = time;
					_playRequested = true;
					notify();
				}
			}
		} else {
			synchronized (this) {
				_currentTime = time;
				_playRequested = true;
				notify();
			}
		}
	}

	/**
	 * When realign is true, playback restarts even if the time falls within the current range.
	 */
	public void play(long time, boolean realign) {

		if (realign)
			stop();

		play(time);
	}

	/**
	 * Matches chunks by exact start time and updates only a chunk whose player already exists.
	 */
	public void cacheUpdate(long time, byte[] data) {

		for (int i = 0; i < _audioData.length; i++) {

			if (_audioData[i].getTime() == time) {

				if (_audioDataPlayer[i] != null)
					_audioDataPlayer[i].setRawData(data);

				break;
			}
		}
	}

	public void stop() {

		if (_currentPlayer != null) {
			_isRunning = false;
			_currentPlayer.stop();
		}

		// Flushing discards audio already queued on the line, so silence follows right away.
		if (_outputLine != null)
			_outputLine.flush();
	}

	public void done() {

		_isDone = true;
		// Cleared before the notify so that run() sees false when it wakes and leaves its loop.
		_runInitializer.set(false);

		synchronized (_runInitializer) {

			_runInitializer.notify();
		}

		stop();

		if (_outputLine != null)
			_outputLine.close();

		// Wakes doJob if it is waiting for a play request, so it can see _isDone and return.
		synchronized (this) {
			this.notify();
		}
	}

	public String getKey() {

		return "AudioPlayer.Key";
	}

	public void doJob() {

		_isDone = false;
		while (!_isDone) {

			try {
				synchronized (this) {

					while (!_playRequested && !_isDone)
						wait();
					_playRequested = false;

					if (!_isDone) {

						_isRunning = true;
						_startRange = 0;
						_stopRange = 0;

						int index = -1;
						for (int i = 0; i < _audioData.length; i++) {

							if (_audioData[i].getTime() <= _currentTime
									&& _currentTime <= _audioData[i].getTime() + _audioData[i].getDuration()) {

								_startRange = _audioData[i].getTime();
								_stopRange = _startRange + _audioData[i].getDuration();

								_audioDataPlayer[i] = new AudioDataPlayer(_audioData[i], _outputLine);
								// The first player opens the line, and every later player receives
								// the same one.
								if (_outputLine == null) {

									_audioDataPlayer[i].initialize();
									_outputLine = _audioDataPlayer[i].getOutputLine();
								}

								// is the next audio clip within 500ms of this
								// one
								for (int j = i + 1; j < _audioData.length; j++) {

									// Example: with the range ending at 20000 and the next chunk
									// starting at 20300, the gap of 300 ms is under 500, so the
									// range extends to that chunk's end.
									if (Math.abs(_stopRange - _audioData[j].getTime()) < 500) {

										_stopRange = _audioData[j].getTime() + _audioData[j].getDuration();
										_audioDataPlayer[j] = new AudioDataPlayer(_audioData[j], _outputLine);
									}
								}

								index = i;
								break;
							}
						}

						// within range
						if (index != -1 && _isRunning) {
							// Stops at the first chunk not yet in the cache, at the end of the
							// range, or when stop() clears _isRunning.
							for (int i = index; _isRunning && i < _audioData.length && _audioData[i].isInCache()
									&& _audioData[i].getTime() < _stopRange; i++) {

								_currentPlayer = _audioDataPlayer[i];
								if (_currentPlayer != null) {

									if (!_currentPlayer.isInitialized())
										_currentPlayer.initialize();

									// start the next initializer
									synchronized (_runInitializer) {
										// Passes the next index to the initializer thread so that
										// chunk is prepared while this one plays.
										_initIndex = i + 1;
										_runInitializer.notify();
									}

									_currentPlayer.play(_currentTime);
									// Only the first chunk starts mid-way; time 0 makes each later
									// chunk play from its beginning.
									_currentTime = 0;
								}
								// Drops the player, whose state its own play() has already
								// cleared.
								_audioDataPlayer[i] = null;
							}
						}
						_isRunning = false;
					}
				}
			} catch (InterruptedException e) {
			}
		}
	}

	public void run() {

		while (_runInitializer.get()) {

			try {
				synchronized (_runInitializer) {

					// Each wake-up from doJob initializes at most the one chunk named by
					// _initIndex.
					_runInitializer.wait();

					if (!_runInitializer.get())
						break;

					int index = _initIndex;
					if (index != -1 && index < _audioData.length && _audioData[index].isInCache()) {
						AudioDataPlayer player = _audioDataPlayer[index];
						if (player != null && !player.isInitialized())
							player.initialize();
					}
				}
			} catch (InterruptedException e) {
			}
		}
	}
}
