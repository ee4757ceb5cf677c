/*
 * Bridges the telecom side of the app and the SIP account layer through local broadcasts. One
 * receiver takes telecom-side requests, keyed by call type and action, and turns them into SIP
 * account calls such as hangup, answer, hold, make call, swap, split and merge. The other takes
 * SIP service events and re-sends them to the telecom side as action codes on one SIP-to-telecom
 * broadcast. Two pieces of state link the sides: a map from dialled extension to telecom-side call
 * id, filled when an outgoing call is placed and drained when the service reports its SIP id, and
 * a merge flag that ties a merge request to the media-state event that follows it.
 */
package com.sb.app.telecom;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.telecom.TelecomManager;
import android.widget.Toast;

import com.sb.app.application.AppCoreInstances;
import com.sb.app.call.CallModel;
import com.sb.sdk.SdkCore;

import java.util.HashMap;
import java.util.Map;

class TelSipManager
{
	private static final String TAG = "TelSipManager";
	/**
	 * Shared by both receivers: each register method sets it and each unregister method clears it,
	 * so it holds the outcome of the latest such call.
	 */
	static public boolean isRegistered;

	/**
	 * Set by a conference merge request; the next media-state event from the service consumes it
	 * and, if that event shows the inactive call now active, completes the merge instead of
	 * forwarding the media change.
	 */
	private static boolean isToMerge;
	/**
	 * Handles telecom-to-SIP requests. The outer switch picks single-call or conference handling
	 * from the call-type extra; a missing or unknown type (-1) does nothing.
	 */
	private static BroadcastReceiver callScreenEventsReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			switch(intent.getIntExtra(TelcomMessages.TAG_TEL_TO_SIP_CALL_TYPE,-1))
			{
				case TelcomMessages.TEL_TO_SIP_SINGLE_CALL:
					// Telecom-side call id; when it is missing (-1) the whole single-call branch
					// is skipped, outgoing calls included.
					int callId = intent.getIntExtra(TelcomMessages.TAG_TEL_TO_SIP_CALL_ID,-1);
					if(callId != -1)
					{
						switch(intent.getIntExtra(TelcomMessages.TAG_TEL_TO_SIP_ACTION,-1))
						{
							case TelcomMessages.TEL_TO_SIP_REJECT:
								AppCoreInstances.getSIPAccountManager().hangupCall(callId);
								break;
							case TelcomMessages.TEL_TO_SIP_DISCONNECT:
								AppCoreInstances.getSIPAccountManager().hangupCall(callId);
								break;
							case TelcomMessages.TEL_TO_SIP_ANSWER:
								// Without microphone permission the call is not answered here;
								// only the permission prompt is raised, with request code 1.
								if(ContextCompat.checkSelfPermission(NativeDialerManager.getGenericContext(),
										Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
								{
									AppCoreInstances.getSIPAccountManager().answerCall(callId);
								}
								else
								{
									ActivityCompat.requestPermissions(NativeDialerManager.getMainActivityInstance(),new String[]{Manifest.permission.RECORD_AUDIO},1);
								}
								break;
							case TelcomMessages.TEL_TO_SIP_HOLD:
								// Hold is sent only for a call the SIP layer still knows; unhold
								// below runs without that check.
								if(AppCoreInstances.getSIPAccountManager().isCallExist(callId))
									AppCoreInstances.getSIPAccountManager().holdCall(callId);
								break;
							case TelcomMessages.TEL_TO_SIP_UNHOLD:
								AppCoreInstances.getSIPAccountManager().unHoldCall(callId);
								break;
							case TelcomMessages.TEL_TO_SIP_MAKE_OUT_GOING_CALL:

								if(ContextCompat.checkSelfPermission(NativeDialerManager.getGenericContext(),
										Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
								{
									// At most two SIP calls at once. A third outgoing request shows
									// a toast and the telecom side is told to end its call.
									if(AppCoreInstances.getSIPAccountManager().getTotalCalls()<2)
									{
										// The dialled number arrives as a Uri under the telecom
										// outgoing-call extras key; its scheme-specific part is
										// the extension, e.g. tel:1001 gives 1001.
										Uri uri = intent.getParcelableExtra(TelecomManager.EXTRA_OUTGOING_CALL_EXTRAS);
										String extension = uri.getSchemeSpecificPart();
										AppCoreInstances.getSIPAccountManager().makeCall(extension);

										// Records which telecom-side id placed this extension, so
										// the later UPDATE_CALLID event can name that id next to
										// the SIP id. A second call to the same extension before
										// that event overwrites the earlier entry.
										TelSipManager.putCallIdOnMap(extension,callId);
									}
									else
									{
										Toast.makeText(NativeDialerManager.getGenericContext(), "Max Call Limit Reached", Toast.LENGTH_SHORT).show();
										// The telecom side gets an error end for its own id, so it
										// can end the call it had already created.
										TelSipManager.sendCallErrorBroadcastToTel(callId,TelcomMessages.SIP_TO_TEL_END_CALL_FOR_ERROR,"Max Call Limit Reached","You can not make more than two calls at once.");
									}
								}
								else
								{
									ActivityCompat.requestPermissions(NativeDialerManager.getMainActivityInstance(),new String[]{Manifest.permission.RECORD_AUDIO},1);
									// Unlike answering, a missing permission ends the outgoing
									// attempt at once with an error broadcast while the prompt is
									// shown.
									TelSipManager.sendCallErrorBroadcastToTel(callId,TelcomMessages.SIP_TO_TEL_END_CALL_FOR_ERROR,"Permission Issue","You have to allow mic permission to make call.");
								}

								break;
							case TelcomMessages.TEL_TO_SIP_SWITCH:
								AppCoreInstances.getSIPAccountManager().swapCalls();
								break;
							case TelcomMessages.TEL_TO_SIP_TOGGLE_MUTE:
								// Mute and speaker share one boolean extra key; the action code
								// decides which it means, and a missing value reads as false.
								boolean muteState = intent.getBooleanExtra(TelcomMessages.TAG_TEL_TO_SIP_SPEAKER_MUTE_STATE,false);
								AppCoreInstances.getSIPAccountManager().muteCall(muteState);
								break;
							case TelcomMessages.TEL_TO_SIP_TOGGLE_SPEAKER:
								boolean speakerState = intent.getBooleanExtra(TelcomMessages.TAG_TEL_TO_SIP_SPEAKER_MUTE_STATE,false);
								// Speaker state is applied to both the account layer and the SDK
								// sound manager, and only while the call exists.
								if(AppCoreInstances.getSIPAccountManager().isCallExist(callId))
								{
									AppCoreInstances.getSIPAccountManager().setSpeakerStatus(speakerState);
									AppCoreInstances.getSbSIPSDKCore();
									SdkCore.getSoundManager().setPhoneSpeakerState(speakerState);
								}
								break;
							case TelcomMessages.TEL_TO_SIP_SEND_DTMF:
								// 'X' is the default when no digit was sent and sends nothing; any
								// other char goes out as a one-character out-of-band DTMF string
								// for this call.
								char dtmfVal = intent.getCharExtra(TelcomMessages.TAG_TEL_TO_SIP_DTMF_CHAR,'X');
								if(dtmfVal !='X')
								{
									AppCoreInstances.getSIPAccountManager().sendOutBandDTMF(String.valueOf(dtmfVal),callId);
								}
								break;
						}
					}

					break;
				// Conference requests act on the active and inactive call pair held by the account
				// layer, not on an id from the intent, except for split.
				case TelcomMessages.TEL_TO_SIP_CONFERENCE_CALL:
					CallModel inActiveCallModel;
					CallModel activeCallModel;
					switch(intent.getIntExtra(TelcomMessages.TAG_TEL_TO_SIP_ACTION,-1))
					{
						case TelcomMessages.TEL_TO_SIP_HOLD:
							// Hold and unhold both treat the two legs in order, active first, then
							// inactive.
							activeCallModel =AppCoreInstances.getSIPAccountManager().getActiveCallModel();
							AppCoreInstances.getSIPAccountManager().holdCall(activeCallModel.getCallId());

							inActiveCallModel =AppCoreInstances.getSIPAccountManager().getInActiveCallModel();
							AppCoreInstances.getSIPAccountManager().holdCall(inActiveCallModel.getCallId());
							break;
						case TelcomMessages.TEL_TO_SIP_UNHOLD:
							activeCallModel =AppCoreInstances.getSIPAccountManager().getActiveCallModel();
							AppCoreInstances.getSIPAccountManager().unHoldCall(activeCallModel.getCallId());

							inActiveCallModel =AppCoreInstances.getSIPAccountManager().getInActiveCallModel();
							AppCoreInstances.getSIPAccountManager().unHoldCall(inActiveCallModel.getCallId());
							break;
						case TelcomMessages.TEL_TO_SIP_SPLIT:
							int splitCallId = intent.getIntExtra(TelcomMessages.TAG_TEL_TO_SIP_CALL_ID,-1);
							if(splitCallId != -1)
							{
								activeCallModel =AppCoreInstances.getSIPAccountManager().getActiveCallModel();
								// If the requested id is the active call only splitCalls runs; for
								// the other leg swapCalls follows the split.
								if(splitCallId==activeCallModel.getCallId())
								{
									AppCoreInstances.getSIPAccountManager().splitCalls();
								}
								else
								{
									AppCoreInstances.getSIPAccountManager().splitCalls();
									AppCoreInstances.getSIPAccountManager().swapCalls();
								}
							}
							break;
						case TelcomMessages.TEL_TO_SIP_MERGE:
							//first unhold the inactive call
							isToMerge = true;
							inActiveCallModel =AppCoreInstances.getSIPAccountManager().getInActiveCallModel();
							AppCoreInstances.getSIPAccountManager().unHoldCall(inActiveCallModel.getCallId());
							break;
					}
					break;
			}
		}
	};

	/**
	 * Listens on the local telecom-to-SIP action; it must be registered before telecom-side
	 * requests can reach the receiver above.
	 */
	public static void registerCallScreenReceiver()
	{
		LocalBroadcastManager.getInstance(NativeDialerManager.getGenericContext())
				.registerReceiver(callScreenEventsReceiver,
				new IntentFilter("com.brotecs.android.sip.info.BROADCAST_TEL_TO_SIP"));
		isRegistered = true;
	}

	public static void unregisterCallScreenReceiver()
	{
		LocalBroadcastManager.getInstance(NativeDialerManager.getGenericContext()).unregisterReceiver(callScreenEventsReceiver);
		isRegistered = false;
	}

	/**
	 * Extension to telecom-side call id for outgoing calls still waiting for their SIP id; keyed
	 * by dialled extension, so one entry per extension.
	 */
	private static Map<String,Integer> extensionUserDefinedSipCallIdMap = new HashMap<>();

	private static void putCallIdOnMap(String extension,int callId)
	{
		extensionUserDefinedSipCallIdMap.put(extension,callId);
	}
	/**
	 * Returns the stored id and removes it, so each mapping is used at most once. An unknown
	 * extension unboxes null, which throws, and the catch returns
	 * SipTelConnectionService.DUMMY_CALL_ID, the placeholder id of an outgoing call.
	 */
	private static int pullCallIdFromMap(String extension)
	{
		try
		{
			int returnVal = extensionUserDefinedSipCallIdMap.get(extension);
			extensionUserDefinedSipCallIdMap.remove(extension);
			return returnVal;
		}
		catch(Exception e)
		{
			return SipTelConnectionService.DUMMY_CALL_ID;
		}

	}


	/**
	 * Handles SIP service events keyed by a string type extra, each with a CallModel parcel; a
	 * missing type extra makes the String switch throw NullPointerException.
	 */
	private static BroadcastReceiver serviceToTelSipManagerEventsReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getStringExtra(TelcomMessages.TAG_SERVICE_TO_TELSIP_TYPE);
			switch(action)
			{
				case TelcomMessages.TAG_SERVICE_TO_TELSIP_CALL_INCOMING:
					CallModel incomingCallModel =intent.getParcelableExtra(TelcomMessages.TAG_SERVICE_TO_TELSIP_CALL_MODEL);
					// Incoming calls go to the telecom manager with the SIP extension and id, so
					// the telecom side uses the SIP id from the start and needs no map entry.
					TelManager.createIncomingCall(NativeDialerManager.getGenericContext(),
							incomingCallModel.getExtension(),incomingCallModel.getCallId());
					break;
				case TelcomMessages.TAG_SERVICE_TO_TELSIP_FIRESCREEN:
					CallModel outgoingCallModel =intent.getParcelableExtra(TelcomMessages.TAG_SERVICE_TO_TELSIP_CALL_MODEL);
					sendBroadcastToTel(outgoingCallModel.getCallId(),TelcomMessages.SIP_TO_TEL_FIRE_CALL_SCREEN);
					break;
				case TelcomMessages.TAG_SERVICE_TO_TELSIP_IN_CALL:
					CallModel inCallModel =intent.getParcelableExtra(TelcomMessages.TAG_SERVICE_TO_TELSIP_CALL_MODEL);
					sendBroadcastToTel(inCallModel.getCallId(),TelcomMessages.SIP_TO_TEL_CONFIRMED);
					break;
				case TelcomMessages.TAG_SERVICE_TO_TELSIP_DISCONNECTED:
					CallModel disconnectCallModel =intent.getParcelableExtra(TelcomMessages.TAG_SERVICE_TO_TELSIP_CALL_MODEL);
					sendBroadcastToTel(disconnectCallModel.getCallId(),TelcomMessages.SIP_TO_TEL_END_CALL);
					break;
				case TelcomMessages.TAG_SERVICE_TO_TELSIP_UPDATE_CALLID:
					CallModel updateCallIdCallModel =intent.getParcelableExtra(TelcomMessages.TAG_SERVICE_TO_TELSIP_CALL_MODEL);
					// First id is the telecom-side id found by extension, or the placeholder when
					// none was stored; the third is the newly assigned SIP id. E.g. extension 1001
					// stored with id 7 and SIP id 0 sends 7 with new id 0 and drops the entry.
					sendBroadcastToTel(pullCallIdFromMap(updateCallIdCallModel.getExtension()),
							TelcomMessages.SIP_TO_TEL_UPDATE_CALL_ID,
							updateCallIdCallModel.getCallId());
					break;
				case TelcomMessages.TAG_SERVICE_TO_TELSIP_MEDIASTATE:
					CallModel tempActiveCallModel =intent.getParcelableExtra(TelcomMessages.TAG_SERVICE_TO_TELSIP_CALL_MODEL);
					// media state: 2 = on hold, 1 = active
					int activeCallMediaState = tempActiveCallModel.isHoldStatus()?2:1;

					// A pending merge consumes the flag on the next media event whatever it shows;
					// if that event is not the inactive call turning active, no merge happens and
					// the event is not forwarded either.
					if(isToMerge)
					{
						isToMerge = false;
						if(activeCallMediaState==1 && tempActiveCallModel.getCallId() == AppCoreInstances.getSIPAccountManager().getInActiveCallModel().getCallId())
						{
							isToMerge = false;
							AppCoreInstances.getSIPAccountManager().mergeCalls();
						}
					}
					else
					{
						// Outside a merge the state goes to the telecom side as
						// SIP_TO_TEL_MEDIA_CHANGED with 1 or 2.
						sendMediaStatusToTel(tempActiveCallModel.getCallId(),activeCallMediaState);
					}
					break;
				case TelcomMessages.TAG_SERVICE_TO_TELSIP_ACTIVE_CALL_STATE_UPDATE:
					CallModel conferenceCallModel =intent.getParcelableExtra(TelcomMessages.TAG_SERVICE_TO_TELSIP_CALL_MODEL);
					// Same 2 hold, 1 active encoding, but sent as an active-call state update
					// instead of a media change.
					int mediaState = conferenceCallModel.isHoldStatus()?2:1;
					sendActiveCallStateToTel(conferenceCallModel.getCallId(),mediaState);
					break;
			}
		}
	};

