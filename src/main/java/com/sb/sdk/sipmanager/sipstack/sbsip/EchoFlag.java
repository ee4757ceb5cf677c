package com.sb.sdk.sipmanager.sipstack.sbsip;

/**
 * <h2>EchoFlag</h2>
 * <p>Echo canceller options for {@link SbSIP#setEchoOptions(long, EchoFlag)}; the value is the
 * native option word (0 = the library's default canceller).</p>
 */
public enum EchoFlag {
    ECHO_DEFAULT(0);

    private int value;

    EchoFlag(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
