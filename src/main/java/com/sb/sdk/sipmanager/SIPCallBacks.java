/*
 * Listener through which an implementer receives call lifecycle, media, transfer, registration,
 * duration, secure-media and IAX events. Most methods receive a SIPCallInfo; the registration,
 * refresh and removal events carry only an account id and, where present, a message.
 */
package com.sb.sdk.sipmanager;

public interface SIPCallBacks {

	void OnIncomingCall(SIPCallInfo callInfo);

	void OnCallState(SIPCallInfo callInfo);

	void OnCallMediaState(SIPCallInfo callInfo);

	void OnCallTransferStatus(SIPCallInfo callInfo);

	void OnRegChange(int accountID, SIPRegistrationStatus regState, String errMsg);

	void OnInCallDurationUpdate(SIPCallInfo callInfo);
	
	void onUpdateCallSecureMediaState(SIPCallInfo callInfo);

	void onZRTPShowSAS(SIPCallInfo callInfo);
	
	/**
	 * The SAS text is passed as its own argument alongside the call info.
	 */
	void onZRTPShowSASDialog(SIPCallInfo callInfo, String SAS);

	void onSecuredCallDone(int callID);

	void OnCallUpdate(SIPCallInfo callInfo, SIPCallUpdate callUpdate);

	void OnCallRefresh(int accountID, String errMsg);

	void onUpdateIaxCall(SIPCallInfo callInfo, int affect_action);

	void onRemoveIaxAccount(int accountId);

}
