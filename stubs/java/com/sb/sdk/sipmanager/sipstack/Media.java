package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's Java binding class Media (a media port of a call or a
 * device). Media is a device here: a port only has an id.
 */

/**
 * <h2>Media</h2>
 * <p>A media port, known by its conference port id.</p>
 */
public class Media {

    private final int portId;

    Media(int portId) {
        this.portId = portId;
    }

    public int getPortId() {
        return portId;
    }
}
