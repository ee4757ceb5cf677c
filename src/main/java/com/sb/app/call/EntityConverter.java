/*
 * Copies an SDK SIPCallInfo into a new CallModel for the call screens. For SIP calls the call id
 * is the SIP call's id; for IAX calls it is the IAX call's Lno as a char; for other protocols it
 * is not set. All other fields are copied one to one. Missing nested objects surface as the
 * declared NullPointerException.
 */
package com.sb.app.call;

import com.sb.sdk.sipmanager.SIPCallInfo;
import com.sb.sdk.sipmanager.VoipProtocol;

public class EntityConverter {

  public static CallModel convertSIPCallInfoToCallModel(SIPCallInfo callInfo) throws NullPointerException {
    CallModel callModel = new CallModel();

    // SIP call info fields
    callModel.setProtocol(callInfo.getProtocol());

    if (callInfo.getProtocol() == VoipProtocol.SIP) {
      callModel.setCallId(callInfo.getCall().getId());
    } else if (callInfo.getProtocol() == VoipProtocol.IAX) {
      callModel.setCallId(callInfo.getIaxCall().getLno().charValue());
    }

    callModel.setAccountId(callInfo.getAccount().getAccountId());

    callModel.setExtension(callInfo.getExtension());
    callModel.setContactId(callInfo.getContactId());
    callModel.setCodec(callInfo.getCodec());
    callModel.setState(callInfo.getState());
    callModel.setType(callInfo.getType());

    callModel.setCallDuration(callInfo.getCallDuration());
    callModel.setCallTime(callInfo.getCallStartTimestamp());

    callModel.setSecuredVoice(callInfo.isSecureVoice());


    // Call model fields
    callModel.setIsActiveCall(callInfo.isActive());
    return callModel;
  }

}