	public static void registerServiceMessageReceiver()
	{
		LocalBroadcastManager.getInstance(NativeDialerManager.getGenericContext())
				.registerReceiver(serviceToTelSipManagerEventsReceiver,
				new IntentFilter("com.brotecs.android.sip.info.BROADCAST_SERVICE_TO_TELSIPMANAGER"));
		isRegistered = true;
	}

	public static void unregisterServiceMessageReceiver()
	{
		LocalBroadcastManager.getInstance(NativeDialerManager.getGenericContext()).unregisterReceiver(serviceToTelSipManagerEventsReceiver);
		isRegistered = false;
	}


	/**
	 * Error variant: besides the id and action type it carries a title and a message for the
	 * telecom side.
	 */
	public static void sendCallErrorBroadcastToTel(int callId,int actionType,String errorTitle,String errorMessage)
	{
		Intent intent = new Intent("com.brotecs.android.sip.info.BROADCAST_SIP_TO_TEL");
		intent.putExtra(TelcomMessages.TAG_SIP_TO_TEL_CALL_ID,callId);
		intent.putExtra(TelcomMessages.TAG_SIP_TO_TEL_ACTION_TYPE,actionType);
		intent.putExtra(TelcomMessages.TAG_SIP_TO_TEL_CALL_ERROR_TITLE,errorTitle);
		intent.putExtra(TelcomMessages.TAG_SIP_TO_TEL_CALL_ERROR_MESSAGE,errorMessage);
		LocalBroadcastManager.getInstance(NativeDialerManager.getGenericContext()).sendBroadcast(intent);
	}

