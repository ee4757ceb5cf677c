package com.sb.sdk.sipmanager.iaxstack.protocol;

/**
 * <h2>Iax2EventListener</h2>
 * <p>Events of the IAX2 stack. They arrive on the binder's listener thread or on the stack's
 * timer thread, or on the caller's thread for events caused by a local action.</p>
 */
public interface Iax2EventListener {

    /** An incoming call arrived, or an outgoing call was accepted by the far end. */
    void newCall(Call call);

    void registered(int userAccId, Friend f, boolean register);

    void hungUp(Call call);

    void ringing(Call call);

    void answered(Call call);

    void hold(Call call);

    void unHold(Call call);

    void transfer(Call call, TransferState transferState);

    void setHostReachable(Friend f, boolean reachable, int rtt);

    void mute(Call call);

    void unMute(Call call);
}
