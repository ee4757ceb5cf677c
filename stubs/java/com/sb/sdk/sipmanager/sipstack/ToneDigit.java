package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's Java binding class ToneDigit (one DTMF digit to play: digit, on and off time, volume).
 * A plain value holder: the replacement (Endpoint, Account, Call) reads what it needs from it.
 */

/**
 * <h2>ToneDigit</h2>
 * <p>One DTMF digit to play: digit, on and off time, volume.</p>
 */
public class ToneDigit {
    private char digit;
    private short on_msec;
    private short off_msec;
    private short volume;

    public ToneDigit() {
    }

    public char getDigit() {
        return digit;
    }

    public void setDigit(char digit) {
        this.digit = digit;
    }

    public short getOn_msec() {
        return on_msec;
    }

    public void setOn_msec(short on_msec) {
        this.on_msec = on_msec;
    }

    public short getOff_msec() {
        return off_msec;
    }

    public void setOff_msec(short off_msec) {
        this.off_msec = off_msec;
    }

    public short getVolume() {
        return volume;
    }

    public void setVolume(short volume) {
        this.volume = volume;
    }
}
