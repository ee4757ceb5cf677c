/*
 * Extra keys and action codes shared by the local broadcasts between the telecom side, the SIP
 * bridge and the SIP service. Integer codes are unique only within their own group: call types and
 * telecom-to-SIP actions both start at 1, so a receiver must read the call-type extra before the
 * action.
 */
package com.sb.app.telecom;

class TelcomMessages
{

	public static final String TAG_CALL_INITIATION_TYPE = "call_initiation_type";
	/**
	 * Only value defined for TAG_CALL_INITIATION_TYPE.
	 */
	public static final int CALL_INITIATION_TYPE_NATIVE = 100;

	//Telecom Broadcast to SIP SDK
	public static final String TAG_TEL_TO_SIP_CALL_TYPE = "tel_to_sip_call_type";
	public static final String TAG_TEL_TO_SIP_CALL_ID = "tel_to_sip_call_id";
	public static final String TAG_TEL_TO_SIP_ACTION = "tel_to_sip_action";

	/**
	 * Call types read from TAG_TEL_TO_SIP_CALL_TYPE; the bridge ignores any other value.
	 */
	public static final int TEL_TO_SIP_SINGLE_CALL = 1;
	public static final int TEL_TO_SIP_CONFERENCE_CALL = 2;
	/**
	 * Actions read from TAG_TEL_TO_SIP_ACTION; the bridge handles REJECT and DISCONNECT alike,
	 * both hanging up the call.
	 */
	public static final int TEL_TO_SIP_REJECT = 1;
	public static final int TEL_TO_SIP_DISCONNECT = 2;
	public static final int TEL_TO_SIP_ANSWER = 3;
	public static final int TEL_TO_SIP_ABORT = 4;
	public static final int TEL_TO_SIP_HOLD = 5;
	public static final int TEL_TO_SIP_UNHOLD = 6;
	public static final int TEL_TO_SIP_MAKE_OUT_GOING_CALL = 7;
	public static final int TEL_TO_SIP_MERGE = 8;
	public static final int TEL_TO_SIP_SPLIT = 9;
	public static final int TEL_TO_SIP_SEND_DTMF = 10;
	public static final int TEL_TO_SIP_SWITCH = 11;
	public static final int TEL_TO_SIP_TOGGLE_MUTE = 12;
	public static final int TEL_TO_SIP_TOGGLE_SPEAKER = 13;



	//SIP SDK Broadcast to Telecom
	public static final String TAG_SIP_TO_TEL_ACTION_TYPE = "sip_to_tel_action";
	public static final String TAG_SIP_TO_TEL_CALL_ID = "sip_to_tel_call_id";
	public static final String TAG_SIP_TO_TEL_NEW_CALL_ID = "sip_to_tel_new_call_id";
	/**
	 * Action codes sent in TAG_SIP_TO_TEL_ACTION_TYPE; END_CALL_FOR_ERROR travels with the error
	 * title and message keys, UPDATE_CALL_ID with TAG_SIP_TO_TEL_NEW_CALL_ID.
	 */
	public static final int SIP_TO_TEL_END_CALL = 1;
	public static final int SIP_TO_TEL_UPDATE_CALL_ID = 2;
	public static final int SIP_TO_TEL_CONFIRMED = 3;
	public static final int SIP_TO_TEL_MEDIA_CHANGED = 4;
	public static final int SIP_TO_TEL_REMOTE_RINGING = 5;
	public static final int SIP_TO_TEL_END_CALL_FOR_ERROR = 6;
	public static final int SIP_TO_TEL_CALL_SWITCHED = 7;
	public static final int SIP_TO_TEL_CALL_MOVED_TO_SKYLAR_APP = 8;
	public static final int SIP_TO_TEL_ACTIVE_CALL_STATE_UPDATE = 9;
	public static final int SIP_TO_TEL_FIRE_CALL_SCREEN = 10;

	public static final String TAG_SIP_TO_TEL_SIP_ADDRESS = "sip_to_tel_sip_address";
	/**
	 * Holds 1 for active or 2 for hold, for both MEDIA_CHANGED and ACTIVE_CALL_STATE_UPDATE.
	 */
	public static final String TAG_SIP_TO_TEL_MEDIA_STATE = "sip_to_tel_media_state";
	public static final String TAG_SIP_TO_TEL_CALL_ERROR_TITLE = "sip_to_tel_call_error_title";
	public static final String TAG_SIP_TO_TEL_CALL_ERROR_MESSAGE = "sip_to_tel_call_error_message";


	//SIP SDK Broadcast to TelecomSipManager
	public static final String TAG_SERVICE_TO_TELSIP_TYPE = "service_to_telsip_type";

	/**
	 * Values of TAG_SERVICE_TO_TELSIP_TYPE; each event also carries a CallModel under
	 * TAG_SERVICE_TO_TELSIP_CALL_MODEL.
	 */
	public static final String TAG_SERVICE_TO_TELSIP_CALL_INCOMING = "service_to_telsip_call_incoming";
	public static final String TAG_SERVICE_TO_TELSIP_FIRESCREEN = "service_to_telsip_firescreen";
	public static final String TAG_SERVICE_TO_TELSIP_IN_CALL = "service_to_telsip_in_call";
	public static final String TAG_SERVICE_TO_TELSIP_DISCONNECTED = "service_to_telsip_disconnect";
	public static final String TAG_SERVICE_TO_TELSIP_UPDATE_CALLID = "service_to_telsip_update_callid";
	public static final String TAG_SERVICE_TO_TELSIP_MEDIASTATE = "service_to_telsip_mediastate";
	public static final String TAG_SERVICE_TO_TELSIP_ACTIVE_CALL_STATE_UPDATE = "service_to_telsip_active_call_state_update";

	public static final String TAG_TEL_TO_SIP_DTMF_CHAR = "tel_to_sip_dtmf_char";
	/**
	 * One key serves both mute and speaker requests; the action code tells which state it holds.
	 */
	public static final String TAG_TEL_TO_SIP_SPEAKER_MUTE_STATE = "tel_to_sip_speaker_mute_state";

	public static final String TAG_SERVICE_TO_TELSIP_CALL_MODEL = "service_to_telsip_call_model";
}
