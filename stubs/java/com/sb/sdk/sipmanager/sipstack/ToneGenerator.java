package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's Java binding class ToneGenerator (an audio port playing
 * DTMF tones in band). Audio is a device here: the digits are kept, no sound is made.
 */

import java.util.ArrayList;
import java.util.List;

/**
 * <h2>ToneGenerator</h2>
 * <p>A soundless tone port: it keeps the digits it was asked to play.</p>
 */
public class ToneGenerator extends AudioMedia {

    private final List<ToneDigit> played = new ArrayList<>();
    private long clockRate;
    private long channelCount;

    public ToneGenerator() {
        super();
    }

    public void createToneGenerator(long clockRate, long channelCount) {
        this.clockRate = clockRate;
        this.channelCount = channelCount;
    }

    /**
     * No sound is played, so the generator is never busy.
     */
    public boolean isBusy() {
        return false;
    }

    public void stop() {
    }

    public synchronized void playDigits(ToneDigitVector digits, boolean loop) {
        played.addAll(digits);
    }

    /**
     * The digits played so far, in order.
     */
    public synchronized String getPlayedDigits() {
        StringBuilder sb = new StringBuilder();
        for (ToneDigit digit : played) {
            sb.append(digit.getDigit());
        }
        return sb.toString();
    }

    public void delete() {
    }
}
