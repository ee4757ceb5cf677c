package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's Java binding class of the audio device manager
 * (Endpoint.audDevManager()). The sound devices are a device here: a capture and a playback port
 * that carry no sound, and the echo canceller settings are kept.
 */

/**
 * <h2>AudDevManager</h2>
 * <p>The capture and playback ports (port 0) and the echo canceller settings.</p>
 */
public class AudDevManager {

    private final AudioMedia captureDevMedia = new AudioMedia(0);
    private final AudioMedia playbackDevMedia = new AudioMedia(0);
    private long ecTailMs;
    private long ecOptions;

    AudDevManager() {
    }

    public AudioMedia getCaptureDevMedia() {
        return captureDevMedia;
    }

    public AudioMedia getPlaybackDevMedia() {
        return playbackDevMedia;
    }

    public void setEcOptions(long tailMs, long options) {
        this.ecTailMs = tailMs;
        this.ecOptions = options;
    }

    public long getEcTail() {
        return ecTailMs;
    }

    public long getEcOptions() {
        return ecOptions;
    }
}
