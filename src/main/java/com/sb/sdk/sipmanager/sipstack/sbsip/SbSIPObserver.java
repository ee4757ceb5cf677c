package com.sb.sdk.sipmanager.sipstack.sbsip;

import com.sb.sdk.sipmanager.sipstack.OnTransportStateParam;
import com.sb.sdk.sipmanager.sipstack.sbsip_status_code;

/**
 * <h2>SbSIPObserver</h2>
 * <p>Receives the SIP stack's events from {@link SbSIPAccount}, {@link SbSIPCall} and
 * {@link SbSIP}: registration, incoming calls, call and media state, transfer progress, ZRTP, DTMF
 * and transport state. They arrive on the stack's own threads.</p>
 */
public interface SbSIPObserver {

    void onRegStarted(SbSIPAccount account, boolean isRegister);

    void onRegState(SbSIPAccount account, sbsip_status_code code, String reason, int expiration);

    void onIncomingCall(SbSIPCall call);

    void onCallState(SbSIPCall call);

    void onCallMediaState(SbSIPCall call);

    void onCallTransferStatus(SbSIPCall call, sbsip_status_code code);

    void onZrtpShowSAS(SbSIPCall call, String sas, boolean verified);

    void onZrtpUpdateTransport(SbSIPCall call);

    void onDtmfDigit(SbSIPCall call, String digit);

    void onTransportState(OnTransportStateParam param);
}