	private static void sendBroadcastToTel(int callIdTobeUpdated,int actionType)
	{
		Intent intent = new Intent("com.brotecs.android.sip.info.BROADCAST_SIP_TO_TEL");
		intent.putExtra(TelcomMessages.TAG_SIP_TO_TEL_CALL_ID,callIdTobeUpdated);
		intent.putExtra(TelcomMessages.TAG_SIP_TO_TEL_ACTION_TYPE,actionType);
		LocalBroadcastManager.getInstance(NativeDialerManager.getGenericContext()).sendBroadcast(intent);
	}

	/**
	 * Used for UPDATE_CALL_ID: the first id names the telecom-side call and the extra holds its
	 * new SIP id.
	 */
	private static void sendBroadcastToTel(int callIdTobeUpdated,int actionType,int newCallId)
	{
		Intent intent = new Intent("com.brotecs.android.sip.info.BROADCAST_SIP_TO_TEL");
		intent.putExtra(TelcomMessages.TAG_SIP_TO_TEL_CALL_ID,callIdTobeUpdated);
		intent.putExtra(TelcomMessages.TAG_SIP_TO_TEL_ACTION_TYPE,actionType);
		intent.putExtra(TelcomMessages.TAG_SIP_TO_TEL_NEW_CALL_ID,newCallId);
		LocalBroadcastManager.getInstance(NativeDialerManager.getGenericContext()).sendBroadcast(intent);
	}

