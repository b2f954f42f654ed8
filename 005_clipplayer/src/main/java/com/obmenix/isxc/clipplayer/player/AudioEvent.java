/*
 * Reports one of three outcomes from an audio player: an error with a message key and optional
 * cause, a progress value, or completion. The constructor used decides the type, and only the
 * fields that belong to that type are set; the others keep their defaults.
 */
package com.obmenix.isxc.clipplayer.player;

import java.util.EventObject;

public class AudioEvent extends EventObject {

    public static final int ERROR = 0;
    public static final int PROGRESS = 1;
    public static final int COMPLETE = 2;

    private int _type;
    private int _progress;
    private String _error;
    private Throwable _exception;

    public AudioEvent(Object src) {

        super(src);
        _type = COMPLETE;
    }

    public AudioEvent(Object src, int progress) {

        super(src);
        _type = PROGRESS;
        _progress = progress;
    }

    public AudioEvent(Object src, String key) {

        this(src, key, null);
    }

    public AudioEvent(Object src, String key, Throwable exception) {

        super(src);
        _type = ERROR;
        _error = key;
        _exception = exception;
    }

    public int getType() {

        return _type;
    }

    public int getProgress() {

        return _progress;
    }

    public String getErrorKey() {

        return _error;
    }

    public Throwable getException() {

        return _exception;
    }
}
