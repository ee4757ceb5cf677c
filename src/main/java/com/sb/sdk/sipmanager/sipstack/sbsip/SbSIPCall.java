/*
 * Forwards each call event from the underlying stack's Call callbacks to the observer returned by
 * SbSIP.getSbSIPObserver(), passing this call so the observer can query it. On a state change it
 * notifies the observer first, then reads the current state and deletes the call once it is
 * disconnected. ZRTP and DTMF events are also printed to standard output before they are
 * forwarded.
 */
package com.sb.sdk.sipmanager.sipstack.sbsip;

import com.sb.sdk.sipmanager.sipstack.Call;
import com.sb.sdk.sipmanager.sipstack.OnCallMediaStateParam;
import com.sb.sdk.sipmanager.sipstack.OnCallStateParam;
import com.sb.sdk.sipmanager.sipstack.OnCallTransferStatusParam;
import com.sb.sdk.sipmanager.sipstack.OnDtmfDigitParam;
import com.sb.sdk.sipmanager.sipstack.OnZrtpShowSASParam;
import com.sb.sdk.sipmanager.sipstack.OnZrtpUpdateTransportParam;
import com.sb.sdk.sipmanager.sipstack.sbsip_inv_state;

/**
 * Wrapper class of Call implementation.
 */
public class SbSIPCall extends Call {

    /**
     * Passes the account and call id straight to Call; this subclass keeps no state of its own.
     */
    public SbSIPCall(SbSIPAccount acc, int call_id) {
        super(acc, call_id);
    }

    @Override
    public void onCallState(OnCallStateParam prm) {
        // The observer runs before the disconnect check, so it still gets the call before delete()
        // is reached.
        SbSIP.getSbSIPObserver().onCallState(this);
        try {
            if (getInfo().getState() == sbsip_inv_state.SBSIP_INV_STATE_DISCONNECTED) {
                /* Delete the call */
                this.delete();
            }
        } catch (Exception e) {
            // An exception from getInfo() or delete() is swallowed, so the callback returns
            // normally; the observer has already been notified.
            return;
        }
    }

    @Override
    public void onCallMediaState(OnCallMediaStateParam prm) {
        SbSIP.getSbSIPObserver().onCallMediaState(this);
    }

    @Override
    public void onCallTransferStatus(OnCallTransferStatusParam param) {
        // Only the status code is forwarded; the other fields of param are dropped.
        SbSIP.getSbSIPObserver().onCallTransferStatus(this, param.getStatusCode());
    }

    @Override
    public void onZrtpShowSAS(OnZrtpShowSASParam param) {
        // Only exactly 1 counts as verified, so for example 0 or 2 both give false.
        boolean verified = param.getVerified() == 1;
        System.out.println("OnZrtpShowSAS()- callId: " + param.getCallId() + ", sas: " + param.getSas() + ", verified(" + param.getVerified() + "): " + (verified));
        SbSIP.getSbSIPObserver().onZrtpShowSAS(this, param.getSas(), verified);
    }

    @Override
    public void onZrtpUpdateTransport(OnZrtpUpdateTransportParam param) {
        System.out.println("OnZrtpUpdateTransport(): " + param.getCallId());
        SbSIP.getSbSIPObserver().onZrtpUpdateTransport(this);
    }

    @Override
    public void onDtmfDigit(OnDtmfDigitParam param) {
        System.out.println("onDtmfDigit(): " + param.getDigit());
        SbSIP.getSbSIPObserver().onDtmfDigit(this, param.getDigit());
    }
}