	/**
	 * Media state follows the 1 active, 2 hold encoding set in the service receiver.
	 */
	private static void sendMediaStatusToTel(int callIdTobeUpdated,int mediaStatus)
	{
		Intent intent = new Intent("com.brotecs.android.sip.info.BROADCAST_SIP_TO_TEL");
		intent.putExtra(TelcomMessages.TAG_SIP_TO_TEL_CALL_ID,callIdTobeUpdated);
		intent.putExtra(TelcomMessages.TAG_SIP_TO_TEL_ACTION_TYPE,TelcomMessages.SIP_TO_TEL_MEDIA_CHANGED);
		intent.putExtra(TelcomMessages.TAG_SIP_TO_TEL_MEDIA_STATE,mediaStatus);
		LocalBroadcastManager.getInstance(NativeDialerManager.getGenericContext()).sendBroadcast(intent);
	}

	private static void sendActiveCallStateToTel(int callIdTobeUpdated,int activeConferenceCallStatus)
	{
		Intent intent = new Intent("com.brotecs.android.sip.info.BROADCAST_SIP_TO_TEL");
		intent.putExtra(TelcomMessages.TAG_SIP_TO_TEL_CALL_ID,callIdTobeUpdated);
		intent.putExtra(TelcomMessages.TAG_SIP_TO_TEL_ACTION_TYPE,TelcomMessages.SIP_TO_TEL_ACTIVE_CALL_STATE_UPDATE);
		intent.putExtra(TelcomMessages.TAG_SIP_TO_TEL_MEDIA_STATE,activeConferenceCallStatus);
		LocalBroadcastManager.getInstance(NativeDialerManager.getGenericContext()).sendBroadcast(intent);
	}
}
