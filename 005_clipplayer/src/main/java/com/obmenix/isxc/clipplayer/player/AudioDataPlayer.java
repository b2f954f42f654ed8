/*
 * Decodes one Ogg Vorbis audio chunk held in memory and writes it to a Java Sound line as 16-bit
 * signed little-endian PCM. initialize builds the JOgg/JOrbis sync, stream and decoder state from
 * the chunk's bytes, parses the three Vorbis headers and, if no line was supplied, opens one at
 * the stream's rate and channel count. play then pulls pages and packets through that state, skips
 * packets until the requested start time is reached, converts the decoded samples and writes them
 * to the line. stop sets a volatile flag that every decode loop checks, so another thread can end
 * playback. Once play ends it clears the decoder state through cleanUp.
 */
package com.obmenix.isxc.clipplayer.player;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public class AudioDataPlayer {

    /**
     * Bytes read per fetch from the bitstream, and half the size of the PCM conversion buffer (16384).
     */
    private static final int BUFSIZE = 4096 * 2;

    /**
     * Bytes handed to initialize() as its argument; setRawData replaces them when the cache
     * delivers data later.
     */
    private byte[] _rawAudioData;
    private boolean _initialized;
    private final AudioData _audioData;

    /**
     * Either supplied by the caller, so several chunks share one line, or opened by
     * startOutputLine during initialize.
     */
    private SourceDataLine _outputLine;
    /**
     * Interleaved PCM output buffer of BUFSIZE * 2 = 16384 bytes, allocated in initialize.
     */
    private byte[] _convbuffer;
    private InputStream _bitStream;

    /**
     * Volatile because stop() writes it from another thread while play() reads it in each of its
     * loops.
     */
    private volatile boolean _isDone;

    private SyncState _syncState;
    private StreamState _streamState;
    private Page _page;
    private Packet _packet;
    private DspState _dspState;
    private Block _block;
    private Comment _comment;
    private Info _info;

    /**
     * Size of the last read, compared with BUFSIZE to tell a short final read from a full buffer
     * that still held no complete page.
     */
    private int _numRead;
    /**
     * Maximum samples per channel converted in one pass, sized so a pass fills the conversion
     * buffer: for stereo, 8192 / 2 = 4096 samples × 2 bytes × 2 channels = 16384 bytes.
     */
    private int _convsize;

    /**
     * Shared counter: initialize counts parsed headers with it, and play uses it as the channel
     * index.
     */
    private int _i;

    /**
     * Block size of the previous packet, kept between calls so getBlockSize can add it to the
     * current packet's size.
     */
    private int _prevW;

    /**
     * Constructor for a player to extract audio data from the byte array
     * provided in the AudioData
     * 
     * @param audioData the audio data to play
     * @param outputLine a SourceDataLine to output the tracks
     */
    public AudioDataPlayer(AudioData audioData, SourceDataLine outputLine) {

        _audioData = audioData;
        _outputLine = outputLine;

        _isDone = false;

        _numRead = 0;
        _convsize = 0;
        _prevW = 0;

        _bitStream = null;
        _convbuffer = null;

        // Left null when the chunk has no data yet; setRawData can supply it later.
        if (_audioData.getData() != null)
            _rawAudioData = _audioData.getData();
    }

    /**
     * Closes the stream and drops all decoder state. Clearing _bitStream matters because
     * initialize only rebuilds its state while that field is null.
     */
    public void cleanUp() {

        try {
            if (_bitStream != null)
                _bitStream.close();
        } catch (IOException e1) {
        }

        _rawAudioData = null;
        _initialized = false;

        _bitStream = null;
        _syncState = null;
        _streamState = null;
        _page = null;
        _packet = null;
        _dspState = null;
        _block = null;
        _comment = null;
        _info = null;
    }

    public SourceDataLine getOutputLine() {
        return _outputLine;
    }

    public void setRawData(byte[] rawAudioData) {

        _rawAudioData = rawAudioData;
    }

    /**
     * Synchronized like initialize(byte[]), so a caller on another thread waits for an
     * initialization in progress rather than seeing it half done.
     */
    synchronized public boolean isInitialized() {

        return _initialized;
    }

    /**
     * Stores the result so isInitialized() and play() can see it.
     */
    public boolean initialize() {

        _initialized = initialize(_rawAudioData);
        return _initialized;
    }

    synchronized protected boolean initialize(byte[] data) {
        // Setup runs only while no stream exists. Once the stream has been created, later calls
        // return the result of that setup at once.
        if (_bitStream == null) {
            // Twice BUFSIZE, which matches the converted size of one pass worked out for
            // _convsize.
            _convbuffer = new byte[BUFSIZE * 2];
            // The stream is built from the AudioData's own bytes.
            _bitStream = new ByteArrayInputStream(_audioData.getData());

            _syncState = new SyncState();
            _streamState = new StreamState();
            _page = new Page();
            _packet = new Packet();

            _dspState = new DspState();
            _block = new Block(_dspState);

            _comment = new Comment();
            _info = new Info();

            // read bitstream until we get sync
            read(_syncState);

            // pageout returns 1 only once a complete page sits in the sync buffer.
            if (_syncState.pageout(_page) != 1) {
                // have we simply not found the first page?
                if (_numRead < BUFSIZE) {
                    return false;
                }

                notifyListener(new AudioEvent(this, "audio.error.notAnOgg"));
                return false;
            }

            // Get the first page.
            _streamState.init(_page.serialno());
            _streamState.reset();

            // A negative result means the page could not be added to the stream.
            if (_streamState.pagein(_page) < 0) {
                notifyListener(new AudioEvent(this, "audio.error.firstPage"));
                return false;
            }

            // error case. Must not be Vorbis data
            if (_streamState.packetout(_packet) != 1) {
                notifyListener(new AudioEvent(this, "audio.error.badHeader"));
                return false;
            }

            // The first packet must be the Vorbis identification header; a negative result means
            // the data is not Vorbis.
            if (_info.synthesis_headerin(_comment, _packet) < 0) {
                notifyListener(new AudioEvent(this, "audio.error.noVorbis"));
                return false;
            }

            // Read the rest of the headers. They may not fit into the
            // initial buffer, or we might have reached the end of the file.
            //
            // We need to parse the three Vorbis header types before
            // the first packet arrives.
            _i = 0;
            // Collects the remaining two headers (comment and setup), counted by _i. A pageout
            // result of 0 means more input is needed, so the inner loop breaks out to read.
            while (_i < 2) {
                while (_i < 2) {
                    int rc = _syncState.pageout(_page);
                    if (rc == 0) {
                        break;
                    } else if (rc == 1) {
                        _streamState.pagein(_page);
                        while (_i < 2) {
                            rc = _streamState.packetout(_packet);
                            if (rc == 0) {
                                break;
                            } else if (rc == -1) {
                                // A packetout result of -1 means a gap or corruption inside the
                                // headers, which setup cannot recover from.
                                return false;
                            }
                            _info.synthesis_headerin(_comment, _packet);
                            _i++;
                        }
                    }
                }

                // Keeps looping while reading still yields bytes. Once both headers are in, the
                // outer condition ends the loop; if they are still missing at the end of the data,
                // setup fails.
                if (read(_syncState) > 0 || _i >= 2)
                    continue;
                else {
                    return false;
                }
            }

            // OK, got and parsed all three headers. Initialize the Vorbis
            // packet->PCM decoder.
            _convsize = BUFSIZE / _info.channels;

            _dspState.synthesis_init(_info);
            _block.init(_dspState);

            // A supplied line is reused as it is; otherwise one is opened for the stream's format,
            // and failing that, initialization fails.
            if (_outputLine == null) {
                if (!startOutputLine(_info.rate, _info.channels))
                    return false;
            }
        } else {
            // Setup has already run, so its stored result is returned.
            return _initialized;
        }

        return true;
    }

    /**
     * Plays the chunk from the given absolute time, or from its start when time is 0. It
     * initializes first if that has not happened yet, and it returns only after playback ends or
     * stop() is called.
     */
    public void play(long time) {

        if (_bitStream == null && !_initialized && _audioData.getData() != null)
            _initialized = initialize(_audioData.getData());
        if (!_initialized)
            return;

        // The first pass decodes pages already buffered by initialize; later passes read more
        // input before looking for a page.
        int count = 0;

        long totalPackets = 0;

        long threshold = 0;
        // Converts the start time into a sample count. For example, a chunk starting at 10000 ms
        // with time 12500 and rate 8000 gives 2.5 × 8000 = 20000 samples.
        if (time != 0) {
            double offset = (time - _audioData.getTime()) / 1000.0;
            threshold = (long) (offset * _info.rate);
        }

        int eos = 0;
        while (!_isDone) {
            eos = 0;
            if (count != 0) {
                _numRead = read(_syncState);
                if (_syncState.pageout(_page) != 1) {
                    if (_numRead < BUFSIZE) {
                        break;
                    }

                    notifyListener(new AudioEvent(this, "audio.error.notAnOgg"));
                    break;
                }
            }
            count++;

            // ppcmf receives the per-channel float arrays from synthesis_pcmout. iindex receives
            // each channel's start offset within those arrays.
            double[][][] ppcm = new double[1][][];
            float[][][] ppcmf = new float[1][][];
            int[] iindex = new int[_info.channels];

            while (eos == 0 && !_isDone) {
                while (eos == 0) {
                    int rc = _syncState.pageout(_page);
                    if (rc == 0)
                        break;
                    // A result of -1 marks lost sync; the loop moves on and tries the next page.
                    if (rc == -1)
                        continue;

                    _streamState.pagein(_page);
                    while (!_isDone) {
                        rc = _streamState.packetout(_packet);
                        if (rc == 0)
                            break;

                        // Every packet adds to the running sample estimate, including skipped
                        // ones, so the threshold is compared against the position in the stream.
                        totalPackets += getBlockSize(_packet);
                        // Packets before the threshold are counted but not decoded, which makes
                        // playback start near the requested time.
                        if ((time == 0 || totalPackets >= threshold) && !_isDone) {

                            // A result of -1 marks a gap in the packet sequence; that packet is
                            // skipped.
                            if (rc == -1)
                                continue;
                            // synthesis returns 0 on success, and only then is the block handed to
                            // the decoder.
                            if (_block.synthesis(_packet) == 0)
                                _dspState.synthesis_blockin(_block);

                            // **pcm is a multichannel float vector.
                            // In stereo, for
                            // example, pcm[0] is left, and pcm[1] is
                            // right. samples is
                            // the size of each channel. Convert the float
                            // values
                            // (-1.<=range<=1.) to whatever PCM format and
                            // write it out.
                            int samples;
                            while (!_isDone && (samples = _dspState.synthesis_pcmout(ppcmf, iindex)) > 0) {
                                double[][] pcm = ppcm[0];
                                float[][] pcmf = ppcmf[0];

                                boolean clipflag = false;
                                // Caps one pass at _convsize so the interleaved output fits
                                // _convbuffer; the remaining samples are taken on the next pass.
                                int bout = (samples < _convsize ? samples : _convsize);

                                // convert doubles to 16 bit signed ints
                                // (host order) and
                                // interleave
                                for (_i = 0; _i < _info.channels; _i++) {
                                    // Interleaving: channel c starts at byte 2c and advances 2 ×
                                    // channels bytes per sample. In stereo, left samples go to 0,
                                    // 4, 8… and right samples to 2, 6, 10….
                                    int ptr = _i * 2;
                                    int mono = iindex[_i];
                                    for (int j = 0; j < bout; j++) {

                                        // Scales the float range -1..1 to 16-bit values and clamps
                                        // anything beyond it.
                                        int val = (int) (pcmf[_i][mono + j] * 32767.);
                                        if (val > 32767) {
                                            val = 32767;
                                            clipflag = true;
                                        }
                                        if (val < -32768) {
                                            val = -32768;
                                            clipflag = true;
                                        }
                                        if (val < 0)
                                            val |= 0x8000;

                                        // Low byte first, matching the little-endian AudioFormat
                                        // opened in startOutputLine.
                                        _convbuffer[ptr] = (byte) (val);
                                        _convbuffer[ptr + 1] = (byte) (val >>> 8);

                                        ptr += 2 * (_info.channels);
                                    }
                                }

                                if (!_isDone) {
                                    // Writes 2 bytes × channels × bout. synthesis_read then tells
                                    // the decoder how many samples were consumed, so they are not
                                    // returned again.
                                    _outputLine.write(_convbuffer, 0, 2 * _info.channels * bout);
                                    _dspState.synthesis_read(bout);
                                }
                            }
                        }
                    }

                    // A page with its end-of-stream flag set ends decoding of this logical stream.
                    if (_page.eos() != 0)
                        eos = 1;
                }

                if (eos == 0 && !_isDone) {
                    _numRead = read(_syncState);
                    // -1 comes either from an IOException in read or from the exhausted byte
                    // stream; in both cases decoding stops.
                    if (_numRead == -1)
                        break;
                    else if (_numRead == 0)
                        eos = 1;
                }
            }

            // Releases the per-stream decoder state once a logical stream ends or playback is
            // stopped.
            _streamState.clear();
            _block.clear();
            _dspState.clear();
            _info.clear();
        }

        _syncState.clear();

        // Frees the decoder state before the completion event is raised.
        cleanUp();
        notifyListener(new AudioEvent(this));
    }

    /**
     * Takes effect at the next flag check in play(), so at most the buffer already being converted
     * is still written.
     */
    public void stop() {

        _isDone = true;
    }

    private boolean startOutputLine(int rate, int channels) {

        try {
            // 16-bit signed little-endian, matching how play() packs the samples.
            AudioFormat audioFormat = new AudioFormat(rate, 16, channels, true, false);
            DataLine.Info dataLineInfo = new DataLine.Info(SourceDataLine.class, audioFormat, AudioSystem.NOT_SPECIFIED);
            // A line is only requested when the system supports this format; otherwise _outputLine
            // stays null and the method reports failure.
            if (AudioSystem.isLineSupported(dataLineInfo)) {
                try {
                    _outputLine = (SourceDataLine) AudioSystem.getLine(dataLineInfo);
                } catch (IllegalStateException e) {
                }
            }

            if (_outputLine == null)
                return false;

            // The line is opened and started here, so later writes from play() can be heard at
            // once.
            _outputLine.open(audioFormat);
            _outputLine.start();
            return true;
        } catch (LineUnavailableException e) {
            return false;
        }
    }

    private int read(SyncState syncState) {
        try {
            // buffer() reserves BUFSIZE bytes in the sync state and returns the offset to fill;
            // wrote() then commits the bytes that were actually read.
            int offset = syncState.buffer(BUFSIZE);
            // ByteArrayInputStream returns -1 once it is exhausted, so this method also returns -1
            // at the end of the data.
            int num = _bitStream.read(syncState.data, offset, BUFSIZE);
            if (num > 0)
                syncState.wrote(num);
            return num;
        } catch (IOException e) {
            notifyListener(new AudioEvent(this, "audio.error.ioException", e));
            return (-1);
        }
    }

    private void notifyListener(AudioEvent ev) {
    }

    /**
     * Estimates the samples a packet yields as a quarter of the sum of its block size and the
     * previous one's. For example, two 2048-sample blocks give (2048 + 2048) / 4 = 1024.
     */
    private long getBlockSize(Packet op) {

        int t = _info.blocksize(op);
        long ret = ((long) t + _prevW) / 4;
        _prevW = t;
        return ret;
    }
}
