package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's Java binding class AudioMedia (an audio port of the
 * conference bridge). Audio is a device here: the port keeps its levels and the ports it transmits
 * to, and no sound flows.
 */

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * <h2>AudioMedia</h2>
 * <p>An audio port of the (soundless) bridge: transmit links and tx/rx levels.</p>
 */
public class AudioMedia extends Media {

    private final Set<AudioMedia> sinks = new CopyOnWriteArraySet<>();
    private float txLevel = 1.0f;
    private float rxLevel = 1.0f;

    private static int nextPortId = 1000;

    /**
     * A new port of the bridge (for example a stream of another protocol's call).
     */
    public AudioMedia() {
        super(nextPortId());
    }

    AudioMedia(int portId) {
        super(portId);
    }

    static synchronized int nextPortId() {
        return nextPortId++;
    }

    /**
     * The audio port of the given media, or null when it is not audio.
     */
    public static AudioMedia typecastFromMedia(Media media) {
        return media instanceof AudioMedia ? (AudioMedia) media : null;
    }

    public void startTransmit(AudioMedia sink) {
        if (sink != null) {
            sinks.add(sink);
        }
    }

    public void stopTransmit(AudioMedia sink) {
        sinks.remove(sink);
    }

    public void adjustTxLevel(float level) {
        txLevel = level;
    }

    public void adjustRxLevel(float level) {
        rxLevel = level;
    }

    public float getTxLevel() {
        return txLevel;
    }

    public float getRxLevel() {
        return rxLevel;
    }
}
