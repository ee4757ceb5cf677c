/*
 * Wraps a native SIP stack. loadLibrary loads the shared library, and sbSIPFireUpEngine creates,
 * configures and starts one static Endpoint with the requested transports. The remaining methods
 * set up accounts, place and control calls, mute audio, send DTMF and tear the stack down. The
 * endpoint, transport ids, port, debug level and observer are static, so every instance acts on
 * the same stack, and account and transport callbacks reach the observer through getSbSIPObserver.
 * The needed order is loadLibrary, then sbSIPFireUpEngine, then account and call methods, then
 * sbSIPDeInitStack. Native failures are printed and turned into false, null or nothing rather than
 * thrown.
 */
package com.sb.sdk.sipmanager.sipstack.sbsip;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.sb.sdk.sipmanager.SIPTransportType;
import com.sb.sdk.sipmanager.sipstack.AccountConfig;
import com.sb.sdk.sipmanager.sipstack.AudioMedia;
import com.sb.sdk.sipmanager.sipstack.AuthCredInfo;
import com.sb.sdk.sipmanager.sipstack.AuthCredInfoVector;
import com.sb.sdk.sipmanager.sipstack.CallMediaInfo;
import com.sb.sdk.sipmanager.sipstack.CallMediaInfoVector;
import com.sb.sdk.sipmanager.sipstack.CallOpParam;
import com.sb.sdk.sipmanager.sipstack.CodecInfo;
import com.sb.sdk.sipmanager.sipstack.CodecInfoVector;
import com.sb.sdk.sipmanager.sipstack.Endpoint;
import com.sb.sdk.sipmanager.sipstack.EpConfig;
import com.sb.sdk.sipmanager.sipstack.LogConfig;
import com.sb.sdk.sipmanager.sipstack.OnTimerParam;
import com.sb.sdk.sipmanager.sipstack.OnTransportStateParam;
import com.sb.sdk.sipmanager.sipstack.SipHeader;
import com.sb.sdk.sipmanager.sipstack.ToneDigit;
import com.sb.sdk.sipmanager.sipstack.ToneDigitVector;
import com.sb.sdk.sipmanager.sipstack.ToneGenerator;
import com.sb.sdk.sipmanager.sipstack.TransportConfig;
import com.sb.sdk.sipmanager.sipstack.sb_log_decoration;
import com.sb.sdk.sipmanager.sipstack.sb_qos_flag;
import com.sb.sdk.sipmanager.sipstack.sb_turn_tp_type;
import com.sb.sdk.sipmanager.sipstack.sbmedia_srtp_use;
import com.sb.sdk.sipmanager.sipstack.sbmedia_type;
import com.sb.sdk.sipmanager.sipstack.sbsip_status_code;
import com.sb.sdk.sipmanager.sipstack.sbsip_transport_type_e;
import com.sb.sdk.sipmanager.sipstack.sbsua_call_media_status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SbSIP {
/**
 * Name handed to System.loadLibrary, which maps it to the platform's shared library file name.
 */
private final static String LIBRARY = "sbsip";

private static final String TAG = SbSIP.class.getSimpleName();

/**
 * Single endpoint shared by every instance; set by sbSIPFireUpEngine and cleared by
 * sbSIPDeInitStack, so most methods here need it non-null.
 */
private static Endpoint ep = null;
private static int mSipPort;
private static List<SIPTransportType> mSipTransportTypeList;
/**
 * Maps each transport type that was created to the id the endpoint returned; rebuilt by
 * addTransports and read by setEnableTransports and removeTransports, which need it built first.
 */
private static Map<SIPTransportType, Integer> sipTransportIds;

private static SbSIPObserver sbSIPObserver;
private SbSIPLogWriter logWriter;

/**
 * Threshold for log(): a message prints only when its level is at most this value; replaced by the
 * debugLevel passed to sbSIPFireUpEngine.
 */
private static int mDebugLevel = 4;

/**
 * Last mute state passed to sbSIPSetMicMute.
 */
private boolean isMute = false;


  /**
   * Loads the native SIP library and reports the result to the given callback.
   * @param loader callback notified whether loading succeeded
   */
  public static void loadLibrary(ISipStackLoader loader) {
    try {
      System.loadLibrary(LIBRARY);
      loader.onSipStackLoaded(true);
    } catch (Exception | UnsatisfiedLinkError e) {
      // UnsatisfiedLinkError is an Error, not an Exception, so it is caught by name; without it a
      // missing library would escape instead of reporting false.
      loader.onSipStackLoaded(false);
    }
  }

public static Endpoint getEndpoint() {
  return ep;
}

public static SbSIPObserver getSbSIPObserver() {
  return sbSIPObserver;
}

/**
 * Steps run in order: libCreate, libInit, transports, libStart. Returns false at the first of the
 * three lib calls that throws, or when no transport could be created, and ep stays set. An existing endpoint is reused, while observer,
 * debug level, port and transport list replace earlier values.
 */
public boolean sbSIPFireUpEngine(
    String aUserAgent,
    int aSipPort,
    int debugLevel,
    List<SIPTransportType> transportTypes, SbSIPObserver observer) {

  // An endpoint left from an earlier start is reused, and libCreate is still called on it.
  if (ep == null) {
    ep = new SipEndpoint();
  }
  // The observer is stored before libCreate so SipEndpoint.onTransportState can reach it as soon
  // as transports exist.
  sbSIPObserver = observer;
  mDebugLevel = debugLevel;
  mSipPort = aSipPort;
  mSipTransportTypeList = transportTypes;
  // Create Endpoint
  try {
    ep.libCreate();

  } catch (Exception e) {
    System.out.println("*** Endpoint Create Error ***");
    e.printStackTrace();
    return false;
  }

  // Configure endpoint
  EpConfig ep_cfg = new EpConfig();
  ep_cfg.getLogConfig().setLevel(debugLevel);
  ep_cfg.getLogConfig().setConsoleLevel(debugLevel);
  logWriter = new SbSIPLogWriter();
  ep_cfg.getLogConfig().setWriter(logWriter);
  // Clears only the CR and newline decoration bits and keeps the others, so each log line reaches
  // logWriter without a trailing line break.
  ep_cfg.getLogConfig()
        .setDecor(ep_cfg.getLogConfig().getDecor() & ~(sb_log_decoration.SB_LOG_HAS_CR.swigValue() |
                                                       sb_log_decoration.SB_LOG_HAS_NEWLINE.swigValue()));

  // Set user agent
  ep_cfg.getUaConfig().setUserAgent(aUserAgent);

  // Init endpoint
  try {
    ep.libInit(ep_cfg);
  } catch (Exception e) {
    System.out.println("*** Endpoint Instantiation Error ***");
    e.printStackTrace();
    return false;
  }

  // Add Transports
  addTransports();
  // addTransports reads mSipPort and mSipTransportTypeList set above and runs after libInit; if
  // the list was empty or every creation failed, the map is empty and start-up stops before
  // libStart.
  if (sipTransportIds.isEmpty()) {
    System.out.println("*** No SIP Transport Created ***");
    return false;
  }

  // Start library
  try {
    ep.libStart();

  } catch (Exception e) {
    System.out.println("*** Endpoint Start Error ***");
    e.printStackTrace();
    return false;
  }

  System.out.println("*** Fire Up Engine Successful ***");

  //print supported codecs
  try {
    // Codec listing only prints; a failure here is logged and the method still returns true
    // because the engine has already started.
    CodecInfoVector cv = getEndpoint().codecEnum();

    for (int i = 0; i < cv.size(); i++) {
      CodecInfo cInfo = cv.get(i);
      System.out.println("Found :" + cInfo.getCodecId() + ", " + cInfo.getDesc());
    }

  } catch (Exception e) {
    e.printStackTrace();
  }

  return true;
}


 /**
  * Requires a started engine, since ep is used without a null check. A garbage collection is
  * requested before libDestroy, then delete frees the wrapper and ep is reset so the next
  * sbSIPFireUpEngine builds a new SipEndpoint.
  */
 public void sbSIPDeInitStack() {
  Runtime.getRuntime().gc();

  try {
    // A failing libDestroy is only printed; delete and the reset of ep still run.
    ep.libDestroy();
  } catch (Exception e) {
    System.out.println("*** Endpoint Library Distroy Error ***");
    e.printStackTrace();
  }
  ep.delete();
  ep = null;
}


  /**
   * Rebuilds sipTransportIds from mSipTransportTypeList, creating one transport per listed type on
   * mSipPort; needs the list set by sbSIPFireUpEngine and an initialised endpoint.
   */
  public void addTransports() {
    if (sipTransportIds == null) {
      sipTransportIds = new HashMap<>();
    }
    if (!sipTransportIds.isEmpty()) {
      sipTransportIds.clear();
    }

    int transportId = -1;
    // One config object serves every type, so all transports use the same port and the same DSCP
    // flag and value of 24.
    TransportConfig transportCfg = new TransportConfig();
    transportCfg.setPort(mSipPort);

    for (SIPTransportType type : mSipTransportTypeList) {
      transportId = -1;
      // A type without a case here leaves transportId at -1 and is not stored.
      switch (type) {
        case UDP:
          System.out.println("*** Creating SIP UDP Transport ***");

          transportCfg.getQosParams()
                      .setFlags((short) sb_qos_flag.SB_QOS_PARAM_HAS_DSCP.swigValue());
          transportCfg.getQosParams()
                      .setDscp_val((short) 24);

          try {
            transportId = ep.transportCreate(sbsip_transport_type_e.SBSIP_TRANSPORT_UDP, transportCfg);
            System.out.println("*** SIP UDP Transport Created ***");
          } catch (Exception e) {
            System.out.println("*** Create SIP UDP Transports Error ***");
            e.printStackTrace();
          }
          break;
        case TCP:
          System.out.println("*** Creating SIP TCP Transport ***");

          transportCfg.getQosParams()
                      .setFlags((short) sb_qos_flag.SB_QOS_PARAM_HAS_DSCP.swigValue());
          transportCfg.getQosParams()
                      .setDscp_val((short) 24);

          try {
            transportId = ep.transportCreate(sbsip_transport_type_e.SBSIP_TRANSPORT_TCP, transportCfg);
            System.out.println("*** SIP TCP Transport Created ***");
          } catch (Exception e) {
            System.out.println("*** Create SIP TCP Transports Error ***");
            e.printStackTrace();
          }
          break;
        case TLS:
          System.out.println("*** Creating SIP TLS Transport ***");

          transportCfg.getQosParams()
                      .setFlags((short) sb_qos_flag.SB_QOS_PARAM_HAS_DSCP.swigValue());
          transportCfg.getQosParams()
                      .setDscp_val((short) 24);

          try {
            transportId = ep.transportCreate(sbsip_transport_type_e.SBSIP_TRANSPORT_TLS, transportCfg);
            System.out.println("*** SIP TLS Transport Created ***");
          } catch (Exception e) {
            System.out.println("*** Create SIP TLS Transports Error ***");
            e.printStackTrace();
          }
          break;
      }
      // transportId is reset for each type, so a type whose create throws is not stored. A
      // repeated type in the list overwrites its earlier entry.
      if (transportId != -1) {
        sipTransportIds.put(type, transportId);
      }
    }
  }

  /**
   * Turns every created transport on or off by its stored id; an exception on one transport is
   * printed and the loop continues with the rest.
   */
  public void setEnableTransports(boolean isEnable) {
    if (!sipTransportIds.isEmpty()) {
      for (Map.Entry<SIPTransportType, Integer> entry : sipTransportIds.entrySet()) {
        try {
          ep.transportSetEnable(entry.getValue(), isEnable);
          if (isEnable) {
            log(3, "Enabling " + entry.getKey().getStrValue() +
                       "[" + entry.getValue() + "] transport");
          } else {
            log(3, "Disabling " + entry.getKey().getStrValue() +
                       "[" + entry.getValue() + "] transport");
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }


 /**
  * Closes each created transport, then empties the map even when some closes threw, so a later
  * addTransports starts with no ids.
  */
 public void removeTransports() {

   if (!sipTransportIds.isEmpty()) {
     for (Map.Entry<SIPTransportType, Integer> entry : sipTransportIds.entrySet()) {
       try {
         ep.transportClose(entry.getValue());
         log(3, "closing " + entry.getKey().getStrValue() +
                    "[" + entry.getValue() + "] transport");
       } catch (Exception e) {
         e.printStackTrace();
       }
     }
     sipTransportIds.clear();
   }
 }

/**
 * Builds an AccountConfig and creates the account on the endpoint. With user 100, domainOrProxy
 * pbx and transportType udp, the id URI is <sip:100@pbx;transport=udp> and the registrar is
 * sip:pbx;transport=udp. Returns null when create throws.
 */
public SbSIPAccount sbSIPAddAccount(
    @NonNull String user,
    @NonNull String domainOrProxy,
    @NonNull String port,
    String password,
    String transportType,
    boolean enableSrtp,
    boolean enabledNatTraversal,
    String zidFileName,
    boolean enabledRoaming,
    boolean registerNoNat,
    boolean register_on_add_or_modify,
    boolean makeDefault,
    SbSIPTurnServerConfig turnServerConfig,
    String pushToken) {

  AccountConfig accCfg = new AccountConfig();

  // Account ID
  String prefix = "<sip:" + user + "@" + domainOrProxy;
  accCfg.setIdUri(prefix + ";transport=" + transportType + ">");

  // Registration
  String registrar = "sip:" + domainOrProxy;
  registrar = registrar + ";transport=" + transportType;
  accCfg.getRegConfig().setRegistrarUri(registrar);
  accCfg.getRegConfig().setRegisterOnAdd(register_on_add_or_modify);

  //register without constraint
  log(3, "withoutNat: " + registerNoNat);

  // registerNoNat takes precedence over enabledNatTraversal: it turns SDP rewriting off and Via
  // and Contact rewriting on. NAT traversal alone turns both SDP and Via rewriting off, and
  // otherwise both are on. Only the first branch sets Contact rewriting.
  if (registerNoNat) {
    accCfg.getNatConfig().setSdpNatRewriteUse(0);
    accCfg.getNatConfig().setViaRewriteUse(1);
    accCfg.getNatConfig().setContactRewriteUse(1);
  } else if (enabledNatTraversal) {
    accCfg.getNatConfig().setSdpNatRewriteUse(0);
    accCfg.getNatConfig().setViaRewriteUse(0);
  } else {
    accCfg.getNatConfig().setSdpNatRewriteUse(1);
    accCfg.getNatConfig().setViaRewriteUse(1);
  }

  // media transport
  TransportConfig mediaTransportConfig = new TransportConfig();

  // Media QoS carries the DSCP flag with value 46, separate from the value 24 used on the
  // signalling transports.
  mediaTransportConfig.getQosParams()
                      .setFlags((short) sb_qos_flag.SB_QOS_PARAM_HAS_DSCP.swigValue());
  //EF value
  mediaTransportConfig.getQosParams()
                      .setDscp_val((short) 46);

  accCfg.getMediaConfig()
        .setTransportConfig(mediaTransportConfig);

  // disable lock codec
  accCfg.getMediaConfig()
        .setLockCodecEnabled(false);

  // srtp support
  if (enableSrtp) {
    // With enableSrtp, SRTP is mandatory and secure signalling is set to 0; without it the media
    // config keeps its default SRTP settings.
    accCfg.getMediaConfig()
          .setSrtpUse(sbmedia_srtp_use.SBMEDIA_SRTP_MANDATORY);
    accCfg.getMediaConfig()
          .setSrtpSecureSignaling(0);
  }

  if (enabledRoaming) {
    // Roaming appends ;roaming=yes to the Contact URI parameters.
    accCfg.getSipConfig()
          .setContactUriParams(";roaming=yes");

  }

  // Authentication
  AuthCredInfoVector authCreds = accCfg.getSipConfig()
                                       .getAuthCreds();
  // Clearing first leaves exactly one Digest credential for user, with "*" second and password
  // as the last argument.
  authCreds.clear();
  AuthCredInfo cred = new AuthCredInfo("Digest", "*", user, 0, password);

  authCreds.add(cred);
  accCfg.getSipConfig()
        .setAuthCreds(authCreds);

  // ICE Nat traversal
  if (enabledNatTraversal) {
    // ICE follows enabledNatTraversal; when it is off, none of the TURN settings below are
    // applied.
    accCfg.getNatConfig()
          .setIceEnabled(true);
    String turnServer, turnUsername, turnPassword;
    // TURN over UDP is enabled only when NAT traversal is on and turnServerConfig is given.
    if (turnServerConfig != null) {
      // user set some turn server
      turnServer = turnServerConfig.getTurnServer();
      turnUsername = turnServerConfig.getUserName();
      turnPassword = turnServerConfig.getPassword();
      accCfg.getNatConfig()
            .setTurnServer(turnServer);
      accCfg.getNatConfig()
            .setTurnUserName(turnUsername);
      accCfg.getNatConfig()
            .setTurnPassword(turnPassword);

    } else {

      // fallback turn server when none is given
      accCfg.getNatConfig()
            .setTurnServer("turn.server.example");
      accCfg.getNatConfig()
            .setTurnUserName("test");
      accCfg.getNatConfig()
            .setTurnPassword("TURN_PASSWORD");

    }
    accCfg.getNatConfig()
          .setTurnPasswordType(0);
    accCfg.getNatConfig()
          .setTurnEnabled(turnServerConfig != null);

    accCfg.getNatConfig()
          .setTurnConnType(sb_turn_tp_type.SB_TURN_TP_UDP);
  }

  // ZRTP is recorded on the account only when NAT traversal is on and zidFileName is non-empty;
  // the same condition makes the ZRTP header say Yes instead of No.
  SbSIPAccount account = new SbSIPAccount();
  String zrtpStr = "No";
  if (enabledNatTraversal && !TextUtils.isEmpty(zidFileName)) {
    account.setZrtpUse(enabledNatTraversal);
    account.setZidFileName(zidFileName);
    zrtpStr = "Yes";
  }

  // ZRTP header
  SipHeader qtiZRTPHeader = new SipHeader();
  // Three registration headers are added: ZRTP, push-agent fixed to android, and push-token
  // carrying pushToken as given.
  qtiZRTPHeader.setHName("ZRTP");
  qtiZRTPHeader.setHValue(zrtpStr);

  accCfg.getRegConfig()
        .getHeaders()
        .add(qtiZRTPHeader);

  SipHeader pushAgentHeader = new SipHeader();
  pushAgentHeader.setHName("push-agent");
  pushAgentHeader.setHValue("android");

  accCfg.getRegConfig()
        .getHeaders()
        .add(pushAgentHeader);

  SipHeader pushTokenHeader = new SipHeader();
  pushTokenHeader.setHName("push-token");
  pushTokenHeader.setHValue(pushToken);

  accCfg.getRegConfig()
        .getHeaders()
        .add(pushTokenHeader);

  // Create the account
  try {
    // makeDefault is passed to create, separately from register_on_add_or_modify in the
    // registration config.
    account.create(accCfg, makeDefault);
  } catch (Exception e) {
    System.out.println("*** SIP Account Create Error ***");
    e.printStackTrace();
    return null;
  }

  return account;
}

public boolean sbSIPRemoveAccount(SbSIPAccount _account) {
  try {
    // Deleting releases the account; the method returns false only when delete throws.
    _account.delete();
  } catch (Exception e) {
    System.out.println("*** SIP Account Remove Error ***");
    e.printStackTrace();
    return false;
  }

  return true;
}

public void sbSIPRegisterAccount(SbSIPAccount _account) {
  try {
    // SbSIPAccount.setRegistration catches its own exceptions, so a registration failure is
    // printed inside the account and does not reach this catch.
    _account.setRegistration(true);
  } catch (Exception e) {
    System.out.println("*** SIP Account Register Error ***");
    e.printStackTrace();
  }

}

public void sbSIPUnregisterAccount(SbSIPAccount _account) {
  try {
    _account.setRegistration(false);
  } catch (Exception e) {
    System.out.println("*** SIP Account Unregister Error ***");
    e.printStackTrace();
  }
}

public boolean sbSIPSetDefaultOutgoingAccount(SbSIPAccount _account) {
  try {
    _account.setDefault();
  } catch (Exception e) {
    System.out.println("*** SIP Set Default Account Error ***");
    e.printStackTrace();
    return false;
  }
  return true;
}

public SbSIPCall sbSIPCall(String dest_uri, SbSIPAccount account) {
  // The call object is built with id -1, while SbSIPAccount.onIncomingCall passes the stack's id;
  // if makeCall throws, the object is deleted and null is returned.
  SbSIPCall call = new SbSIPCall(account, -1);
  CallOpParam prm = new CallOpParam(true);

  try {
    call.makeCall(dest_uri, prm);
  } catch (Exception e) {
    call.delete();
    System.out.println("*** SIP Call Error ***");
    e.printStackTrace();
    return null;
  }
  return call;
}

public void sbSIPCallHangup(SbSIPCall _call) {
  CallOpParam prm = new CallOpParam();
  // Hangup ends the call with Decline; sbSIPCallReject uses the same hangup with Busy Here.
  prm.setStatusCode(sbsip_status_code.SBSIP_SC_DECLINE);
  try {
    _call.hangup(prm);
  } catch (Exception e) {
    System.out.println("*** SIP Call Hangup Error ***");
    e.printStackTrace();
  }
}

public void sbSIPCallHangupAllCalls() {
  try {
    getEndpoint().hangupAllCalls();
  } catch (Exception e) {
    System.out.println("*** SIP All Call Hangup Error ***");
    e.printStackTrace();
  }
}

public void sbSIPCallReject(SbSIPCall _call) {
  CallOpParam prm = new CallOpParam();
  prm.setStatusCode(sbsip_status_code.SBSIP_SC_BUSY_HERE);
  try {
    _call.hangup(prm);
  } catch (Exception e) {
    System.out.println("*** SIP Call Reject Error ***");
    e.printStackTrace();
  }
}

public void sbSIPCallAccept(SbSIPCall _call) {
  CallOpParam prm = new CallOpParam();
  // Accept and sbSIPCallSendRinging both go through answer and differ only in status code, OK here
  // and Ringing there, so ringing is a provisional answer that leaves the call open for a later
  // accept.
  prm.setStatusCode(sbsip_status_code.SBSIP_SC_OK);
  try {
    _call.answer(prm);
  } catch (Exception e) {
    System.out.println("*** SIP Call Accept Error ***");
    e.printStackTrace();
  }
}

public void sbSIPCallSendRinging(SbSIPCall _call) {
  CallOpParam prm = new CallOpParam(true);
  prm.setStatusCode(sbsip_status_code.SBSIP_SC_RINGING);
  try {
    _call.answer(prm);
  } catch (Exception e) {
    System.out.println("*** SIP Call Send Ringing Error ***");
    e.printStackTrace();
  }
}

public void sbSIPCallTransfer(String uri, SbSIPCall _call) {
  CallOpParam prm = new CallOpParam();
  try {
    _call.xfer(uri, prm);
  } catch (Exception e) {
    System.out.println("*** SIP Call Transfer Error ***");
    e.printStackTrace();
  }
}

public void sbSIPCallPutOnHold(SbSIPCall _call) {
  CallOpParam prm = new CallOpParam();
  try {
    // Hold uses setHold with default parameters; sbSIPCallTakeOffHold releases it by re-inviting
    // with option flag 1 set.
    _call.setHold(prm);
  } catch (Exception e) {
    System.out.println("*** SIP Call Put on Hold Error ***");
    e.printStackTrace();
  }
}

public void sbSIPCallTakeOffHold(SbSIPCall _call) {
  CallOpParam prm = new CallOpParam(true);
  prm.getOpt()
     .setFlag(1);
  try {
    _call.reinvite(prm);
  } catch (Exception e) {
    System.out.println("*** SIP Call Take off Hold Error ***");
    e.printStackTrace();
  }
}


/**
 * Stores isMute, then scans each call's media and calls adjustTxLevel once per audio stream that
 * is active or on remote hold. A call with no such stream changes nothing, and an exception in one
 * call is printed without stopping the others.
 */
public void sbSIPSetMicMute(ArrayList<SbSIPCall> callList, boolean isMute) {
  this.isMute = isMute;
  for (SbSIPCall mCall : callList) {
    try {
      CallMediaInfoVector mediaList = mCall.getInfo()
                                           .getMedia();
      for (int i = 0; i < mediaList.size(); i++) {
        CallMediaInfo mediaInfo = mediaList.get(i);
        if (mediaInfo.getType() == sbmedia_type.SBMEDIA_TYPE_AUDIO && (
            (mediaInfo.getStatus() == sbsua_call_media_status.SBSUA_CALL_MEDIA_ACTIVE) ||
            (mediaInfo.getStatus() ==
             sbsua_call_media_status.SBSUA_CALL_MEDIA_REMOTE_HOLD))) {
          // applies to audio media that is active or on remote hold

          AudioMedia.typecastFromMedia(mCall.getMedia(i));
          try {
            // adjustTxLevel acts on the endpoint's capture device rather than on this call's
            // stream, so the result is the same whichever stream triggered it.
            adjustTxLevel(isMute);
          } catch (Exception e) {
            e.printStackTrace();
          }

        }
      }
    } catch (Exception e) {
      System.out.println("*** SIP Call Set Mic Mute Error ***");
      e.printStackTrace();
    }
  }
}


  public void adjustTxLevel(boolean isMute) throws
                                            Exception {
    // Sets the capture device media's transmit level to 0 when muting and 1 otherwise; needs ep
    // non-null.
    if (isMute) {
      ep.audDevManager()
        .getCaptureDevMedia()
        .adjustTxLevel(0);
    } else {
      ep.audDevManager()
        .getCaptureDevMedia()
        .adjustTxLevel(1);
    }
  }



  public void sbSIPSendOutBandDTMF(String putChars, SbSIPCall _call) {
  try {
    // Sends the whole string through the call's dialDtmf, unlike sbSIPSendInBandDTMF, which plays
    // one tone digit.
    _call.dialDtmf(putChars);
  } catch (Exception e) {
    System.out.println("*** SIP Call SendOutBandDTMF Error ***");
    e.printStackTrace();
  }
}

public void sbSIPSendInBandDTMF(char putChar, ToneGenerator toneGen) {
  // Play a single digit
  try {
    // A busy generator is stopped first so the new digit replaces whatever is still playing.
    if (toneGen.isBusy()) {
      toneGen.stop();
    }

    ToneDigit digit = new ToneDigit();
    digit.setDigit(putChar);
    // Each digit is on for 100 ms and off for 200 ms, at volume 0.
    digit.setOn_msec((short) 100);
    digit.setOff_msec((short) 200);
    digit.setVolume((short) 0);

    ToneDigitVector digits = new ToneDigitVector();
    digits.add(digit);

    toneGen.playDigits(digits, false);
  } catch (Exception e) {
    System.out.println("*** SIP Call SendInBandDTMF Error ***");
    e.printStackTrace();
  }
}

  public void setEchoOptions(long tail_len, EchoFlag flags){
    try {
      // Does nothing while no endpoint exists; tail_len and the flag's value go straight to the
      // audio device manager.
      if (ep != null) {
        ep.audDevManager()
          .setEcOptions(tail_len, flags.getValue());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Endpoint subclass created by sbSIPFireUpEngine; onTransportState forwards each transport state
   * change to the observer after the base handler, so an observer must be set before transports
   * are created.
   */
  private class SipEndpoint extends Endpoint{

    @Override
    public void onTimer(OnTimerParam prm) {
      super.onTimer(prm);
    }

    @Override
    public void onTransportState(OnTransportStateParam prm) {
      super.onTransportState(prm);
      getSbSIPObserver().onTransportState(prm);
    }
  }





  private void log(int level, Object message) {
    // With the default threshold of 4, log(3, ...) prints and log(5, ...) does not; output goes to
    // standard out, prefixed with the class name.
    if (level <= mDebugLevel) {
      System.out.println(TAG + ": " + message);
    }
  }

}
