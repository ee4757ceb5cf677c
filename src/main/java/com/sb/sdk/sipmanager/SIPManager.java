/*
 * Bridges an app's voice layer to two call stacks: the SbSIP engine, through SbSIPObserver
 * callbacks, and the IAX stack, through Iax2EventListener callbacks. Both sit behind one lazily
 * created singleton, and every method reads and writes its state through getInstance(). Accounts
 * live in one list of SIPAccount records keyed by the app's account id; a SIP record holds a stack
 * account and, for ZRTP, a second stack account whose user name is prefixed with J, while an IAX
 * record gets its Friend once registration succeeds. Calls are kept by SIPCallManager, and user
 * actions such as hold, switch, merge and split send a request to a stack and set a flag that the
 * media callbacks later consume to finish rewiring audio and notify SIPCallBacks. Callers must run
 * init and then initStack before adding accounts, registering or placing calls, and a one-thread
 * scheduler ticks call durations once a second from a confirmed or answered call until the last
 * call ends.
 */
package com.sb.sdk.sipmanager;

import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.sb.sdk.BuildConfig;
import com.sb.sdk.SdkCore;
import com.sb.sdk.licensemanager.InvalidLisenceException;
import com.sb.sdk.sipmanager.SIPRuntimeException.Exceptions;
import com.sb.sdk.sipmanager.iaxstack.IAX;
import com.sb.sdk.sipmanager.iaxstack.protocol.Friend;
import com.sb.sdk.sipmanager.iaxstack.protocol.Iax2EventListener;
import com.sb.sdk.sipmanager.iaxstack.protocol.IaxAccountState;
import com.sb.sdk.sipmanager.iaxstack.protocol.TransferState;
import com.sb.sdk.sipmanager.iaxstack.util.Logs;
import com.sb.sdk.sipmanager.sipstack.AudioMedia;
import com.sb.sdk.sipmanager.sipstack.Call;
import com.sb.sdk.sipmanager.sipstack.CallInfo;
import com.sb.sdk.sipmanager.sipstack.CallMediaInfo;
import com.sb.sdk.sipmanager.sipstack.CallMediaInfoVector;
import com.sb.sdk.sipmanager.sipstack.CodecInfo;
import com.sb.sdk.sipmanager.sipstack.CodecInfoVector;
import com.sb.sdk.sipmanager.sipstack.OnTransportStateParam;
import com.sb.sdk.sipmanager.sipstack.ToneGenerator;
import com.sb.sdk.sipmanager.sipstack.ZrtpStateInfo;
import com.sb.sdk.sipmanager.sipstack.sbmedia_type;
import com.sb.sdk.sipmanager.sipstack.sbsip.EchoFlag;
import com.sb.sdk.sipmanager.sipstack.sbsip.ISipStackLoader;
import com.sb.sdk.sipmanager.sipstack.sbsip.SbSIP;
import com.sb.sdk.sipmanager.sipstack.sbsip.SbSIPAccount;
import com.sb.sdk.sipmanager.sipstack.sbsip.SbSIPCall;
import com.sb.sdk.sipmanager.sipstack.sbsip.SbSIPObserver;
import com.sb.sdk.sipmanager.sipstack.sbsip.SbSIPTurnServerConfig;
import com.sb.sdk.sipmanager.sipstack.sbsip_inv_state;
import com.sb.sdk.sipmanager.sipstack.sbsip_status_code;
import com.sb.sdk.sipmanager.sipstack.sbsua_call_media_status;
import com.sb.sdk.utilitymanager.CommonMethods;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SIPManager implements SbSIPObserver, ISipStackLoader, Iax2EventListener {

    /**
     * Threshold for log(): a message prints when its level is less than or equal to this value. It
     * starts at 4, so the many log(10, ...) calls stay silent until initStack stores the debug
     * level that was also handed to the SIP engine.
     */
    private int debugLevel = 4;
    /**
     * Created on the first getInstance() call; all instance state below is reached through it,
     * even from inside instance methods.
     */
    private static SIPManager mInstance = null;
    /**
     * Flags for two-step call operations. switchCalls, mergeCalls and splitCalls set them after
     * asking a stack to change hold state, and onCallMediaState or the IAX hold/unHold handlers
     * clear them once the expected media status arrives. A SIP disconnect in onCallState resets
     * all three, so an operation interrupted by a hang-up does not finish later against the wrong
     * call.
     */
    private boolean isSwitching = false, isMerging = false, isSplitting = false;
    private SIPConfiguration sipConfiguration;
    private SIPCallBacks sipCallBacks;
    private SIPCallManager sipCallManager;
    /**
     * One ToneGenerator per call id for in-band DTMF. sendInBandDTMF creates an entry lazily, and
     * onCallState deletes it when that SIP call disconnects. init replaces the map with an empty
     * one on every call.
     */
    private Map<Integer, ToneGenerator> callToneGeneratorMap;
    private IAX iax;
    /**
     * Overwritten by makeCall with the stack id of the ZRTP leg of an outgoing secured call; 500
     * is just the starting value.
     */
    public int ZRTP_INIT_CALL_ID = 500;
    private SbSIP sbSIP;
    /**
     * Created once in init and kept across later init calls. Every lookup is a linear scan for the
     * first entry with a matching id.
     */
    private ArrayList<SIPAccount> sipAccounts;

    /**
     * Both starting and cancelling the duration ticker are submitted to this single thread. The
     * null check and assignment of beeperHandle therefore run one after another in submission
     * order, never concurrently.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * Null whenever no duration ticker is scheduled; it is set and cleared only from tasks running
     * on the scheduler thread.
     */
    private ScheduledFuture beeperHandle = null;

    /**
     * Private so the only instance is the one getInstance() creates.
     */
    private SIPManager() {
    }


    /**
     * The greedy group takes everything between "sip:" and the last "@". For example,
     * "<sip:1001@host>" yields "1001", and "sip:a@b@c" yields "a@b". A URI without that pattern
     * yields the literal "unknown", which onIncomingCall then shows as the extension.
     */
    private String getExtensionFromUri(String uri) {
        String regexp = "sip:(.*)@";
        Pattern p = Pattern.compile(regexp);
        Matcher m = p.matcher(uri);
        if (m.find()) {
            return m.group(1); // ext
        }
        return "unknown";
    }

    /**
     * Returns the text between the first and last double quote of the URI. For example, "\"Front
     * Desk\" <sip:1001@host>" gives Front Desk. Without quotes it returns an empty string, and
     * onIncomingCall then falls back to the extension as the display name.
     */
    private String getCallerIdFromUri(String uri) {
        Pattern pattern = Pattern.compile("\"(.*)\"");
        Matcher matcher = pattern.matcher(uri);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return "";
    }

    /**
     * The check and the creation are two separate steps with no locking, so the instance comes
     * from whichever thread calls first.
     */
    public static SIPManager getInstance() {
        if (mInstance == null) {
            mInstance = new SIPManager();
        }
        return mInstance;
    }


    /**
     * Static, so it can run before init. SIPManager itself implements ISipStackLoader, and its
     * onSipStackLoaded only logs the result.
     */
    public static void loadLibrary(ISipStackLoader sipStackLoader) {
        SbSIP.loadLibrary(sipStackLoader);
    }


    /**
     * Must run before any other instance method. The license is checked first; when it is not
     * verified, throwInvalidLicenseMessage is invoked, and the following return leaves all state
     * untouched if that call does not throw.
     */
    public void init(SIPConfiguration sipConfig) throws SIPRuntimeException, InvalidLisenceException {
        if (!SdkCore.getLicenseManager().isVerified()) {
            SdkCore.getLicenseManager().throwInvalidLicenseMessage();
            return;
        }
        // The configuration is stored before the null check, so a null argument leaves the field
        // null and then throws.
        SIPManager.getInstance().sipConfiguration = sipConfig;
        SIPManager.getInstance().callToneGeneratorMap = new HashMap<>();
        if (SIPManager.getInstance().sipConfiguration == null) {
            throw new SIPRuntimeException(SIPRuntimeException.Exceptions.canNotBeEmptyError(SIPConfiguration.class.getSimpleName()));
        }
        // Sets the IAX stack's Logs class to report everything, independent of debugLevel, which
        // only filters this class's own log().
        Logs.setLevel(Logs.ALL);
        // callbacks
        SIPManager.getInstance().sipCallBacks = SIPManager.getInstance().sipConfiguration.getSipCallBacks();
        // The account list, the call manager and the SbSIP wrapper are created only when missing.
        // Calling init again therefore keeps existing accounts and calls, and new maximums in the
        // configuration do not resize or rebuild them.
        if (SIPManager.getInstance().sipAccounts == null) {
            SIPManager.getInstance().sipAccounts = new ArrayList<SIPAccount>(SIPManager.getInstance().sipConfiguration.getMaximumAccounts());
        }
        if (SIPManager.getInstance().sipCallManager == null) {
            SIPManager.getInstance().sipCallManager = new SIPCallManager(SIPManager.getInstance().sipConfiguration.getMaximumAllowedCalls());
        }
        if (SIPManager.getInstance().sbSIP == null) {
            SIPManager.getInstance().sbSIP = new SbSIP();
        }
    }


    /**
     * Needs init first, because it reads sbSIP and the configuration. It starts the SIP engine on
     * the given address and port with the configured transports and registers this object as the
     * observer. Only then does it create the IAX stack on the same address, sharing the SIP
     * endpoint. The method either returns true or throws; it never returns false.
     */
    public boolean initStack(@NonNull String ip, int port, int debugLevel) throws Exception {
        if (SIPManager.getInstance().sbSIP != null && SIPManager.getInstance().sipConfiguration != null) {
            // Stored before the engine starts, so log() filtering matches the level the engine was
            // given even if startup fails.
            SIPManager.getInstance().debugLevel = debugLevel;
            if (!SIPManager.getInstance().sbSIP.sbSIPFireUpEngine(ip, port, debugLevel,
                    SIPManager.getInstance().sipConfiguration.getSipTransportTypeList(), this)) {
                throw new SIPException("SIP engine did not start");
            }
            // IAX is created once; a second initStack reuses it, and stopIax must null it before a
            // fresh one can be built.
            if (SIPManager.getInstance().iax == null) {
                SIPManager.getInstance().iax = new IAX(ip, this, SbSIP.getEndpoint());
            }
        } else {
            throw new SIPRuntimeException(Exceptions.initializationError("SIPManager"));
        }
        return true;
    }


    /**
     * True only when the wrapper, the native endpoint and the IAX stack all exist. stopIax nulls
     * the IAX stack, so after deInitStack this reports false even though sbSIP is still set.
     */
    public boolean isStackInitialized() {
        return SIPManager.getInstance().sbSIP != null && SbSIP.getEndpoint() != null && SIPManager.getInstance().iax != null;
    }


    /**
     * The SIP engine is torn down first. If that throws, the SIPException leaves the method before
     * stopIax runs, so IAX keeps running.
     */
    public boolean deInitStack() throws SIPRuntimeException, SIPException {
        if (SIPManager.getInstance().sbSIP != null) {
            try {
                SIPManager.getInstance().sbSIP.sbSIPDeInitStack();
            } catch (Exception e) {
                throw new SIPException(e);
            }
            stopIax();
        } else {
            throw new SIPRuntimeException(Exceptions.initializationError("SIPManager"));
        }
        return true;
    }


    /**
     * iax is nulled only after stop() returns normally. When stop throws, the error is printed and
     * the old instance stays referenced.
     */
    public void stopIax() {
        try {
            if (SIPManager.getInstance().iax != null) {
                SIPManager.getInstance().iax.stop();
                SIPManager.getInstance().iax = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Lists the endpoint's codecs as SIPCodecParam values. Each codec id is matched by substring
     * against the known names in a fixed order, and the first match wins, so the order of the
     * checks decides the result when an id contains more than one name. Ids that match nothing are
     * left out. Any failure while enumerating is wrapped in SIPException.
     */
    public List<SIPCodecParam> getDefaultCodec() throws SIPRuntimeException, SIPException {
        List<SIPCodecParam> codecList;
        if (SIPManager.getInstance().sbSIP != null) {
            codecList = new ArrayList<>();
            try {
                CodecInfoVector codecInfoVector = SbSIP.getEndpoint().codecEnum();
                for (int i = 0; i < codecInfoVector.size(); i++) {
                    SIPCodecParam sipCodecParam;
                    // Level 10 prints only when debugLevel is at least 10.
                    log(10, "CodecId: " + codecInfoVector.get(i).getCodecId() + " Priority: " + codecInfoVector.get(i).getPriority());
                    SIPCodecName codecName = null;
                    CodecInfo codecInfo = codecInfoVector.get(i);
                    if (codecInfo.getCodecId().contains(SIPCodecName.iSVC.getCodecName())) {
                        codecName = SIPCodecName.iSVC;
                    } else if (codecInfo.getCodecId().contains(SIPCodecName.OPUS.getCodecName())) {
                        codecName = SIPCodecName.OPUS;
                    } else if (codecInfo.getCodecId().contains(SIPCodecName.GSM.getCodecName())) {
                        codecName = SIPCodecName.GSM;
                    } else if (codecInfo.getCodecId().contains(SIPCodecName.G711u.getCodecName())) {
                        codecName = SIPCodecName.G711u;
                    } else if (codecInfo.getCodecId().contains(SIPCodecName.G711a.getCodecName())) {
                        codecName = SIPCodecName.G711a;
                    } else if (codecInfo.getCodecId().contains(SIPCodecName.SPEEX8000.getCodecName())) {
                        codecName = SIPCodecName.SPEEX8000;
                    } else if (codecInfo.getCodecId().contains(SIPCodecName.SPEEX16000.getCodecName())) {
                        codecName = SIPCodecName.SPEEX16000;
                    } else if (codecInfo.getCodecId().contains(SIPCodecName.SPEEX32000.getCodecName())) {
                        codecName = SIPCodecName.SPEEX32000;
                    } else if (codecInfo.getCodecId().contains(SIPCodecName.G729.getCodecName())) {
                        codecName = SIPCodecName.G729;
                    } else if (codecInfo.getCodecId().contains(SIPCodecName.iLBC.getCodecName())) {
                        codecName = SIPCodecName.iLBC;
                    } else if (codecInfo.getCodecId().contains(SIPCodecName.G722.getCodecName())) {
                        codecName = SIPCodecName.G722;
                    } else {
                        codecName = SIPCodecName.UNKNOWN;
                    }
                    // Unrecognised codecs are skipped, so the returned list can be shorter than
                    // the endpoint's list.
                    if (codecName == SIPCodecName.UNKNOWN) {
                        continue;
                    }
                    sipCodecParam = new SIPCodecParam();
                    sipCodecParam.setCodec(codecName);
                    sipCodecParam.setPriority(codecInfo.getPriority());
                    sipCodecParam.setCodecId(codecInfo.getCodecId());
                    // Codecs not permitted by SIPManagerConstants stay in the list but report
                    // priority 0, so callers still see them.
                    if (!SIPManagerConstants.isCodecAllowed(sipCodecParam)) {
                        sipCodecParam.setPriority((short) 0);
                    }
                    codecList.add(sipCodecParam);
                }
            } catch (Exception e) {
                throw new SIPException(e);
            }
        } else {
            throw new SIPRuntimeException(Exceptions.initializationError("SIPManager"));
        }
        return codecList;
    }


    /**
     * Pushes each entry's priority to the endpoint in list order. Disallowed entries are changed
     * in the caller's own objects to priority 0 before being sent. A failure on one codec is
     * logged and the loop moves on. When sbSIP is null nothing happens and nothing is thrown,
     * unlike setCodecPriority.
     */
    public void setDefaultCodec(List<SIPCodecParam> sipCodecParamList) throws SIPRuntimeException {
        if (SIPManager.getInstance().sbSIP != null) {
            for (SIPCodecParam sipCodecParam : sipCodecParamList) {
                if (!SIPManagerConstants.isCodecAllowed(sipCodecParam)) {
                    sipCodecParam.setPriority((short) 0);
                }
                try {
                    SbSIP.getEndpoint().codecSetPriority(sipCodecParam.getCodecId(), sipCodecParam.getPriority());
                    log(10, "set Default Codec : " + sipCodecParam.toString());
                } catch (Exception e) {
                    log(10, "Error Setting Default Codec : " + sipCodecParam.toString());
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * A codec that SIPManagerConstants does not allow is ignored silently: no priority change and
     * no exception. Endpoint errors come back as SIPException.
     */
    public void setCodecPriority(SIPCodecParam sipCodecParam) throws SIPRuntimeException, SIPException {
        if (SIPManager.getInstance().sbSIP != null) {

            if (SIPManagerConstants.isCodecAllowed(sipCodecParam)) {
                try {
                    SbSIP.getEndpoint().codecSetPriority(sipCodecParam.getCodecId(), sipCodecParam.getPriority());
                    log(10, "set Codec Priority : " + sipCodecParam.toString());
                } catch (Exception e) {
                    throw new SIPException(e);
                }
            }
        } else {
            throw new SIPRuntimeException(Exceptions.initializationError("SIPManager"));
        }

    }

    /* Add Transports */
    public List<SIPTransportType> getSipTransportTypeList() {
        // Reads the configuration directly, so it needs init to have stored one.
        return SIPManager.getInstance().sipConfiguration.getSipTransportTypeList();
    }

    public void addTransports() {
        // Thin pass-through to the engine; needs init so that sbSIP exists.
        SIPManager.getInstance().sbSIP.addTransports();
    }

    public void removeTransports() {
        SIPManager.getInstance().sbSIP.removeTransports();
    }

    public void setEnableTransport(boolean val) {
        // Turns the engine's transports on or off through the wrapper; needs init.
        SIPManager.getInstance().sbSIP.setEnableTransports(val);
    }

    /* IpChange Listener */
    @Deprecated
    public void ipChange(int AccountId) {
        // Only looks the account up; the sole visible effect is a SIPRuntimeException when the id
        // is unknown.
        getAccountByUserAccountId(AccountId);
    }


    /**
     * Registers a new account record. For SIP it creates the stack account, and for ZRTP a second
     * one. For IAX it stores the credentials only, and the Friend arrives later through
     * registered(). No duplicate check is made, so adding an id twice leaves two entries, and
     * lookups return the first one. Any protocol other than SIP and IAX does nothing.
     */
    public void addSIPAccount(int userAccId, @NonNull VoipProtocol protocol, @NonNull String sipuser, @NonNull String domain, @NonNull String port,
                              String password, boolean isSecuredAccount, SIPTransportType sipTransportType, boolean isSecuredVoice, boolean isZrtpUse,
                              String zidFilePath, boolean setForRoaming, boolean withoutNat, boolean isDefault, SbSIPTurnServerConfig sbSIPTurnServerConfig, String cabinName,
                              String pnsTok) throws SIPRuntimeException, SIPException {
        if (protocol == VoipProtocol.SIP) {
            // The security options are ANDed with build flags. For example, with
            // BuildConfig.ZRTP_SECURED_CALL false, isZrtpUse becomes false whatever the caller
            // passed, and no J-prefixed leg is created.
            isSecuredAccount = BuildConfig.SECURED_ACCOUNT && isSecuredAccount;
            isSecuredVoice = BuildConfig.SECURED_CALL && isSecuredVoice;
            isZrtpUse = BuildConfig.ZRTP_SECURED_CALL && isZrtpUse;
            if (SIPManager.getInstance().sbSIP != null && SIPManager.getInstance().sipConfiguration != null) {
                try {
                    SIPAccount sipAccount = new SIPAccount(userAccId);
                    sipAccount.setSipUser(sipuser);
                    sipAccount.setDomain(domain);
                    sipAccount.setPort(port);
                    sipAccount.setPassword(password);
                    sipAccount.setSecuredAccount(isSecuredAccount);
                    sipAccount.setSecuredVoice(isSecuredVoice);
                    sipAccount.setZrtpUse(isZrtpUse);
                    sipAccount.setZidFilePath(zidFilePath);
                    sipAccount.setSipTransportType(sipTransportType);
                    sipAccount.setCabinName(cabinName);
                    sipAccount.setProtocol(protocol);
                    // The stack account added next is the SRTP or plain leg. It carries the
                    // caller's secure-voice choice, no ZRTP and no zid file. It is marked default
                    // only when ZRTP is off, because with ZRTP the J-prefixed leg takes the
                    // default flag. The config's register-on-add flag is passed so registration
                    // can begin as soon as the account is added.
                    log(10, "isRegisterOnAdd: " + SIPManager.getInstance().sipConfiguration.isRegisterOnAdd());
                    // Add SRTP Account
                    SbSIPAccount sbSIPAccount = SIPManager.getInstance().sbSIP.sbSIPAddAccount(
                            sipuser,
                            domain,
                            port,
                            password,
                            sipTransportType.getStrValue(),
                            isSecuredVoice,
                            false,
                            "",
                            setForRoaming,
                            withoutNat,
                            SIPManager.getInstance().sipConfiguration.isRegisterOnAdd(),
                            !isZrtpUse && isDefault,
                            null,
                            pnsTok);
                    log(10, "addSIPAccount() SbSIPAccount[" + userAccId + "/" + sbSIPAccount.getId() + "] adding");
                    // Kept on the record so stack events can find this entry by stack account id
                    // through getAccountByStackAccountId.
                    sipAccount.setSbSIPAccount(sbSIPAccount);
                    // Add ZRTP Account
                    if (isZrtpUse && !TextUtils.isEmpty(zidFilePath)) {
                        // The same user with a leading J, for example 1001 becomes J1001, and the
                        // same J convention marks ZRTP legs on outgoing and incoming calls. This
                        // leg uses ZRTP with the zid file and the TURN settings, and it takes the
                        // default flag when requested.
                        SbSIPAccount sbSIPAccount2 = SIPManager.getInstance().sbSIP.sbSIPAddAccount(
                                String.format("J%s", sipuser),
                                domain,
                                port,
                                password,
                                sipTransportType.getStrValue(),
                                false,
                                true,
                                zidFilePath,
                                setForRoaming,
                                withoutNat,
                                SIPManager.getInstance().sipConfiguration.isRegisterOnAdd(),
                                isDefault,
                                sbSIPTurnServerConfig,
                                pnsTok);
                        log(10, "addSIPAccount() SbSIPAccount(zrtp)[" + userAccId + "/" + sbSIPAccount2.getId() + "] adding");
                        sipAccount.setSbSIPZRTPAccount(sbSIPAccount2);
                    }
                    // The SIPRuntimeException thrown in the else branch is inside the try, so
                    // callers receive it wrapped in a SIPException.
                    if (SIPManager.getInstance().sipAccounts != null) {
                        SIPManager.getInstance().sipAccounts.add(sipAccount);
                        log(4, "addSIPAccount() SbSIPAccount[" + userAccId + "/" + sipAccount.getSbSIPAccount() + ", " + sipAccount.getSbSIPZRTPAccount() + "] adding to list");
                    } else {
                        throw new SIPRuntimeException(Exceptions.initializationError("SIPManager"));
                    }
                } catch (Exception e) {
                    throw new SIPException(e);
                }
            } else {
                throw new SIPRuntimeException(Exceptions.initializationError("SIPManager"));
            }
        } else if (protocol == VoipProtocol.IAX) {
            // IAX records carry no port, transport or security settings. Status, message and
            // Friend are cleared so registered() fills them in on the first registration result.
            SIPAccount sipAccount = new SIPAccount(userAccId);
            sipAccount.setSipUser(sipuser);
            sipAccount.setDomain(domain);
            sipAccount.setPassword(password);
            sipAccount.setCabinName(cabinName);
            sipAccount.setProtocol(protocol);
            sipAccount.setStatusCode(null);
            sipAccount.setRegistrationStatus(null);
            sipAccount.setStatusMessage(null);
            sipAccount.setIaxAccount(null);
            if (SIPManager.getInstance().sipAccounts != null) {
                SIPManager.getInstance().sipAccounts.add(sipAccount);
                Log.d("AccIssue", "addSIPAccount-> " + sipAccount.toString());
            } else {
                throw new SIPRuntimeException(Exceptions.initializationError("SIPManager"));
            }
        }


    }


    /**
     * Removes the first record whose app id matches and returns whether it was deleted. For SIP,
     * nothing is removed when the stack account is no longer valid; the loop still stops and the
     * result is false. The list is changed inside the for-each loop, which works only because a
     * break follows each removal before the iterator advances.
     */
    public boolean removeSIPAccount(int userAccountId) throws SIPRuntimeException, SIPException {
        boolean accountDeleted = false;
        if (SIPManager.getInstance().sipAccounts != null) {
            // An empty list is treated as an error rather than "not found", so callers get a
            // SIPRuntimeException instead of false.
            if (!SIPManager.getInstance().sipAccounts.isEmpty()) {
                for (SIPAccount sipAccount : SIPManager.getInstance().sipAccounts) {
                    try {
                        if (userAccountId == sipAccount.getAccountId()) {
                            if (sipAccount.getProtocol() == VoipProtocol.SIP && SIPManager.getInstance().sbSIP != null) {
                                log(10, "Account[" + userAccountId + "/" + sipAccount.getSbSIPAccount().getId() + "] removing");
                                if (sipAccount.getSbSIPAccount().isValid()) {
                                    SIPManager.getInstance().sbSIP.sbSIPRemoveAccount(sipAccount.getSbSIPAccount());
                                    // The J-prefixed leg is removed only when the record uses ZRTP
                                    // and that leg is still valid.
                                    if (sipAccount.isZrtpUse() && sipAccount.getSbSIPZRTPAccount().isValid()) {
                                        SIPManager.getInstance().sbSIP.sbSIPRemoveAccount(sipAccount.getSbSIPZRTPAccount());
                                    }
                                    SIPManager.getInstance().sipAccounts.remove(sipAccount);
                                    accountDeleted = true;
                                }
                                break;
                            } else if (sipAccount.getProtocol() == VoipProtocol.IAX && SIPManager.getInstance().iax != null) {
                                Log.d("AccIssue", "removeSIPAccount-> " + sipAccount.toString());
                                // The IAX stack is told this is a removal; registered() later sees
                                // the REMOVE state and calls onRemoveIaxAccount rather than
                                // OnRegChange.
                                SIPManager.getInstance().iax.unregister(sipAccount.getAccountId(), IaxAccountState.REMOVE);
                                SIPManager.getInstance().sipAccounts.remove(sipAccount);
                                accountDeleted = true;
                                break;
                            }
                        }
                    } catch (Exception e) {
                        throw new SIPException(e);
                    }
                }
            } else { //If account List is empty;
                throw new SIPRuntimeException(Exceptions.emptyError("SIPAccount"));
            }

        } else { //Throw exception cuz the Stack is not initialized. Initialized`the stack first.
            throw new SIPRuntimeException(Exceptions.initializationError("SIPManager"));
        }
        return accountDeleted;
    }

    /**
     * Applies new settings to every record with the given id, because the loop has no break.
     * Unlike addSIPAccount, the build-config security gates are not applied here, and the record's
     * ZRTP flag, port, zid path and cabin name are not written. For SIP the stack accounts are
     * removed now and re-added two seconds later; for IAX the account is unregistered with UPDATE,
     * and registered() then registers again using the credentials stored here.
     */
    public void updateSIPAccount(int userAccountId, VoipProtocol protocol, @NonNull String sipuser, @NonNull String domain, @NonNull String port, String password, boolean isSecuredAccount,
                                 SIPTransportType sipTransportType, boolean isSecuredVoice, boolean isZrtpUse, String zidFilePath, boolean setForRoaming, boolean withoutNat,
                                 boolean isDefault, SbSIPTurnServerConfig sbSIPTurnServerConfig, String pnsTok) throws SIPRuntimeException, SIPException {
        if (SIPManager.getInstance().sipAccounts != null) {
            if (!SIPManager.getInstance().sipAccounts.isEmpty()) {
                for (SIPAccount sipAccount : SIPManager.getInstance().sipAccounts) {
                    try {
                        if (userAccountId == sipAccount.getAccountId()) {
                            sipAccount.setSipUser(sipuser);
                            if (!sipAccount.getDomain().equals(domain)) {
                                sipAccount.setDomain(domain);
                            }
                            sipAccount.setPassword(password);
                            sipAccount.setSecuredAccount(isSecuredAccount);
                            sipAccount.setSecuredVoice(isSecuredVoice);
                            // Within this branch, the SIP steps run in a fixed order: remove the
                            // old stack account, wait, add it back with the new settings, then
                            // register it again.
                            if (sipAccount.getProtocol() == VoipProtocol.SIP && SIPManager.getInstance().sbSIP != null) {
                                sipAccount.setSipTransportType(sipTransportType);
                                // Captured before removal so the delayed re-add knows whether to
                                // register again. A record that was never registered has a null
                                // status, which is not NOT_REGISTERED, so it gets registered too.
                                SIPRegistrationStatus sipRegistrationStatus = sipAccount.getRegistrationStatus();
                                // remove existing account first
                                log(10, "Account[" + userAccountId + "/" + sipAccount.getSbSIPAccount().getId() + "] removing...");
                                // The re-add is scheduled only when the stack confirms the
                                // removal; otherwise the old stack account stays attached.
                                if (SIPManager.getInstance().sbSIP.sbSIPRemoveAccount(sipAccount.getSbSIPAccount())) {
                                    sipAccount.setSbSIPAccount(null);

                                    // new Handler() binds to the calling thread's Looper, so this
                                    // method has to be called from a thread with a Looper. For two
                                    // seconds the record has a null SRTP leg, and stack lookups
                                    // that reach it in the meantime throw.
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            log(10, "Account[" + userAccountId + "] adding...");
                                            // add again updated account
                                            SbSIPAccount sbSIPAccount = SIPManager.getInstance().sbSIP.sbSIPAddAccount(sipuser, domain, port, password,
                                                    sipTransportType.getStrValue(), isSecuredVoice, false, "", setForRoaming, withoutNat, false, !isZrtpUse && isDefault, null, pnsTok);
                                            // Looked up again by id because the record could
                                            // change during the delay. An exception thrown here is
                                            // outside the surrounding try and surfaces on the
                                            // Looper thread.
                                            SIPAccount sipAccount = getAccountByUserAccountId(userAccountId);
                                            sipAccount.setSbSIPAccount(sbSIPAccount);
                                            // register account
                                            if (sipRegistrationStatus != SIPRegistrationStatus.NOT_REGISTERED) {
                                                log(10, "Account[" + userAccountId + "/" + sbSIPAccount.getId() + "] registering...");
                                                SIPManager.getInstance().sbSIP.sbSIPRegisterAccount(sipAccount.getSbSIPAccount());
                                            }
                                            log(10, "Account[" + userAccountId + "/" + sbSIPAccount.getId() + "] updating...");
                                        }
                                    }, 2000);
                                }

                                // remove existing zrtp account
                                if (isZrtpUse && !TextUtils.isEmpty(zidFilePath)) {
                                    if (SIPManager.getInstance().sbSIP.sbSIPRemoveAccount(sipAccount.getSbSIPZRTPAccount())) {
                                        sipAccount.setSbSIPZRTPAccount(null);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                log(10, "Account[" + userAccountId + "] adding...");
                                                // add again updated account
                                                SbSIPAccount sbSIPAccount = SIPManager.getInstance().sbSIP.sbSIPAddAccount(
                                                        String.format("J%s", sipuser),
                                                        domain,
                                                        port,
                                                        password,
                                                        sipTransportType.getStrValue(),
                                                        false,
                                                        isZrtpUse,
                                                        zidFilePath,
                                                        setForRoaming,
                                                        withoutNat,
                                                        false,
                                                        isDefault,
                                                        sbSIPTurnServerConfig,
                                                        pnsTok);
                                                SIPAccount sipAccount = getAccountByUserAccountId(userAccountId);
                                                sipAccount.setSbSIPZRTPAccount(sbSIPAccount);
                                                // register account
                                                if (sipRegistrationStatus != SIPRegistrationStatus.NOT_REGISTERED) {
                                                    log(10, "Account[" + userAccountId + "/" + sbSIPAccount.getId() + "] registering...");
                                                    SIPManager.getInstance().sbSIP.sbSIPRegisterAccount(sipAccount.getSbSIPZRTPAccount());
                                                }
                                                log(10, "Account[" + userAccountId + "/" + sbSIPAccount.getId() + "] updating...");
                                            }
                                        }, 2000);
                                    }
                                }
                            } else if (sipAccount.getProtocol() == VoipProtocol.IAX && SIPManager.getInstance().iax != null) {
                                // The IAX stack reports the unregistration through registered()
                                // with the UPDATE state, and that handler registers again with the
                                // user, password and domain just written above.
                                SIPManager.getInstance().iax.unregister(sipAccount.getAccountId(), IaxAccountState.UPDATE);
                            }
                        }
                    } catch (Exception e) {
                        throw new SIPException(e);
                    }
                }
            } else { //If account List is empty;
                throw new SIPRuntimeException(Exceptions.emptyError("SIPAccount"));
            }

        } else { //Throw exception cuz the Stack is not initialized. Initialize the stack first.
            throw new SIPRuntimeException(Exceptions.initializationError("SIPManager"));
        }
    }


    /**
     * Marks one account as the default. A SIP match sets the stack account's default flag and
     * returns at once, so IAX records after it in the list keep their flags, while non-matching
     * IAX records before it have already been cleared. An IAX match sets its flag and the loop
     * continues, clearing the flag on every other IAX record.
     */
    public void setDefaultAccount(int userAccountId) throws SIPRuntimeException, SIPException {
        // The condition passes when either field is set, and the next line dereferences
        // sipAccounts.
        if (SIPManager.getInstance().sbSIP != null || SIPManager.getInstance().sipAccounts != null) {
            if (!SIPManager.getInstance().sipAccounts.isEmpty()) {
                for (SIPAccount sipAccount : SIPManager.getInstance().sipAccounts) {
                    try {
                        if (userAccountId == sipAccount.getAccountId()) {
                            if (sipAccount.getProtocol() == VoipProtocol.SIP) {
                                // An invalid stack account raises SIPRuntimeException inside the
                                // try, so it reaches the caller wrapped in a SIPException.
                                if (sipAccount.getSbSIPAccount().isValid()) {
                                    sipAccount.getSbSIPAccount().setDefault();
                                    log(10, "Account[" + userAccountId + "/" + SIPManager.getInstance().sipAccounts.get(SIPManager.getInstance().sipAccounts.indexOf(sipAccount)).getSbSIPAccount().getId() + "] is default");
                                } else {
                                    throw new SIPRuntimeException(Exceptions.notValidInListError("Account", userAccountId));
                                }
                                return;
                            } else if (sipAccount.getProtocol() == VoipProtocol.IAX) {
                                // The flag on the record survives without a Friend. registered()
                                // copies it onto the Friend when the account later registers.
                                sipAccount.setDefaultIaxAccount(true);
                                if (sipAccount.getIaxAccount() != null) {
                                    sipAccount.getIaxAccount().setDefault(true);
                                }
                            }
                        } else {
                            if (sipAccount.getProtocol() == VoipProtocol.IAX) {
                                sipAccount.setDefaultIaxAccount(false);
                                if (sipAccount.getIaxAccount() != null) {
                                    sipAccount.getIaxAccount().setDefault(false);
                                }
                            }
                        }
                    } catch (Exception e) {
                        throw new SIPException(e);
                    }
                }
            } else { //If account List is empty;
                throw new SIPRuntimeException(Exceptions.emptyError("SIPAccount"));
            }

        } else { //Throw exception cuz the Stack/List is not initialized. Initialize the stack first.
            throw new SIPRuntimeException(Exceptions.initializationError("SIPManager"));
        }
    }


    /**
     * Linear scan for the app id; returns false for a null or empty list.
     */
    public boolean isAccountExist(int accountId) {
        boolean isExist = false;
        if (SIPManager.getInstance().sipAccounts != null && !SIPManager.getInstance().sipAccounts.isEmpty()) {
            for (SIPAccount account : SIPManager.getInstance().sipAccounts) {
                if (accountId == account.getAccountId()) {
                    isExist = true;
                    break;
                }
            }
        }
        return isExist;
    }


    /**
     * Returns the app id of the first record, in list order, that the stacks consider default, or
     * -1 when none is. For a ZRTP record, either leg being default counts. An IAX record counts
     * only while IAX runs and a registered Friend is attached.
     */
    public int getDefaultAccountId() throws SIPRuntimeException, SIPException {
        int defaultAccountId = -1;
        if (SIPManager.getInstance().sipAccounts != null) {
            if (!SIPManager.getInstance().sipAccounts.isEmpty()) {
                try {
                    for (SIPAccount sipAccount : SIPManager.getInstance().sipAccounts) {
                        if (sipAccount.getProtocol() == VoipProtocol.SIP) {
                            // The getSbSIPZRTPAccount() null check also protects records with ZRTP
                            // on whose J leg was never created because the zid path was empty.
                            if (sipAccount.isZrtpUse() && sipAccount.getSbSIPZRTPAccount() != null && (sipAccount.getSbSIPZRTPAccount().isDefault() || sipAccount.getSbSIPAccount().isDefault())) {
                                return sipAccount.getAccountId();
                            }
                            if (sipAccount.getSbSIPAccount().isDefault()) {
                                return sipAccount.getAccountId();
                            }
                        } else if (sipAccount.getProtocol() == VoipProtocol.IAX && SIPManager.getInstance().iax != null && sipAccount.getIaxAccount() != null && sipAccount.getIaxAccount().isDefault()) {
                            return sipAccount.getAccountId();
                        }
                    }
                } catch (Exception e) {
                    throw new SIPException(e);
                }
            } else { //If account List is empty;
                throw new SIPRuntimeException(Exceptions.emptyError("SIPAccount"));
            }

        } else { //Throw exception cuz the Stack/List is not initialized. Initialize the stack first.
            throw new SIPRuntimeException(Exceptions.initializationError("SIPManager"));
        }
        return defaultAccountId;
    }


    /**
     * Never returns null: an unknown id throws SIPRuntimeException, and a null list fails in the
     * for-each before the try. The IAX handlers that compare the result with null get an exception
     * instead for an unknown account.
     */
    public SIPAccount getAccountByUserAccountId(int userAccountId) {
        for (SIPAccount object : SIPManager.getInstance().sipAccounts) {
            try {
                if (userAccountId == object.getAccountId()) {
                    return object;
                }
            } catch (Exception e) {
                throw new SIPRuntimeException(Exceptions.emptyError("SIPAccount"));
            }
        }
        throw new SIPRuntimeException(Exceptions.emptyError("SIPAccount"));
    }

    /**
     * Maps a stack account id back to its record by checking the SRTP or plain leg first, then the
     * ZRTP leg. IAX records are skipped. A SIP record whose main leg is null, as during
     * updateSIPAccount's delay, makes the lookup throw as soon as the scan reaches it.
     */
    private SIPAccount getAccountByStackAccountId(int stackAccountId) {
        for (SIPAccount object : SIPManager.getInstance().sipAccounts) {
            try {
                if (object.getProtocol() == VoipProtocol.SIP) {
                    if (stackAccountId == object.getSbSIPAccount().getId()) {
                        return object;
                    } else if (object.isZrtpUse() && object.getSbSIPZRTPAccount() != null && stackAccountId == object.getSbSIPZRTPAccount().getId()) {
                        return object;
                    }
                }
            } catch (Exception e) {
                throw new SIPRuntimeException(Exceptions.emptyError("SIPAccount"));

            }
        }
        throw new SIPRuntimeException(Exceptions.emptyError("SIPAccount"));

    }


    /**
     * Returns the live list itself, so changes made by a caller change the manager's state.
     */
    public ArrayList<SIPAccount> getSipAccounts() {
        return SIPManager.getInstance().sipAccounts;
    }


    // this method will trigger register & unRegister account
    public void setSIPAccountRegistration(int userAccountId, boolean renew) throws SIPRuntimeException {
        if (SIPManager.getInstance().sipAccounts != null && !SIPManager.getInstance().sipAccounts.isEmpty()) {
            for (SIPAccount sipAccount : SIPManager.getInstance().sipAccounts) {
                if (userAccountId == sipAccount.getAccountId()) {
                    if (sipAccount.getProtocol() == VoipProtocol.SIP) {
                        try {
                            // An invalid stack account, for example one already removed, is
                            // skipped without a log entry.
                            if (sipAccount.getSbSIPAccount().isValid()) {
                                log(10, "setSIPAccountRegistration() SbSIPAccount[" + userAccountId + "/" + sipAccount.getSbSIPAccount().getId() + "] renew: " + renew);
                                sipAccount.getSbSIPAccount().setRegistration(renew);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            log(10, e);
                        }
                    } else if (sipAccount.getProtocol() == VoipProtocol.IAX) {
                        Log.d("AccIssue", "setSIPAccountRegistration-> " + sipAccount.toString());
                        if (SIPManager.getInstance().iax != null) {
                            if (renew) {
                                log(10, "setSIPAccountRegistration() SbSIPAccount[" + userAccountId + "(" + sipAccount.getSipUser() + ")]");
                                try {
                                    // IAX uses the stored domain as the server and the stored user
                                    // as the login.
                                    SIPManager.getInstance().iax.register(userAccountId, sipAccount.getSipUser(), sipAccount.getPassword(), sipAccount.getDomain(), true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    SIPManager.getInstance().iax.unregister(userAccountId, IaxAccountState.UNREGISTER);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    break;
                }
            }
        }
    }


    /**
     * True only when the combined status is REGISTERED. For ZRTP records, onRegState sets that
     * combined status only when both legs report the same non-empty reason text.
     */
    public boolean isRegistered(int userAccountId) {
        boolean isRegistered = false;
        if (SIPManager.getInstance().sipAccounts != null) {
            if (isAccountExist(userAccountId)) {
                for (SIPAccount sipAccount : SIPManager.getInstance().sipAccounts) {
                    if (sipAccount.getAccountId() != userAccountId) {
                        continue;
                    }
                    if (sipAccount.getRegistrationStatus() == SIPRegistrationStatus.REGISTERED) {
                        isRegistered = true;
                    } else {
                        isRegistered = false;
                    }
                    break;
                }
            }
        }
        return isRegistered;
    }


    public int getTotalCalls() {
        // Needs init, since the call manager is created there.
        return SIPManager.getInstance().sipCallManager.getTotalCalls();
    }


    public int getActiveCallId() {
        return SIPManager.getInstance().getSipCallManager().getActiveCallId();
    }


    public int getInactiveCallId() {
        return SIPManager.getInstance().getSipCallManager().getInactiveCallId();
    }


    /**
     * Private accessor used by the public getters and by the duration ticker.
     */
    private SIPCallManager getSipCallManager() {
        return SIPManager.getInstance().sipCallManager;
    }

    /**
     * Places an outgoing call and records it as the active CALLING call. The limit is checked
     * first: with a maximum of 2, one existing call allows a new one and two existing calls throw
     * maximumLimitReached. After the call is added, a second call puts the call SIPCallManager
     * reports as inactive on automatic hold. There is no try here, so stack and lookup exceptions
     * reach the caller unwrapped.
     */
    public void makeCall(int userAccountId, String extension, String extensionDisplayName, boolean isSecuredCall, boolean includeTransportType) throws SIPRuntimeException, SIPException {
        if (SIPManager.getInstance().sipCallManager != null) {
            if (SIPManager.getInstance().sipAccounts != null) {
                if (SIPManager.getInstance().sipCallManager.getTotalCalls() < SIPManager.getInstance().sipConfiguration.getMaximumAllowedCalls()) {
                    // Throws SIPRuntimeException for an unknown account id.
                    SIPAccount sipAccount = getAccountByUserAccountId(userAccountId);
                    Log.i("AccIssue", "Default calling SIPAccount: " + sipAccount.toString());
                    SIPCallInfo sipCallInfo = new SIPCallInfo();
                    sipCallInfo.setType(SIPCallType.OutgoingCall);
                    sipCallInfo.setState(SIPCallState.CALLING);
                    sipCallInfo.setAccount(sipAccount);
                    sipCallInfo.setExtension(extension);
                    sipCallInfo.setDisplayExtension(extensionDisplayName);
                    sipCallInfo.setIsSecureVoice(isSecuredCall);
                    sipCallInfo.setIsActive(true);
                    sipCallInfo.setProtocol(sipAccount.getProtocol());
                    log(10, "Account id: " + sipAccount.getAccountId());
                    if (sipAccount.getProtocol() == VoipProtocol.SIP && SIPManager.getInstance().sbSIP != null) {
                        // The URI has the form <sip:1002@domain>, and with includeTransportType it
                        // becomes <sip:1002@domain;transport=X>, where X is the account's
                        // transport string.
                        String callUri = "<sip:" + extension + "@" + sipAccount.getDomain();
                        if (includeTransportType) {
                            callUri += ";transport=" + sipAccount.getSipTransportType().getStrValue();
                        }
                        callUri += ">";
                        // With ZRTP, two legs race. The J-prefixed leg starts now on the ZRTP
                        // account, and the plain leg follows 500 ms later on the SRTP account.
                        // onCallState keeps whichever leg first reaches the early state, and on a
                        // disconnect falls back to the surviving leg. The ZRTP URI never carries a
                        // transport parameter.
                        if (sipAccount.isZrtpUse()) {
                            String zrtpCallUri = "<sip:J" + extension + "@" + sipAccount.getDomain() + ">";
                            log(4, "outgoing zrtp call uri: " + zrtpCallUri);
                            sipCallInfo.setSecureCallProgress(SecureCallProgress.INITIATED);
                            SbSIPCall zrtpCall = SIPManager.getInstance().sbSIP.sbSIPCall(zrtpCallUri, sipAccount.getSbSIPZRTPAccount());
                            sipCallInfo.setZrtpCall(zrtpCall);

                            final String finalCallUri = callUri;
                            // The Handler binds to the calling thread's Looper, so makeCall must
                            // run on a Looper thread when ZRTP is used.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    SbSIPCall srtpCall = SIPManager.getInstance().sbSIP.sbSIPCall(finalCallUri, sipAccount.getSbSIPAccount());
                                    sipCallInfo.setSrtpCall(srtpCall);
                                }
                            }, 500);

                            // Until the plain leg exists, the record points at the ZRTP leg, so
                            // the call id callers see first is the ZRTP leg's id.
                            sipCallInfo.setCall(zrtpCall);
                            sipCallInfo.setSecuredCallId(zrtpCall.getId());
                            ZRTP_INIT_CALL_ID = sipCallInfo.getSecuredCallId();

                        } else {
                            sipCallInfo.setSecureCallProgress(SecureCallProgress.NOT_SECURED);
                            log(4, "outgoing call uri: " + callUri);
                            SbSIPCall call = SIPManager.getInstance().sbSIP.sbSIPCall(callUri, sipAccount.getSbSIPAccount());
                            sipCallInfo.setCall(call);
                        }
                    } else if (sipAccount.getProtocol() == VoipProtocol.IAX && SIPManager.getInstance().iax != null) {
                        log(10, "IAX Account: " + sipAccount.toString());
                        // Needs the IAX account to be registered, because getIaxAccount() is null
                        // until registered() attaches the Friend. The account user is passed as
                        // login and as both caller number and caller name.
                        com.sb.sdk.sipmanager.iaxstack.protocol.Call call = sipAccount.getIaxAccount().newCall(sipAccount.getSipUser(), sipAccount.getPassword(), extension, sipAccount.getSipUser(), sipAccount.getSipUser());
                        sipCallInfo.setIaxCall(call);
                    }
                    sipCallInfo.setCallStartTimestamp(CommonMethods.getCurrentUnixTimeStamp());
                    SIPManager.getInstance().sipCallManager.addCall(sipCallInfo);
                    // callPutOnHold returns early when that call is still calling, ringing or
                    // incoming, so a call still being set up is not held.
                    if (SIPManager.getInstance().sipCallManager.getTotalCalls() > 1) {
                        int callId = SIPManager.getInstance().sipCallManager.getInactiveCallId();
                        callPutOnHold(callId, false);
                    }
                } else {
                    throw new SIPRuntimeException(Exceptions.maximumLimitReached("call", SIPManager.getInstance().sipConfiguration.getMaximumAllowedCalls()));
                }
            } else {//If account List is empty;
                throw new SIPRuntimeException(Exceptions.notFoundInListError("Account", userAccountId));
            }
        } else {
            throw new SIPRuntimeException(Exceptions.initializationError("SIPManager"));
        }
    }


    /**
     * Answers only a call in the IN_COMING_CALL state; in any other state it does nothing. If
     * another call exists, the call SIPCallManager reports as inactive is held first, so only one
     * call has live audio. The not-found SIPRuntimeException is thrown inside the try, so it
     * reaches the caller wrapped in a SIPException.
     */
    public void answerCall(int callId) throws SIPRuntimeException, SIPException {
        if (SIPManager.getInstance().sipCallManager != null) {

            try {
                if (SIPManager.getInstance().sipCallManager.checkIfCallExistByCallId(callId)) {
                    SIPCallInfo sipCallInfo = SIPManager.getInstance().sipCallManager.getSIPCallInfoByCallId(callId);
                    if (sipCallInfo.getState() == SIPCallState.IN_COMING_CALL) {
                        if (SIPManager.getInstance().sipCallManager.getTotalCalls() > 1) {
                            int inactiveCallId = SIPManager.getInstance().sipCallManager.getInactiveCallId();
                            callPutOnHold(inactiveCallId, false);
                        }
                        if (SIPManager.getInstance().sbSIP != null && sipCallInfo.getProtocol() == VoipProtocol.SIP) {
                            SIPManager.getInstance().sbSIP.sbSIPCallAccept(sipCallInfo.getCall());
                        }
                        if (SIPManager.getInstance().iax != null && sipCallInfo.getProtocol() == VoipProtocol.IAX) {
                            sipCallInfo.getIaxCall().answer();
                        }
                    }
                } else {
                    throw new SIPRuntimeException(Exceptions.notFoundInListError("Call", callId));
                }
            } catch (Exception e) {
                throw new SIPException(e);
            }

        } else {
            throw new SIPRuntimeException(Exceptions.initializationError("SIPCallManager"));

        }
    }


    /**
     * Ends a call by either route: a call still ringing in is rejected, and any other call is hung
     * up. SIP takes precedence, and IAX is used only when the call's protocol is IAX and the IAX
     * stack is running.
     */
    public void rejectCall(int callId) throws SIPRuntimeException, SIPException {
        if (SIPManager.getInstance().sipCallManager != null) {
            try {
                if (SIPManager.getInstance().sipCallManager.checkIfCallExistByCallId(callId)) {
                    SIPCallInfo sipCallInfo = SIPManager.getInstance().sipCallManager.getSIPCallInfoByCallId(callId);
                    if (SIPManager.getInstance().sipCallManager.getSIPCallInfoByCallId(callId).getState() == SIPCallState.IN_COMING_CALL) {
                        if (SIPManager.getInstance().sbSIP != null && sipCallInfo.getProtocol() == VoipProtocol.SIP) {
                            SIPManager.getInstance().sbSIP.sbSIPCallReject(sipCallInfo.getCall());
                        } else if (SIPManager.getInstance().iax != null && sipCallInfo.getProtocol() == VoipProtocol.IAX) {
                            sipCallInfo.getIaxCall().reject();
                        }
                    } else {
                        if (SIPManager.getInstance().sbSIP != null && sipCallInfo.getProtocol() == VoipProtocol.SIP) {
                            SIPManager.getInstance().sbSIP.sbSIPCallHangup(sipCallInfo.getCall());
                        } else if (SIPManager.getInstance().iax != null && sipCallInfo.getProtocol() == VoipProtocol.IAX) {
                            sipCallInfo.getIaxCall().hangup();
                        }
                    }
                } else {
                    throw new SIPRuntimeException(Exceptions.notFoundInListError("Call", callId));
                }
            } catch (Exception e) {
                throw new SIPException(e);
            }
        } else {
            throw new SIPRuntimeException(Exceptions.initializationError("SIPCallManager"));
        }
    }


    /**
     * With zero or one tracked call, every call on both stacks is hung up, whatever callId was
     * given. With more calls, a conference hangs up every tracked call, and otherwise only the
     * matching one. An unknown id with several calls does nothing.
     */
    public void hangupCall(int callId) throws SIPRuntimeException, SIPException {
        if (SIPManager.getInstance().sipCallManager != null) {
            try {
                if (SIPManager.getInstance().sipCallManager.getChannel().size() <= 1) {
                    if (SIPManager.getInstance().sbSIP != null) {
                        SIPManager.getInstance().sbSIP.sbSIPCallHangupAllCalls();
                    }
                    if (SIPManager.getInstance().iax != null) {
                        SIPManager.getInstance().iax.hangupAllCall();
                    }
                } else if (SIPManager.getInstance().sipCallManager.checkIfCallExistByCallId(callId)) {
                    if (SIPManager.getInstance().sipCallManager.isConference()) {
                        // The bound is re-read from getTotalCalls() on each pass of this loop.
                        for (int CallIndex = 0; CallIndex < SIPManager.getInstance().sipCallManager.getTotalCalls(); CallIndex++) {
                            if (SIPManager.getInstance().sipCallManager.getChannel().get(CallIndex).getProtocol() == VoipProtocol.SIP) {
                                SIPManager.getInstance().sbSIP.sbSIPCallHangup(SIPManager.getInstance().sipCallManager.getChannel().get(CallIndex).getCall());
                            } else if (SIPManager.getInstance().sipCallManager.getChannel().get(CallIndex).getProtocol() == VoipProtocol.IAX) {
                                SIPManager.getInstance().sipCallManager.getChannel().get(CallIndex).getIaxCall().hangup();
                            }
                        }
                    } else {
                        SIPCallInfo sipCallInfo = SIPManager.getInstance().sipCallManager.getSIPCallInfoByCallId(callId);
                        if (sipCallInfo.getProtocol() == VoipProtocol.SIP) {
                            SIPManager.getInstance().sbSIP.sbSIPCallHangup(sipCallInfo.getCall());
                        } else if (sipCallInfo.getProtocol() == VoipProtocol.IAX) {
                            sipCallInfo.getIaxCall().hangup();
                        }
                    }
                }
            } catch (SIPException e) {
                throw new SIPException(e);
            }

        } else {
            throw new SIPRuntimeException(Exceptions.initializationError("SIPCallManager"));
        }
    }


    /**
     * IAX calls are muted one by one right away, while SIP calls are collected and muted in one
     * stack call. The flag stored in SIPCallManager is reapplied later when audio is reconnected
     * in onCallMediaState, splitSlots and answered. Before init this does nothing and throws
     * nothing.
     */
    public void muteCall(boolean isMute) throws SIPRuntimeException, SIPException {
        if (SIPManager.getInstance().sipCallManager != null) {
            try {
                ArrayList<SbSIPCall> sbSIPCallList = new ArrayList<>();
                for (SIPCallInfo sipCallInfo : SIPManager.getInstance().sipCallManager.getChannel()) {
                    if (sipCallInfo.getProtocol() == VoipProtocol.SIP) {
                        sbSIPCallList.add(sipCallInfo.getCall());
                    }
                    if (sipCallInfo.getProtocol() == VoipProtocol.IAX && SIPManager.getInstance().iax != null) {
                        if (isMute) {
                            sipCallInfo.getIaxCall().mute();
                        } else {
                            sipCallInfo.getIaxCall().unMute();
                        }
                    }
                }
                SIPManager.getInstance().sipCallManager.setMute(isMute);
                if (sbSIPCallList.size() > 0 && SIPManager.getInstance().sbSIP != null) {
                    SIPManager.getInstance().sbSIP.sbSIPSetMicMute(sbSIPCallList, isMute);
                }
            } catch (Exception e) {
                throw new SIPException(e);
            }
        }
    }


    /**
     * Sends a DTMF digit as signalling. For SIP the whole string goes to the stack. For IAX only
     * the first character is sent, so "12" sends 1, and an empty string throws
     * ArrayIndexOutOfBoundsException.
     */
    public void sendOutBandDTMF(String digit, int callId) throws SIPRuntimeException, SIPException {
        if (SIPManager.getInstance().sipCallManager != null) {
            SIPCallInfo sipCallInfo = SIPManager.getInstance().sipCallManager.getSIPCallInfoByCallId(callId);
            if (sipCallInfo.getProtocol() == VoipProtocol.SIP) {
                if (SIPManager.getInstance().sbSIP != null) {
                    try {
                        SIPManager.getInstance().sbSIP.sbSIPSendOutBandDTMF(digit, SIPManager.getInstance().sipCallManager.getSIPCallInfoByCallId(callId).getCall());
                    } catch (SIPException e) {
                        throw new SIPException(e);
                    }
                }
            }
            if (sipCallInfo.getProtocol() == VoipProtocol.IAX && SIPManager.getInstance().iax != null) {
                sipCallInfo.getIaxCall().sendDTMF(digit.toCharArray()[0]);
            }
        } else {
            throw new SIPRuntimeException(Exceptions.initializationError("SIPCallManager"));
        }

    }


    /**
     * In-band DTMF is supported only for SIP; IAX calls are ignored. A ToneGenerator is created
     * for the call on first use with the arguments 8000 and 1 and reused for later digits. The
     * tone is queued and the generator connected to every audio stream that is active or on remote
     * hold, so the tone is mixed into what the far end hears.
     */
    public void sendInBandDTMF(char digit, int callId) throws SIPRuntimeException, SIPException {
        if (SIPManager.getInstance().sipCallManager != null) {
            SIPCallInfo sipCallInfo = SIPManager.getInstance().sipCallManager.getSIPCallInfoByCallId(callId);
            if (sipCallInfo.getProtocol() == VoipProtocol.SIP) {
                if (SIPManager.getInstance().sbSIP != null) {
                    try {
                        ToneGenerator toneGen;
                        // Printed to standard output regardless of debugLevel.
                        System.out.println(SIPManager.getInstance().getClass().getSimpleName() + " => SendInBandDTMF => digit: " + digit);
                        if (isExistToneGenerator(callId)) {
                            toneGen = getToneGeneratorByCallId(callId);
                        } else {
                            toneGen = new ToneGenerator();
                            toneGen.createToneGenerator(8000, 1);
                            setToneGeneratorByCallId(callId, toneGen);
                        }
                        SIPManager.getInstance().sbSIP.sbSIPSendInBandDTMF(digit, toneGen);
                        CallMediaInfoVector callMediaInfoVector = sipCallInfo.getCall().getInfo().getMedia();
                        for (long index = 0; index < callMediaInfoVector.size(); index++) {
                            CallMediaInfo callMediaInfo = callMediaInfoVector.get((int) index);
                            if (callMediaInfo.getType() == sbmedia_type.SBMEDIA_TYPE_AUDIO &&
                                    (callMediaInfo.getStatus() == sbsua_call_media_status.SBSUA_CALL_MEDIA_ACTIVE ||
                                            callMediaInfo.getStatus() == sbsua_call_media_status.SBSUA_CALL_MEDIA_REMOTE_HOLD)) {
                                AudioMedia audioMedia = AudioMedia.typecastFromMedia(sipCallInfo.getCall().getMedia(index));
                                toneGen.startTransmit(audioMedia);
                            }
                        }

                    } catch (SIPException e) {
                        throw new SIPException(e);
                    } catch (Exception e) {
                        throw new SIPException(e);
                    }
                }
            }
        } else {
            throw new SIPRuntimeException(Exceptions.initializationError("SIPCallManager"));
        }
    }

    /**
     * Starts the one-second ticker if none is running. Each tick adds a second only to IN_CALL
     * calls but reports every tracked call to OnInCallDurationUpdate. Scheduling happens on the
     * scheduler thread, so the many callers (confirm, answer, IAX hold and unhold) cannot create a
     * second ticker.
     */
    private void startCallDuration() throws SIPRuntimeException {
        final Runnable beeper = new Runnable() {
            public void run() {
                for (SIPCallInfo sipCallInfo : SIPManager.getInstance().getSipCallManager().getChannel()) {
                    // The per-call try keeps one failing call from escaping the task; an exception
                    // escaping a fixed-rate task would cancel all later ticks.
                    try {
                        if (sipCallInfo.getState() == SIPCallState.IN_CALL) {
                            sipCallInfo.setCallDuration(sipCallInfo.getCallDuration() + 1);
                        }
                        if (sipCallBacks != null) {
                            sipCallBacks.OnInCallDurationUpdate(sipCallInfo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        scheduler.execute(new Runnable() {
            public void run() {
                if (beeperHandle == null) {
                    beeperHandle = scheduler.scheduleAtFixedRate(beeper, 0, 1, TimeUnit.SECONDS);
                }
            }
        });
    }

    /**
     * Cancels the ticker with interruption and clears the handle. It is queued on the same thread,
     * so it runs after any start requested before it.
     */
    private void stopCallDuration() {
        scheduler.schedule(new Runnable() {
            public void run() {
                if (beeperHandle != null) {
                    beeperHandle.cancel(true);
                    beeperHandle = null;
                }
            }
        }, 0, TimeUnit.SECONDS);
    }


    /**
     * Blind transfer. SIP sends a transfer request to the stack, and IAX hands it to the account's
     * Friend. The outcome arrives through onCallTransferStatus or transfer(). An unknown call id
     * does nothing.
     */
    public void transferCall(String phoneNumberOrExtension, int callID, int userAccountId)
            throws SIPRuntimeException, SIPException {
        if (SIPManager.getInstance().sipCallManager != null) {

            try {
                if (SIPManager.getInstance().sipCallManager.checkIfCallExistByCallId(callID)) {
                    SIPAccount sipAccount = getAccountByUserAccountId(userAccountId);
                    if (sipAccount.getProtocol() == VoipProtocol.SIP) {
                        String transferUri = "<sip:" + phoneNumberOrExtension + "@" + sipAccount.getDomain();
                        // The transport parameter is added only for secured accounts, unlike
                        // makeCall, where the caller decides; for example
                        // <sip:2000@domain;transport=X>.
                        if (sipAccount.isSecuredAccount()) {
                            transferUri += ";transport=" + sipAccount.getSipTransportType().getStrValue();
                        }
                        transferUri += ">";
                        log(4, "outgoing call uri: " + transferUri);
                        SbSIPCall sbSIPCall = SIPManager.getInstance().sipCallManager.getSIPCallInfoByCallId(callID).getCall();
                        SIPManager.getInstance().sbSIP.sbSIPCallTransfer(transferUri, sbSIPCall);

                    } else if (sipAccount.getProtocol() == VoipProtocol.IAX) {
                        SIPCallInfo sipCallInfo = SIPManager.getInstance().sipCallManager.getSIPCallInfoByCallId(callID);
                        sipAccount.getIaxAccount().callTransfer(phoneNumberOrExtension, sipCallInfo.getIaxCall());
                    }
                }
            } catch (Exception e) {
                throw new SIPException(e);
            }

        } else {
            throw new SIPRuntimeException(Exceptions.initializationError("SIPManager"));
        }

    }


    /**
     * Requests hold and leaves the media status unchanged; onCallMediaState or the IAX hold()
     * event records LOCAL_HOLD later. In a conference the id only has to exist, and every IN_CALL
     * call is held, with its manual flag set to isManual, which can also clear it.
     */
    public void callPutOnHold(int callId, boolean isManual) throws SIPRuntimeException, SIPException {
        if (SIPManager.getInstance().sipCallManager != null) {
            try {
                if (SIPManager.getInstance().sipCallManager.checkIfCallExistByCallId(callId)) {
                    if (SIPManager.getInstance().sipCallManager.isConference()) {
                        for (SIPCallInfo conferenceSIPCallInfo : SIPManager.getInstance().sipCallManager.getChannel()) {
                            if (conferenceSIPCallInfo.getState() == SIPCallState.IN_CALL) {
                                conferenceSIPCallInfo.setManualHoldState(isManual);
                                if (conferenceSIPCallInfo.getProtocol() == VoipProtocol.SIP && SIPManager.getInstance().sbSIP != null) {
                                    SIPManager.getInstance().sbSIP.sbSIPCallPutOnHold(conferenceSIPCallInfo.getCall());
                                }
                                if (conferenceSIPCallInfo.getProtocol() == VoipProtocol.IAX && SIPManager.getInstance().iax != null) {
                                    conferenceSIPCallInfo.getIaxCall().hold();
                                }
                            }
                        }
                    } else {
                        SIPCallInfo sipCallInfo = SIPManager.getInstance().sipCallManager.getSIPCallInfoByCallId(callId);
                        // Calls still being set up are left alone, which is what makes the
                        // automatic hold in makeCall and answerCall a no-op for a call that is
                        // still ringing.
                        if (sipCallInfo.getState() == SIPCallState.IN_COMING_CALL ||
                                sipCallInfo.getState() == SIPCallState.REMOTE_RINGING ||
                                sipCallInfo.getState() == SIPCallState.CALLING) {
                            return;
                        }
                        // Only a manual hold sets the flag; an automatic hold never clears an
                        // earlier manual one.
                        if (isManual) {
                            sipCallInfo.setManualHoldState(isManual);
                        }
                        if (sipCallInfo.getProtocol() == VoipProtocol.SIP && SIPManager.getInstance().sbSIP != null) {
                            SIPManager.getInstance().sbSIP.sbSIPCallPutOnHold(sipCallInfo.getCall());
                        }
                        if (sipCallInfo.getProtocol() == VoipProtocol.IAX && SIPManager.getInstance().iax != null) {
                            sipCallInfo.getIaxCall().hold();
                        }
                    }

                } else {
                    throw new SIPRuntimeException(Exceptions.notFoundInListError("Call", callId));
                }
            } catch (SIPException e) {
                throw new SIPException(e);
            }

        } else {
            throw new SIPRuntimeException(Exceptions.initializationError("SIPCallManager"));

        }
    }

    /**
     * Skips the existence check, the conference expansion and the setup-state guard of
     * callPutOnHold. switchCalls and splitCalls use it for the single call they have already
     * chosen.
     */
    private void callPutOnHoldRaw(int callId, boolean isManual) throws SIPRuntimeException, SIPException {
        if (SIPManager.getInstance().sipCallManager != null) {
            try {

                SIPCallInfo sipCallInfo = SIPManager.getInstance().sipCallManager.getSIPCallInfoByCallId(callId);
                if (isManual) {
                    sipCallInfo.setManualHoldState(isManual);
                }
                if (sipCallInfo.getProtocol() == VoipProtocol.SIP && SIPManager.getInstance().sbSIP != null) {
                    SIPManager.getInstance().sbSIP.sbSIPCallPutOnHold(sipCallInfo.getCall());
                }
                if (sipCallInfo.getProtocol() == VoipProtocol.IAX && SIPManager.getInstance().iax != null) {
                    sipCallInfo.getIaxCall().hold();
                }

            } catch (Exception e) {
                throw new SIPException(e);
            }

        } else {
            throw new SIPRuntimeException(Exceptions.initializationError("SIPCallManager"));
        }
    }

    /**
     * Resumes a locally held call unless the user held it by hand. For example, a call held
     * manually stays held when canOverride is false, while mergeCalls passes true to force it
     * back. In a conference every locally held call is considered, and the setup-state guard is
     * not applied.
     */
    public void callTakeOffHold(int callId, boolean canOverride) throws SIPRuntimeException, SIPException {
        if (SIPManager.getInstance().sipCallManager != null) {
            try {
                if (SIPManager.getInstance().sipCallManager.checkIfCallExistByCallId(callId)) {
                    if (SIPManager.getInstance().sipCallManager.isConference()) {

                        for (SIPCallInfo conferenceSIPCallInfo : SIPManager.getInstance().sipCallManager.getChannel()) {
                            if (conferenceSIPCallInfo.getMediaStatus() == SIPCallMediaStatus.CALL_MEDIA_LOCAL_HOLD) {
                                // Resuming clears the manual flag, so a later automatic resume is
                                // not blocked.
                                if (!conferenceSIPCallInfo.isManualHoldState() || (conferenceSIPCallInfo.isManualHoldState() && canOverride)) {
                                    conferenceSIPCallInfo.setManualHoldState(false);
                                    if (conferenceSIPCallInfo.getProtocol() == VoipProtocol.SIP && SIPManager.getInstance().sbSIP != null) {
                                        SIPManager.getInstance().sbSIP.sbSIPCallTakeOffHold(conferenceSIPCallInfo.getCall());
                                    }
                                    if (conferenceSIPCallInfo.getProtocol() == VoipProtocol.IAX && SIPManager.getInstance().iax != null) {
                                        conferenceSIPCallInfo.getIaxCall().unHold();
                                    }
                                }
                            }
                        }
                    } else {
                        SIPCallInfo sipCallInfo = SIPManager.getInstance().sipCallManager.getSIPCallInfoByCallId(callId);
                        if (sipCallInfo.getState() == SIPCallState.IN_COMING_CALL ||
                                sipCallInfo.getState() == SIPCallState.REMOTE_RINGING ||
                                sipCallInfo.getState() == SIPCallState.CALLING) {
                            return;
                        }
                        if (!sipCallInfo.isManualHoldState() || (sipCallInfo.isManualHoldState() && canOverride)) {
                            sipCallInfo.setManualHoldState(false);
                            if (sipCallInfo.getProtocol() == VoipProtocol.SIP && SIPManager.getInstance().sbSIP != null) {
                                SIPManager.getInstance().sbSIP.sbSIPCallTakeOffHold(sipCallInfo.getCall());
                            }
                            if (sipCallInfo.getProtocol() == VoipProtocol.IAX && SIPManager.getInstance().iax != null) {
                                sipCallInfo.getIaxCall().unHold();
                            }
                        }
                    }
                } else {
                    throw new SIPRuntimeException(Exceptions.notFoundInListError("Call", callId));
                }
            } catch (SIPException e) {
                throw new SIPException(e);
            }

        } else {
            throw new SIPRuntimeException(Exceptions.initializationError("SIPCallManager"));
        }
    }

    /**
     * Like callTakeOffHold for one call, but with no existence or conference check; the
     * setup-state guard is kept. An unknown id fails inside the try and comes back as
     * SIPException.
     */
    private void callTakeOffHoldRaw(int callId, boolean canOverride) throws SIPRuntimeException, SIPException {
        if (SIPManager.getInstance().sipCallManager != null) {
            try {
                SIPCallInfo sipCallInfo = SIPManager.getInstance().sipCallManager.getSIPCallInfoByCallId(callId);
                if (sipCallInfo.getState() == SIPCallState.IN_COMING_CALL ||
                        sipCallInfo.getState() == SIPCallState.REMOTE_RINGING ||
                        sipCallInfo.getState() == SIPCallState.CALLING) {
                    return;
                }
                log(4, "callTakeOffHoldRaw => callId: " + callId + " | isManualHoldState: " + sipCallInfo.isManualHoldState() + " | manualOverride: " + canOverride);
                if (!sipCallInfo.isManualHoldState() || (sipCallInfo.isManualHoldState() && canOverride)) {
                    sipCallInfo.setManualHoldState(false);
                    if (sipCallInfo.getProtocol() == VoipProtocol.SIP && SIPManager.getInstance().sbSIP != null) {
                        SIPManager.getInstance().sbSIP.sbSIPCallTakeOffHold(sipCallInfo.getCall());
                    }
                    if (sipCallInfo.getProtocol() == VoipProtocol.IAX && SIPManager.getInstance().iax != null) {
                        sipCallInfo.getIaxCall().unHold();
                    }
                }


            } catch (Exception e) {
                throw new SIPException(e);
            }
        } else {
            throw new SIPRuntimeException(Exceptions.initializationError("SIPCallManager"));
        }

    }


    /**
     * Two-step switch between two calls. When the active call is established and not locally held,
     * it is marked for switching and held, and the media callback for that hold makes the other
     * call active and resumes it. When the active call is still being set up or already held, the
     * other call becomes active and is resumed immediately. Any failure becomes a generic
     * SIPRuntimeException without its cause.
     */
    public void switchCalls() throws SIPRuntimeException {

        if (SIPManager.getInstance().sipCallManager != null) {
            try {
                SIPCallInfo activeCall = SIPManager.getInstance().sipCallManager.getActiveCall();
                if (activeCall.getState() != SIPCallState.CALLING &&
                        activeCall.getState() != SIPCallState.REMOTE_RINGING &&
                        activeCall.getState() != SIPCallState.IN_COMING_CALL &&
                        activeCall.getMediaStatus() != SIPCallMediaStatus.CALL_MEDIA_LOCAL_HOLD) {
                    isSwitching = true;
                    if (activeCall.getProtocol() == VoipProtocol.SIP) {
                        int callID = activeCall.getCall().getId();
                        callPutOnHoldRaw(callID, false);

                    } else if (activeCall.getProtocol() == VoipProtocol.IAX) {
                        // IAX calls are addressed by their line number wherever these methods
                        // expect a call id.
                        callPutOnHoldRaw(activeCall.getIaxCall().getLno(), false);
                    }

                } else {
                    int inActiveCallID = SIPManager.getInstance().sipCallManager.getInactiveCallId();
                    SIPManager.getInstance().sipCallManager.setAsActiveCallByCallId(inActiveCallID);
                    activeCall = SIPManager.getInstance().sipCallManager.getActiveCall();
                    if (SIPManager.getInstance().sipCallBacks != null) {
                        SIPManager.getInstance().sipCallBacks.OnCallUpdate(activeCall, SIPCallUpdate.CALL_SWITCH);
                    }
                    if (activeCall.getProtocol() == VoipProtocol.SIP) {
                        int currCallID = activeCall.getCall().getId();
                        callTakeOffHoldRaw(currCallID, false);
                    } else if (activeCall.getProtocol() == VoipProtocol.IAX) {
                        callTakeOffHoldRaw(activeCall.getIaxCall().getLno(), false);
                    }
                }
            } catch (Exception e) {
                throw new SIPRuntimeException(Exceptions.nullError("Call Switch Error"));
            }
        } else {
            throw new SIPRuntimeException(Exceptions.initializationError("SIPCallManager"));
        }

    }

    /**
     * Resumes every locally held call with override and sets isMerging. The audio bridge is built
     * in mergeSlots once the media callbacks report both the active and inactive calls as active.
     */
    public void mergeCalls() throws SIPRuntimeException {
        if (SIPManager.getInstance().sipCallManager != null) {
            try {
                isMerging = true;
                for (int CallIndex = 0; CallIndex < SIPManager.getInstance().sipCallManager.getTotalCalls(); CallIndex++) {
                    SIPCallInfo singleCall = SIPManager.getInstance().sipCallManager.getChannel().get(CallIndex);
                    if (singleCall.getMediaStatus() == SIPCallMediaStatus.CALL_MEDIA_LOCAL_HOLD) {
                        if (singleCall.getProtocol() == VoipProtocol.SIP) {
                            int CallID = singleCall.getCall().getId();
                            callTakeOffHold(CallID, true);
                        } else if (singleCall.getProtocol() == VoipProtocol.IAX) {
                            callTakeOffHold(singleCall.getIaxCall().getLno(), true);
                        }
                    }
                }
            } catch (Exception e) {
                throw new SIPRuntimeException(Exceptions.nullError("Call Merge Error"));
            }

        } else {
            throw new SIPRuntimeException(Exceptions.initializationError("SIPCallManager"));
        }

    }

    /**
     * Cross-connects the calls' audio. It does nothing unless every call's media is active. It
     * takes the first usable audio stream of each SIP call, or the IAX call's media, and starts
     * transmission from each stream to every other one: 0→1 and 1→0 for two calls, six links for
     * three. Only after that are the conference flag and CALL_MERGE reported; a failure is
     * swallowed and leaves the flag unchanged.
     */
    private void mergeSlots() {
        try {
            AudioMedia[] audioMedias = new AudioMedia[SIPManager.getInstance().sipCallManager.getTotalCalls()];
            for (int CallIndex = 0; CallIndex < SIPManager.getInstance().sipCallManager.getTotalCalls(); CallIndex++) {
                if (SIPManager.getInstance().sipCallManager.getChannel().get(CallIndex).getMediaStatus() != SIPCallMediaStatus.CALL_MEDIA_ACTIVE) {
                    return;
                }
            }
            for (int CallIndex = 0; CallIndex < audioMedias.length; CallIndex++) {
                SIPCallInfo singleCall = SIPManager.getInstance().sipCallManager.getChannel().get(CallIndex);
                if (singleCall.getProtocol() == VoipProtocol.SIP) {
                    Call call = SIPManager.getInstance().sipCallManager.getChannel().get(CallIndex).getCall();
                    CallInfo callInfo = call.getInfo();
                    for (long MediaIndex = 0; MediaIndex < callInfo.getMedia().size(); MediaIndex++) {
                        if (callInfo.getMedia().get((int) MediaIndex).getType() == sbmedia_type.SBMEDIA_TYPE_AUDIO) {
                            AudioMedia audioMedia = AudioMedia.typecastFromMedia(call.getMedia(MediaIndex));
                            if (audioMedia != null) {
                                audioMedias[CallIndex] = audioMedia;
                                break;
                            }
                        }
                    }
                } else if (singleCall.getProtocol() == VoipProtocol.IAX) {
                    audioMedias[CallIndex] = singleCall.getIaxCall().getMedia();
                }
            }
            for (int i = 0; i < audioMedias.length; i++) {
                for (int j = 0; j < audioMedias.length; j++) {
                    // Calls with no usable audio stream keep a null slot and are skipped here,
                    // while the remaining calls are still linked.
                    if (i != j && audioMedias[i] != null && audioMedias[j] != null) {
                        log(10, i + ".startTransmit(" + j + ")");
                        audioMedias[i].startTransmit(audioMedias[j]);
                    }
                }
            }
            SIPManager.getInstance().sipCallManager.setConference(true);
            if (SIPManager.getInstance().sipCallBacks != null) {
                SIPManager.getInstance().sipCallBacks.OnCallUpdate(SIPManager.getInstance().sipCallManager.getActiveCall(), SIPCallUpdate.CALL_MERGE);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Two-step split of a merged pair. If the inactive call is still active, it is held and
     * isSplitting set, and the hold callback later runs splitSlots and resumes the active call if
     * it is held. If the inactive call is already locally held, the audio is split and the active
     * call resumed at once. Any other media status does nothing.
     */
    public void splitCalls() throws SIPRuntimeException {
        log(10, "splitting Calls.......");
        if (SIPManager.getInstance().sipCallManager != null) {
            try {
                SIPCallInfo inactiveCall = SIPManager.getInstance().sipCallManager.getInactiveCall();
                if (inactiveCall.getMediaStatus() == SIPCallMediaStatus.CALL_MEDIA_ACTIVE) {
                    isSplitting = true;
                    if (inactiveCall.getProtocol() == VoipProtocol.SIP) {
                        int callID = inactiveCall.getCall().getId();
                        callPutOnHoldRaw(callID, false);
                    } else if (inactiveCall.getProtocol() == VoipProtocol.IAX) {
                        callPutOnHoldRaw(inactiveCall.getIaxCall().getLno(), false);
                    }
                    log(10, "splitting Calls  holding inactive call [" + inactiveCall.getExtension() + "]");
                } else if (inactiveCall.getMediaStatus() == SIPCallMediaStatus.CALL_MEDIA_LOCAL_HOLD) {
                    splitSlots();
                    int currCallID = SIPManager.getInstance().sipCallManager.getActiveCallId();
                    callTakeOffHoldRaw(currCallID, false);
                    log(10, "splitting Calls  unHolding Active call [" + SIPManager.getInstance().sipCallManager.getActiveCall().getExtension() + "]");
                }
            } catch (Exception e) {
                throw new SIPRuntimeException(Exceptions.nullError("Call Split Error"));
            }

        } else {
            throw new SIPRuntimeException(Exceptions.initializationError("SIPCallManager"));
        }

    }

    /**
     * Returns each call to its own device audio after a merge. Every call's stream is connected to
     * the speaker, and the microphone is connected only to calls whose media is active. The
     * capture level is reset from the mute flag, 0.0 when muted and 1.0 otherwise. It then clears
     * the conference flag and reports CALL_SPLIT.
     */
    private void splitSlots() {
        try {
            AudioMedia[] audioMedias = new AudioMedia[SIPManager.getInstance().sipCallManager.getTotalCalls()];
            SIPCallInfo[] sipCallInfos = new SIPCallInfo[SIPManager.getInstance().sipCallManager.getTotalCalls()];
            for (int CallIndex = 0; CallIndex < audioMedias.length; CallIndex++) {
                SIPCallInfo singleCall = SIPManager.getInstance().sipCallManager.getChannel().get(CallIndex);
                SIPCallInfo sipCallInfo = SIPManager.getInstance().sipCallManager.getChannel().get(CallIndex);
                sipCallInfos[CallIndex] = sipCallInfo;
                if (singleCall.getProtocol() == VoipProtocol.SIP) {
                    CallInfo callInfo = sipCallInfo.getCall().getInfo();
                    for (long MediaIndex = 0; MediaIndex < callInfo.getMedia().size(); MediaIndex++) {
                        if (callInfo.getMedia().get((int) MediaIndex).getType() == sbmedia_type.SBMEDIA_TYPE_AUDIO) {
                            AudioMedia audioMedia = AudioMedia.typecastFromMedia(sipCallInfo.getCall().getMedia(MediaIndex));
                            if (audioMedia != null) {
                                audioMedias[CallIndex] = audioMedia;
                                break;
                            }
                        }
                    }
                } else if (singleCall.getProtocol() == VoipProtocol.IAX) {
                    audioMedias[CallIndex] = singleCall.getIaxCall().getMedia();
                }
            }

            for (int i = 0; i < audioMedias.length; i++) {
                if (audioMedias[i] != null) {
                    log(4, "splitSlots()-> (remote audio to speaker) AudioMedia : " + audioMedias[i].getPortId());
                    if (sipCallInfos[i].getMediaStatus() == SIPCallMediaStatus.CALL_MEDIA_ACTIVE) {
                        SbSIP.getEndpoint().audDevManager().getCaptureDevMedia().startTransmit(audioMedias[i]);
                    }
                    if (SIPManager.getInstance().sipCallManager.isMute()) {
                        SbSIP.getEndpoint().audDevManager().getCaptureDevMedia().adjustTxLevel(0.0f);
                    } else {
                        SbSIP.getEndpoint().audDevManager().getCaptureDevMedia().adjustTxLevel(1.0f);
                    }
                    audioMedias[i].startTransmit(SbSIP.getEndpoint().audDevManager().getPlaybackDevMedia());

                }
            }
            SIPManager.getInstance().sipCallManager.setConference(false);
            if (SIPManager.getInstance().sipCallBacks != null) {
                SIPManager.getInstance().sipCallBacks.OnCallUpdate(SIPManager.getInstance().sipCallManager.getActiveCall(), SIPCallUpdate.CALL_SPLIT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null before init instead of throwing.
     */
    public SIPCallInfo getActiveCall() {
        if (SIPManager.getInstance().sipCallManager != null) {
            return SIPManager.getInstance().sipCallManager.getActiveCall();
        }
        return null;
    }

    public void updateContactId(int callId, long contactId) {
        if (SIPManager.getInstance().sipCallManager != null) {
            SIPManager.getInstance().sipCallManager.updateContactId(callId, contactId);
        }
    }

    /**
     * Marks the short authentication string as verified on the stack call, then refreshes the
     * record's secure state, which notifies the app when the voice is secure. Errors are printed,
     * not thrown.
     */
    public void confirmZRTPSAS(int callId) throws SIPRuntimeException {
        if (SIPManager.getInstance().sipCallManager != null) {
            try {
                SIPCallInfo sipCallInfo = SIPManager.getInstance().sipCallManager.getSIPCallInfoByCallId(callId);
                sipCallInfo.getCall().zrtpSASVerified();
                SIPManager.getInstance().updateCallSecureState(sipCallInfo);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            throw new SIPRuntimeException(Exceptions.initializationError("SIPCallManager"));
        }
    }

    /**
     * Revokes SAS verification on the stack call and refreshes the secure state; errors are
     * printed and swallowed.
     */
    public void revokeZRTPSAS(int callId) throws SIPRuntimeException {
        if (SIPManager.getInstance().sipCallManager != null) {
            try {
                SIPCallInfo sipCallInfo = SIPManager.getInstance().sipCallManager.getSIPCallInfoByCallId(callId);
                sipCallInfo.getCall().zrtpSASRevoked();
                SIPManager.getInstance().updateCallSecureState(sipCallInfo);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            throw new SIPRuntimeException(Exceptions.initializationError("SIPCallManager"));
        }
    }

    /**
     * Turns ZRTP on or off for the call's current stack leg; failures, including an unknown id,
     * are only printed.
     */
    public void enableZRTP(int callId, boolean enable) throws SIPRuntimeException {
        if (SIPManager.getInstance().sipCallManager != null) {
            try {
                SIPCallInfo sipCallInfo = SIPManager.getInstance().sipCallManager.getSIPCallInfoByCallId(callId);
                sipCallInfo.getCall().zrtpEnable(enable);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            throw new SIPRuntimeException(Exceptions.initializationError("SIPCallManager"));
        }
    }

    /**
     * Returns false when the lookup or the stack query fails, the same as when ZRTP is off.
     */
    public boolean isEnableZRTP(int callId) throws SIPRuntimeException {
        boolean ret = false;
        if (SIPManager.getInstance().sipCallManager != null) {
            try {
                SIPCallInfo sipCallInfo = SIPManager.getInstance().sipCallManager.getSIPCallInfoByCallId(callId);
                ret = sipCallInfo.getCall().zrtpIsEnable();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            throw new SIPRuntimeException(Exceptions.initializationError("SIPCallManager"));
        }
        return ret;
    }

    /**
     * Asks the stack to start ZRTP negotiation on the call's current leg; errors are printed.
     */
    public void startZRTP(int callId) throws SIPRuntimeException {
        if (SIPManager.getInstance().sipCallManager != null) {
            try {
                SIPCallInfo sipCallInfo = SIPManager.getInstance().sipCallManager.getSIPCallInfoByCallId(callId);
                sipCallInfo.getCall().zrtpStart();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            throw new SIPRuntimeException(Exceptions.initializationError("SIPCallManager"));
        }
    }

    /**
     * Stops ZRTP on the call's current leg; errors are printed.
     */
    public void stopZRTP(int callId) throws SIPRuntimeException {
        if (SIPManager.getInstance().sipCallManager != null) {
            try {
                SIPCallInfo sipCallInfo = SIPManager.getInstance().sipCallManager.getSIPCallInfoByCallId(callId);
                sipCallInfo.getCall().zrtpStop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            throw new SIPRuntimeException(Exceptions.initializationError("SIPCallManager"));
        }
    }

    /**
     * Returns null on any lookup or stack failure; updateCallSecureState then keeps the SAS values
     * it already has.
     */
    private ZrtpStateInfo getZRTPInfoFromCall(int callId) {
        ZrtpStateInfo zrtpInfo = null;
        if (SIPManager.getInstance().sipCallManager != null) {
            try {
                SIPCallInfo sipCallInfo = SIPManager.getInstance().sipCallManager.getSIPCallInfoByCallId(callId);
                zrtpInfo = sipCallInfo.getCall().getZrtpStateInfo();

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            throw new SIPRuntimeException(Exceptions.initializationError("SIPCallManager"));
        }
        return zrtpInfo;
    }

    /**
     * Returns null on failure, which updateCallSecureState treats like an empty string: not
     * secure.
     */
    private String callSecureMediaInfo(int callId) {
        String info = null;
        if (SIPManager.getInstance().sipCallManager != null) {
            try {
                SIPCallInfo sipCallInfo = SIPManager.getInstance().sipCallManager.getSIPCallInfoByCallId(callId);
                info = sipCallInfo.getCall().callSecureMediaInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            throw new SIPRuntimeException(Exceptions.initializationError("SIPCallManager"));
        }
        return info;
    }

    /**
     * Recomputes the secure fields of a call and stores the record back. For ZRTP accounts the
     * voice counts as secure when the stack returns non-empty secure media info, and the SAS comes
     * from the ZRTP state when available. Other accounts have all secure fields cleared. The app
     * is told only when the result is secure, so non-ZRTP calls never trigger
     * onUpdateCallSecureMediaState.
     */
    private void updateCallSecureState(SIPCallInfo sipCallInfo) {
        try {
            log(10, "updateCallSecureState()  isZrtpUse: " + sipCallInfo.getAccount().isZrtpUse());
            if (sipCallInfo.getAccount().isZrtpUse()) {
                String secureInfo = SIPManager.getInstance().callSecureMediaInfo(sipCallInfo.getCall().getId());
                sipCallInfo.setSecuredInfo(secureInfo);
                sipCallInfo.setIsSecureVoice(!TextUtils.isEmpty(secureInfo));
                sipCallInfo.setSasVerified(sipCallInfo.isSasVerified());
                log(10, "updateCallSecureState()  secureInfo: " + secureInfo);
                ZrtpStateInfo zrtpStateInfo = SIPManager.getInstance().getZRTPInfoFromCall(sipCallInfo.getCall().getId());
                if (zrtpStateInfo != null) {
                    sipCallInfo.setSas(zrtpStateInfo.getSas());
                    sipCallInfo.setSasVerified(zrtpStateInfo.getSas_verified());
                }
                log(10, "updateCallSecureState()  sas: " + sipCallInfo.getSas());
                log(10, "updateCallSecureState()  isSasVerified: " + sipCallInfo.isSasVerified());
            } else {
                sipCallInfo.setSecuredInfo("");
                sipCallInfo.setIsSecureVoice(false);
                sipCallInfo.setSasVerified(false);
                sipCallInfo.setSas("");
                sipCallInfo.setSasVerified(false);
            }
            SIPManager.getInstance().sipCallManager.setSIPCallInfoByCallId(sipCallInfo);

            if (SIPManager.getInstance().sipCallBacks != null && sipCallInfo.isSecureVoice()) {
                SIPManager.getInstance().sipCallBacks.onUpdateCallSecureMediaState(sipCallInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CallStatistics getCallStatistics(int callId) throws SIPRuntimeException, InvalidLisenceException {
        CallStatistics callStatistics = new CallStatistics();
        // The single & evaluates both sides, and the build flag can turn statistics off entirely.
        // In that case, or for an unknown call, an empty CallStatistics object is returned rather
        // than null.
        if (SIPManager.getInstance().sipCallManager != null & BuildConfig.ALLOW_CALLSTASTIC) {
            try {
                if (SIPManager.getInstance().sipCallManager.checkIfCallExistByCallId(callId)) {
                    callStatistics = SIPManager.getInstance().sipCallManager.getCallStatisticsByCallId(callId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return callStatistics;
    }

    /**
     * Passes 200 to the engine when enabled and 0 when disabled, with the default echo flag. It
     * does nothing before init, and errors are printed.
     */
    public void setEchoOptions(boolean isEnable) {

        try {
            if (SIPManager.getInstance().sbSIP != null) {
                if (isEnable)
                    SIPManager.getInstance().sbSIP.setEchoOptions(200, EchoFlag.ECHO_DEFAULT);
                else
                    SIPManager.getInstance().sbSIP.setEchoOptions(0, EchoFlag.ECHO_DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns null before init or when the call manager fails.
     */
    public ArrayList<CallStatistics> getStoreCallStatistics() {

        if (SIPManager.getInstance().sipCallManager != null) {
            try {
                return SIPManager.getInstance().sipCallManager.getStoredCallStatistics();
            } catch (SIPException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Stack report that a register or unregister request began. A registered account that starts
     * another registration is skipped, so a refresh does not show as in progress. The trying flag
     * set here lets onRegState tell a successful register from a successful unregister. For ZRTP
     * records the in-progress state goes to whichever leg fired, and starting the SRTP leg's
     * registration also starts the J leg's.
     */
    @Override
    public void onRegStarted(SbSIPAccount sbSIPAccount, boolean isRegister) {

        if (SIPManager.getInstance().sipAccounts != null) {
            try {
                // Throws, into the outer catch, when the stack id belongs to no record; the event
                // is then only printed.
                SIPAccount sipAccount = getAccountByStackAccountId(sbSIPAccount.getId());
                if (sipAccount.getRegistrationStatus() == SIPRegistrationStatus.REGISTERED && isRegister) {
                    log(3, "SIP account " + sbSIPAccount.getId() + " already registered");
                    return;
                }
                sipAccount.setRegTryingFlag(isRegister);
                sipAccount.setStatusMessage(isRegister ? "Registration in progress.." : "Unregistration in progress..");
                sipAccount.setRegistrationStatus(SIPRegistrationStatus.IN_PROGRESS);
                if (sipAccount.isZrtpUse()) {
                    // Decides which leg this event belongs to by comparing stack ids with the J
                    // leg.
                    if (sipAccount.getSbSIPZRTPAccount().isValid() && sipAccount.getSbSIPZRTPAccount().getId() == sbSIPAccount.getId()) {
                        log(10, "onRegStarted()-> SbSIPAccount(ZRTP)[" + sipAccount.getAccountId() + "/" + sbSIPAccount.getId() + "] ZRTP(" + sipAccount.isZrtpUse() + ")");
                        sipAccount.setSbSIPZRTPAccount(sbSIPAccount);
                        sipAccount.setRegistrationStatusZRTP(SIPRegistrationStatus.IN_PROGRESS);
                        sipAccount.setStatusMessageZRTP(isRegister ? "Registration in progress.." : "Unregistration in progress..");
                    } else {
                        log(10, "onRegStarted()-> SbSIPAccount[" + sipAccount.getAccountId() + "/" + sbSIPAccount.getId() + "] ZRTP(" + sipAccount.isZrtpUse() + ")");
                        sipAccount.setSbSIPAccount(sbSIPAccount);
                        sipAccount.setRegistrationStatusSRTP(SIPRegistrationStatus.IN_PROGRESS);
                        sipAccount.setStatusMessageSRTP(isRegister ? "Registration in progress.." : "Unregistration in progress..");

                        // Registering the SRTP leg triggers registration of the J leg, so one
                        // setSIPAccountRegistration call registers both.
                        if (isRegister) {
                            try {
                                if (sipAccount.isZrtpUse() && sipAccount.getSbSIPZRTPAccount().isValid()) {
                                    try {
                                        log(10, "onRegStarted() SbSIPAccount(ZRTP)[" + sipAccount.getAccountId() + "/" + sipAccount.getSbSIPZRTPAccount().getId() + "] renew: " + true);
                                        sipAccount.getSbSIPZRTPAccount().setRegistration(true);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                log(10, e);
                            }
                        }
                    }
                } else {
                    log(10, "onRegStarted()-> SbSIPAccount[" + sipAccount.getAccountId() + "/" + sbSIPAccount.getId() + "] ZRTP(" + sipAccount.isZrtpUse() + ")");
                    sipAccount.setSbSIPAccount(sbSIPAccount);
                    sipAccount.setRegTryingFlag(isRegister);
                    sipAccount.setRegistrationStatus(SIPRegistrationStatus.IN_PROGRESS);
                    sipAccount.setStatusMessage(isRegister ? "Registration in progress.." : "Unregistration in progress..");
                }

                // Reports the combined status, which is IN_PROGRESS at this point.
                if (SIPManager.getInstance().sipCallBacks != null && sipAccount != null) {
                    SIPManager.getInstance().sipCallBacks.OnRegChange(sipAccount.getAccountId(), sipAccount.getRegistrationStatus(), sipAccount.getStatusMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stack report of a register or unregister result. Status codes map as follows: OK means
     * REGISTERED if a registration was being attempted, otherwise NOT_REGISTERED; timeout,
     * decline, unauthorized, forbidden, bad gateway and service unavailable map to their own
     * states; and any other code becomes SERVICE_UNAVAILABLE. For ZRTP records each leg keeps its
     * own result, and the combined status is derived from both.
     */
    @Override
    public void onRegState(SbSIPAccount sbSIPAccount, sbsip_status_code status_code, String inReason, int inExpiration) {

        Log.d(SIPManagerConstants.TAG, "onRegState -> SbSIPAccount[" + sbSIPAccount.getId() + "] code: " + status_code + ", reason: " + inReason + ", expiration: " + inExpiration);
        if (SIPManager.getInstance().sipAccounts != null) {
            try {
                SIPAccount sipAccount = getAccountByStackAccountId(sbSIPAccount.getId());
                if (sipAccount.isZrtpUse()) {
                    log(10, "onRegState()-> SbSIPAccount[" + sipAccount.getAccountId() + "/" + sbSIPAccount.getId() + "] sipUser: " + sipAccount.getSipUser() + ", code: " + status_code + " isZrtpUse: " + sipAccount.isZrtpUse());
                    SIPRegistrationStatus sipRegistrationStatus = null;
                    if (status_code == sbsip_status_code.SBSIP_SC_OK) {
                        if (sipAccount.isRegTryingFlag()) {
                            sipRegistrationStatus = SIPRegistrationStatus.REGISTERED;
                        } else {
                            sipRegistrationStatus = SIPRegistrationStatus.NOT_REGISTERED;
                        }
                    } else if (status_code == sbsip_status_code.SBSIP_SC_REQUEST_TIMEOUT) {
                        sipRegistrationStatus = SIPRegistrationStatus.REQUEST_TIMEOUT;
                    } else if (status_code == sbsip_status_code.SBSIP_SC_DECLINE) {
                        sipRegistrationStatus = SIPRegistrationStatus.DECLINE;
                    } else if (status_code == sbsip_status_code.SBSIP_SC_UNAUTHORIZED) {
                        sipRegistrationStatus = SIPRegistrationStatus.UNAUTHORIZED;
                    } else if (status_code == sbsip_status_code.SBSIP_SC_FORBIDDEN) {
                        sipRegistrationStatus = SIPRegistrationStatus.FORBIDDEN;
                    } else if (status_code == sbsip_status_code.SBSIP_SC_BAD_GATEWAY) {
                        sipRegistrationStatus = SIPRegistrationStatus.BAD_GATEWAY;
                    } else if (status_code == sbsip_status_code.SBSIP_SC_SERVICE_UNAVAILABLE) {
                        sipRegistrationStatus = SIPRegistrationStatus.SERVICE_UNAVAILABLE;
                    } else {
                        sipRegistrationStatus = SIPRegistrationStatus.SERVICE_UNAVAILABLE;
                    }

                    // Stores the result on the leg whose stack id matches the event.
                    if (sipAccount.getSbSIPAccount().getId() == sbSIPAccount.getId()) {
                        sipAccount.setSbSIPAccount(sbSIPAccount);
                        sipAccount.setStatusCodeSRTP(status_code);
                        sipAccount.setStatusMessageSRTP(inReason);
                        sipAccount.setRegistrationStatusSRTP(sipRegistrationStatus);
                    } else if (sipAccount.getSbSIPZRTPAccount().getId() == sbSIPAccount.getId()) {
                        sipAccount.setSbSIPZRTPAccount(sbSIPAccount);
                        sipAccount.setStatusCodeZRTP(status_code);
                        sipAccount.setStatusMessageZRTP(inReason);
                        sipAccount.setRegistrationStatusZRTP(sipRegistrationStatus);
                    }
                    // Combines the legs by their reason text. With both legs reporting "OK", the
                    // account takes this event's code, reason and status. With the SRTP leg at
                    // "OK" and the J leg not yet reported (null), the account becomes
                    // NOT_REGISTERED with message "OK/null" and code SERVICE_UNAVAILABLE.
                    if (TextUtils.isEmpty(sipAccount.getStatusMessageZRTP()) || TextUtils.isEmpty(sipAccount.getStatusMessageSRTP())
                            || !sipAccount.getStatusMessageZRTP().equalsIgnoreCase(sipAccount.getStatusMessageSRTP())) {
                        sipAccount.setStatusCode(sbsip_status_code.SBSIP_SC_SERVICE_UNAVAILABLE);
                        sipAccount.setStatusMessage(sipAccount.getStatusMessageSRTP() + "/" + sipAccount.getStatusMessageZRTP());
                        sipAccount.setRegistrationStatus(SIPRegistrationStatus.NOT_REGISTERED);
                    } else {
                        sipAccount.setStatusCode(status_code);
                        sipAccount.setStatusMessage(inReason);
                        sipAccount.setRegistrationStatus(sipRegistrationStatus);
                    }
                } else {
                    log(10, "onRegState()-> SbSIPAccount[" + sipAccount.getAccountId() + "/" + sbSIPAccount.getId() + "] sipUser: " + sipAccount.getSipUser() + ", code: " + status_code);
                    sipAccount.setSbSIPAccount(sbSIPAccount);
                    sipAccount.setStatusCode(status_code);
                    sipAccount.setStatusMessage(inReason);
                    // Same mapping as the ZRTP branch, written as nested conditionals.
                    sipAccount.setRegistrationStatus(status_code == sbsip_status_code.SBSIP_SC_OK ? sipAccount.isRegTryingFlag() ? SIPRegistrationStatus.REGISTERED : SIPRegistrationStatus.NOT_REGISTERED : status_code == sbsip_status_code.SBSIP_SC_REQUEST_TIMEOUT ? SIPRegistrationStatus.REQUEST_TIMEOUT : status_code == sbsip_status_code.SBSIP_SC_DECLINE ? SIPRegistrationStatus.DECLINE : status_code == sbsip_status_code.SBSIP_SC_UNAUTHORIZED ? SIPRegistrationStatus.UNAUTHORIZED : status_code == sbsip_status_code.SBSIP_SC_FORBIDDEN ? SIPRegistrationStatus.FORBIDDEN : status_code == sbsip_status_code.SBSIP_SC_BAD_GATEWAY ? SIPRegistrationStatus.BAD_GATEWAY : status_code == sbsip_status_code.SBSIP_SC_SERVICE_UNAVAILABLE ? SIPRegistrationStatus.SERVICE_UNAVAILABLE : SIPRegistrationStatus.SERVICE_UNAVAILABLE);
                }
                if (SIPManager.getInstance().sipCallBacks != null && sipAccount != null) {
                    // Sends this event's reason, not the combined message, so a ZRTP record can
                    // report NOT_REGISTERED together with one leg's reason.
                    SIPManager.getInstance().sipCallBacks.OnRegChange(sipAccount.getAccountId(), sipAccount.getRegistrationStatus(), inReason);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Accepts a SIP call only when no call exists or the active call is already in conversation;
     * otherwise the stack rejects it at once. For example, a second call arriving while an
     * outgoing call still rings is rejected. Ringing is sent only below the call limit, but the
     * call is still recorded and reported above it.
     */
    @Override
    public void onIncomingCall(SbSIPCall sbSIPCall) {

        log(10, "onIncomingCall/Call id: " + sbSIPCall.getId());
        if (SIPManager.getInstance().sipCallManager != null) {
            try {

                if (SIPManager.getInstance().sipCallManager.getTotalCalls() <= 0 ||
                        SIPManager.getInstance().sipCallManager.getActiveCall().getState() == SIPCallState.IN_CALL) {
                    CallInfo sbSIPCallInfo = sbSIPCall.getInfo();
                    sbsip_inv_state inv_state = sbSIPCallInfo.getState();
                    log(10, "onIncomingCall/Call id: " + sbSIPCall.getId() + " inv_state: " + inv_state);
                    SIPCallState sipCallState = SIPCallState.IN_COMING_CALL;
                    log(10, "onIncomingCall/Call id: " + sbSIPCall.getId() + " sipCallState: " + sipCallState);
                    if (this.sipCallManager.getTotalCalls() < sipConfiguration.getMaximumAllowedCalls()) {

                        SIPManager.getInstance().sbSIP.sbSIPCallSendRinging(sbSIPCall);
                    }
                    SIPAccount sipAccount = getAccountByStackAccountId(sbSIPCallInfo.getAccId());
                    SIPCallInfo sipCallInfo = new SIPCallInfo();
                    sipCallInfo.setProtocol(VoipProtocol.SIP);
                    sipCallInfo.setType(SIPCallType.IncomingCall);
                    sipCallInfo.setState(SIPCallState.IN_COMING_CALL);
                    sipCallInfo.setAccount(sipAccount);
                    // The extension comes from the contact's user part, and the display name from
                    // the quoted name in the remote URI, falling back to the extension.
                    sipCallInfo.setExtension(getExtensionFromUri(sbSIPCallInfo.getRemoteContact()));
                    String callerId = getCallerIdFromUri(sbSIPCallInfo.getRemoteUri());
                    if (TextUtils.isEmpty(callerId)) {
                        sipCallInfo.setDisplayExtension(sipCallInfo.getExtension());
                    } else {
                        sipCallInfo.setDisplayExtension(callerId);
                    }
                    sipCallInfo.setIsSecureVoice(sipAccount.isSecuredVoice());
                    // For ZRTP accounts, a contact user starting with J marks the ZRTP leg and is
                    // stripped, so J1001 becomes extension 1001. An empty extension throws at the
                    // character check, and the outer catch then drops the call without recording
                    // it.
                    if (sipAccount.isZrtpUse()) {
                        String extension = getExtensionFromUri(sbSIPCallInfo.getRemoteContact());
                        if (extension.toCharArray()[0] == 'J') {
                            sipCallInfo.setExtension(extension.substring(1));
                            sipCallInfo.setSecureCallProgress(SecureCallProgress.ZRTP);
                            sipCallInfo.setZrtpCall(sbSIPCall);
                        } else {
                            sipCallInfo.setExtension(extension);
                            sipCallInfo.setSecureCallProgress(SecureCallProgress.SRTP);
                            sipCallInfo.setSrtpCall(sbSIPCall);
                        }
                    } else {
                        sipCallInfo.setExtension(getExtensionFromUri(sbSIPCallInfo.getRemoteContact()));
                        sipCallInfo.setSecureCallProgress(SecureCallProgress.NOT_SECURED);
                    }
                    sipCallInfo.setCall(sbSIPCall);
                    sipCallInfo.setState(sipCallState);
                    sipCallInfo.setIsActive(true);
                    sipCallInfo.setCallStartTimestamp(CommonMethods.getCurrentUnixTimeStamp());
                    SIPManager.getInstance().sipCallManager.addCall(sipCallInfo);
                    if (SIPManager.getInstance().sipCallBacks != null) {
                        SIPManager.getInstance().sipCallBacks.OnIncomingCall(sipCallInfo);
                    }
                } else {
                    // Also the path for the second leg of a J-prefixed pair, whenever
                    // SIPCallManager reports the first, still ringing leg as the active call.
                    SIPManager.getInstance().sbSIP.sbSIPCallReject(sbSIPCall);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Maps the stack's invite state onto the record and notifies the app. Calls with no record,
     * such as rejected ones, are ignored. For outgoing ZRTP pairs the two legs share one record:
     * isReplaceCall stops this event's leg from replacing the chosen leg, and isSecuredCallDone
     * ends handling early when one leg dies but the other survives. Disconnects clean up tone
     * generators and operation flags and resume the next call.
     */
    @Override
    public void onCallState(SbSIPCall sbSIPCall) {

        if (SIPManager.getInstance().sipCallManager != null) {
            try {
                SIPCallInfo sipCallInfo = SIPManager.getInstance().sipCallManager.getSIPCallInfoBySbSIPCall(sbSIPCall);
                if (sipCallInfo == null) return;
                boolean isReplaceCall = false;
                boolean isSecuredCallDone = false;
                SIPCallState sipCallState = null;
                CallInfo call_info = sbSIPCall.getInfo();
                sbsip_inv_state inv_state = call_info.getState();
                log(10, "onCallState/Call id: " + sbSIPCall.getId() + " inv_state: " + inv_state);
                if (inv_state == sbsip_inv_state.SBSIP_INV_STATE_CALLING) {
                    sipCallState = SIPCallState.CALLING;
                    // Both legs report CALLING; the record stores each leg's latest handle without
                    // changing which leg is the call.
                    if (sipCallInfo.getAccount().isZrtpUse()) {
                        isReplaceCall = true;
                        if (sipCallInfo.getSecureCallProgress() == SecureCallProgress.INITIATED) {
                            if (sipCallInfo.getZrtpCall().getId() == sbSIPCall.getId()) {
                                sipCallInfo.setZrtpCall(sbSIPCall);
                            } else if (sipCallInfo.getSrtpCall().getId() == sbSIPCall.getId()) {
                                sipCallInfo.setSrtpCall(sbSIPCall);
                            }
                        }
                    }
                } else if (inv_state == sbsip_inv_state.SBSIP_INV_STATE_CONNECTING) {
                    sipCallState = SIPCallState.CONNECTING;
                } else if (inv_state == sbsip_inv_state.SBSIP_INV_STATE_EARLY) {
                    if (!sipCallInfo.getAccount().isZrtpUse()) {
                        if (sipCallInfo.getState() != SIPCallState.IN_COMING_CALL) {
                            sipCallState = SIPCallState.REMOTE_RINGING;
                        } else {
                            sipCallState = SIPCallState.IN_COMING_CALL;
                        }
                    } else {
                        isReplaceCall = true;
                        if (sipCallInfo.getState() != SIPCallState.IN_COMING_CALL) {
                            sipCallState = SIPCallState.REMOTE_RINGING;
                        } else {
                            sipCallState = SIPCallState.IN_COMING_CALL;
                        }
                        // The first leg to reach the early state wins. Progress becomes ZRTP or
                        // SRTP, that leg becomes the call and secured call id, and
                        // onSecuredCallDone reports its id.
                        if (sipCallInfo.getSecureCallProgress() == SecureCallProgress.INITIATED) {
                            if (sipCallInfo.getZrtpCall().getId() == sbSIPCall.getId()) {
                                sipCallInfo.setSecureCallProgress(SecureCallProgress.ZRTP);
                                sipCallInfo.setZrtpCall(sbSIPCall);
                            } else if (sipCallInfo.getSrtpCall().getId() == sbSIPCall.getId()) {
                                sipCallInfo.setSecureCallProgress(SecureCallProgress.SRTP);
                                sipCallInfo.setSrtpCall(sbSIPCall);
                            }
                            sipCallInfo.setCall(sbSIPCall);
                            sipCallInfo.setSecuredCallId(sbSIPCall.getId());
                            if (SIPManager.getInstance().sipCallBacks != null) {
                                SIPManager.getInstance().sipCallBacks.onSecuredCallDone(sbSIPCall.getId());
                            }
                        }
                    }
                } else if (inv_state == sbsip_inv_state.SBSIP_INV_STATE_CONFIRMED) {
                    sipCallState = SIPCallState.IN_CALL;
                } else if (inv_state == sbsip_inv_state.SBSIP_INV_STATE_DISCONNECTED) {
                    sipCallState = SIPCallState.DISCONNECTED;
                    log(10, "onCallState/call.getInfo().getLastStatusCode()-> " + sbSIPCall.getInfo().getLastStatusCode());
                    // A call still ringing in that ends with request-terminated or busy-here
                    // becomes a missed call.
                    if (sipCallInfo.getState() == SIPCallState.IN_COMING_CALL && (sbSIPCall.getInfo().getLastStatusCode() == sbsip_status_code.SBSIP_SC_REQUEST_TERMINATED || sbSIPCall.getInfo().getLastStatusCode() == sbsip_status_code.SBSIP_SC_BUSY_HERE)) {
                        sipCallInfo.setType(SIPCallType.MissCall);
                    }

                    // For an outgoing ZRTP pair, the dead leg is cleared and the record moves to
                    // the surviving leg, SRTP first. For example, if the J leg is declined while
                    // the plain leg lives, progress becomes SRTP and no disconnect is reported.
                    // When neither leg remains, progress becomes NOT_SECURED and normal disconnect
                    // handling follows.
                    if (sipCallInfo.getAccount().isZrtpUse()) {
                        if (sipCallInfo.getType() == SIPCallType.OutgoingCall) {
                            isReplaceCall = true;
                            if (sipCallInfo.getZrtpCall() != null && sipCallInfo.getZrtpCall().getId() == sbSIPCall.getId()) {
                                sipCallInfo.setZrtpCall(null);
                            } else if (sipCallInfo.getSrtpCall() != null && sipCallInfo.getSrtpCall().getId() == sbSIPCall.getId()) {
                                sipCallInfo.setSrtpCall(null);
                            }
                            if (sipCallInfo.getSrtpCall() != null) {
                                sipCallInfo.setSecureCallProgress(SecureCallProgress.SRTP);
                                sipCallInfo.setCall(sipCallInfo.getSrtpCall());
                                isSecuredCallDone = true;
                            } else if (sipCallInfo.getZrtpCall() != null) {
                                sipCallInfo.setSecureCallProgress(SecureCallProgress.ZRTP);
                                sipCallInfo.setCall(sipCallInfo.getZrtpCall());
                                isSecuredCallDone = true;
                            } else {
                                sipCallInfo.setSecureCallProgress(SecureCallProgress.NOT_SECURED);
                                sipCallInfo.setCall(sbSIPCall);
                            }
                            if (SIPManager.getInstance().sipCallBacks != null) {
                                SIPManager.getInstance().sipCallBacks.onSecuredCallDone(sipCallInfo.getCall().getId());
                            }
                        }
                    }
                } else if (inv_state == sbsip_inv_state.SBSIP_INV_STATE_INCOMING) {
                    sipCallState = SIPCallState.IN_COMING_CALL;
                } else if (inv_state == sbsip_inv_state.SBSIP_INV_STATE_NULL) {
                    // Invite states not listed above leave sipCallState null, and the record
                    // stores that null.
                    sipCallState = SIPCallState.NOT_IN_USE;
                }

                if (!isReplaceCall)
                    sipCallInfo.setCall(sbSIPCall);

                // When the record switched to a surviving leg, its state is kept, so the app does
                // not see this leg's DISCONNECTED.
                if (!isSecuredCallDone)
                    sipCallInfo.setState(sipCallState);

                SIPManager.getInstance().sipCallManager.setSIPCallInfoByCallId(sipCallInfo);

                // Secure media info becomes available once the call is confirmed, so the secure
                // state is refreshed here.
                if (inv_state == sbsip_inv_state.SBSIP_INV_STATE_CONFIRMED) {
                    updateCallSecureState(sipCallInfo);
                }
                if (isSecuredCallDone) {
                    return;
                }

                if (SIPManager.getInstance().sipCallBacks != null) {
                    SIPManager.getInstance().sipCallBacks.OnCallState(sipCallInfo);
                }

                if (inv_state == sbsip_inv_state.SBSIP_INV_STATE_DISCONNECTED) {
                    ToneGenerator toneGenerator;
                    // The call's in-band DTMF generator is released and removed from the map so it
                    // does not outlive the call.
                    if (isExistToneGenerator(sbSIPCall.getId())) {
                        toneGenerator = getToneGeneratorByCallId(sbSIPCall.getId());
                        toneGenerator.delete();
                        removeToneGeneratorByCallId(sbSIPCall.getId());
                    }
                    SIPManager.getInstance().sipCallManager.removeCall(sipCallInfo);
                    // A disconnect cancels any pending switch, merge or split, so a later media
                    // event cannot finish it against the wrong call.
                    isSwitching = false;
                    isMerging = false;
                    isSplitting = false;
                    if (SIPManager.getInstance().sipCallManager.getTotalCalls() > 0) {
                        SIPCallInfo activeCall = SIPManager.getInstance().sipCallManager.getActiveCall();
                        // The remaining call is resumed automatically unless it was held by hand;
                        // when it is not held, its media state is reported again.
                        if (activeCall.getMediaStatus() == SIPCallMediaStatus.CALL_MEDIA_LOCAL_HOLD) {
                            if (activeCall.getProtocol() == VoipProtocol.SIP) {
                                SIPManager.getInstance().callTakeOffHold(activeCall.getCall().getId(), false);
                            } else if (activeCall.getProtocol() == VoipProtocol.IAX) {
                                SIPManager.getInstance().callTakeOffHold(activeCall.getIaxCall().getLno(), false);
                            }
                        } else {
                            if (SIPManager.getInstance().sipCallBacks != null) {
                                SIPManager.getInstance().sipCallBacks.OnCallMediaState(activeCall);
                            }
                        }
                    } else {
                        // No calls remain: stop the ticker and tell the engine to lower the
                        // transmit level.
                        SIPManager.getInstance().stopCallDuration();
                        SIPManager.getInstance().sbSIP.adjustTxLevel(false);
                    }
                }
                if (inv_state == sbsip_inv_state.SBSIP_INV_STATE_CONFIRMED) {
                    SIPManager.getInstance().startCallDuration();
                }

            } catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Stack report that a call's media changed. Once the call is past CALLING and IN_COMING_CALL,
     * every active or remote-hold audio stream is wired to the microphone and speaker, with the
     * mute flag applied. The call's media status is taken from the last media entry. Pending
     * switch, merge or split operations are then completed, and all failures are ignored silently.
     */
    @Override
    public void onCallMediaState(SbSIPCall sbSIPCall) {
        if (SIPManager.getInstance().sipCallManager != null) {
            try {
                log(3, "onCallMediaState: " + sbSIPCall.getId());

                SIPCallInfo sipCallInfo = SIPManager.getInstance().sipCallManager.getSIPCallInfoBySbSIPCall(sbSIPCall);
                CallMediaInfoVector callMediaInfoVector = sbSIPCall.getInfo().getMedia();
                SIPCallMediaStatus sipCallMediaStatus = SIPCallMediaStatus.CALL_MEDIA_NONE;
                sbsua_call_media_status lastMediaStatus = null;
                // Empty media leaves the status at CALL_MEDIA_NONE.
                for (long index = 0; index < callMediaInfoVector.size(); index++) {
                    CallMediaInfo callMediaInfo = callMediaInfoVector.get((int) index);
                    if (callMediaInfo.getType() == sbmedia_type.SBMEDIA_TYPE_AUDIO &&
                            (callMediaInfo.getStatus() == sbsua_call_media_status.SBSUA_CALL_MEDIA_ACTIVE ||
                                    callMediaInfo.getStatus() == sbsua_call_media_status.SBSUA_CALL_MEDIA_REMOTE_HOLD)) {
                        if (sipCallInfo.getState() != SIPCallState.CALLING && sipCallInfo.getState() != SIPCallState.IN_COMING_CALL) {
                            AudioMedia audioMedia = AudioMedia.typecastFromMedia(sbSIPCall.getMedia(index));
                            try {
                                SbSIP.getEndpoint().audDevManager().getCaptureDevMedia().startTransmit(audioMedia);
                                SbSIP.getEndpoint().audDevManager().getCaptureDevMedia().adjustRxLevel(1.0f);
                                if (SIPManager.getInstance().sipCallManager.isMute()) {
                                    SbSIP.getEndpoint().audDevManager().getCaptureDevMedia().adjustTxLevel(0.0f);
                                } else {
                                    SbSIP.getEndpoint().audDevManager().getCaptureDevMedia().adjustTxLevel(1.0f);
                                }
                                if (audioMedia != null)
                                    audioMedia.startTransmit(SbSIP.getEndpoint().audDevManager().getPlaybackDevMedia());
                            } catch (Exception e) {
                                e.printStackTrace();
                                continue;
                            }
                        }
                    }
                    // Recorded for every media entry, audio or not. For example, [audio ACTIVE,
                    // video NONE] ends as CALL_MEDIA_NONE.
                    lastMediaStatus = callMediaInfo.getStatus();
                }
                if (lastMediaStatus == sbsua_call_media_status.SBSUA_CALL_MEDIA_ACTIVE) {
                    sipCallMediaStatus = SIPCallMediaStatus.CALL_MEDIA_ACTIVE;

                } else if (lastMediaStatus == sbsua_call_media_status.SBSUA_CALL_MEDIA_REMOTE_HOLD) {
                    sipCallMediaStatus = SIPCallMediaStatus.CALL_MEDIA_REMOTE_HOLD;

                } else if (lastMediaStatus == sbsua_call_media_status.SBSUA_CALL_MEDIA_LOCAL_HOLD) {
                    sipCallMediaStatus = SIPCallMediaStatus.CALL_MEDIA_LOCAL_HOLD;

                } else if (lastMediaStatus == sbsua_call_media_status.SBSUA_CALL_MEDIA_ERROR) {
                    sipCallMediaStatus = SIPCallMediaStatus.CALL_MEDIA_ERROR;

                } else if (lastMediaStatus == sbsua_call_media_status.SBSUA_CALL_MEDIA_NONE) {
                    sipCallMediaStatus = SIPCallMediaStatus.CALL_MEDIA_NONE;
                }
                sipCallInfo.setCall(sbSIPCall);
                sipCallInfo.setMediaStatus(sipCallMediaStatus);
                SIPManager.getInstance().sipCallManager.setSIPCallInfoByCallId(sipCallInfo);
                SIPManager.getInstance().updateCallSecureState(sipCallInfo);

                log(4, "callTakeOffHoldRaw => callId: " + sbSIPCall.getId() + " | isManualHoldState: " + sipCallInfo.isManualHoldState() + " | sipCallMediaStatus" + sipCallMediaStatus);

                // While in a conference, a media change that leaves both calls active rebuilds the
                // cross-links through mergeSlots.
                if (SIPManager.getInstance().sipCallManager.isConference()) {
                    SIPCallInfo currentCall = SIPManager.getInstance().sipCallManager.getActiveCall();
                    SIPCallInfo heldCall = SIPManager.getInstance().sipCallManager.getInactiveCall();
                    if (currentCall.getMediaStatus() == SIPCallMediaStatus.CALL_MEDIA_ACTIVE && heldCall.getMediaStatus() == SIPCallMediaStatus.CALL_MEDIA_ACTIVE) {
                        mergeSlots();
                    }
                }
                // Completes switchCalls: once the formerly active call reports local hold, the
                // other call becomes active, is reported with CALL_SWITCH and resumed, and both
                // calls' media states are reported.
                if (isSwitching && sipCallInfo.isActive() && sipCallMediaStatus == SIPCallMediaStatus.CALL_MEDIA_LOCAL_HOLD) {
                    isSwitching = false;
                    int currID = SIPManager.getInstance().sipCallManager.getInactiveCallId();
                    SIPManager.getInstance().sipCallManager.setAsActiveCallByCallId(currID);
                    SIPCallInfo activeCall = SIPManager.getInstance().sipCallManager.getActiveCall();
                    if (SIPManager.getInstance().sipCallBacks != null) {
                        SIPManager.getInstance().sipCallBacks.OnCallUpdate(activeCall, SIPCallUpdate.CALL_SWITCH);
                    }
                    if (activeCall.getProtocol() == VoipProtocol.SIP) {
                        int callID = activeCall.getCall().getId();
                        callTakeOffHoldRaw(callID, false);

                    } else if (activeCall.getProtocol() == VoipProtocol.IAX) {
                        callTakeOffHoldRaw(activeCall.getIaxCall().getLno(), false);
                    }
                    if (SIPManager.getInstance().sipCallBacks != null) {
                        log(4, "onCallMediaState => status: " + sipCallMediaStatus);
                        SIPCallInfo sipCallInfo1 = SIPManager.getInstance().sipCallManager.getActiveCall();
                        SIPCallInfo sipCallInfo2 = SIPManager.getInstance().sipCallManager.getInactiveCall();
                        SIPManager.getInstance().sipCallBacks.OnCallMediaState(sipCallInfo1);
                        SIPManager.getInstance().sipCallBacks.OnCallMediaState(sipCallInfo2);
                    }
                } else {

                    // Completes mergeCalls once both calls report active media; until then each
                    // media event re-reports both calls.
                    if (isMerging) {
                        SIPCallInfo currentCall = SIPManager.getInstance().sipCallManager.getActiveCall();
                        SIPCallInfo mergedCall = SIPManager.getInstance().sipCallManager.getInactiveCall();
                        if (currentCall.getMediaStatus() == SIPCallMediaStatus.CALL_MEDIA_ACTIVE && mergedCall.getMediaStatus() == SIPCallMediaStatus.CALL_MEDIA_ACTIVE) {
                            isMerging = false;
                            mergeSlots();
                        }
                        if (SIPManager.getInstance().sipCallBacks != null) {
                            log(4, "onCallMediaState => status: " + sipCallMediaStatus);
                            SIPManager.getInstance().sipCallBacks.OnCallMediaState(currentCall);
                            SIPManager.getInstance().sipCallBacks.OnCallMediaState(mergedCall);
                        }
                    } else if (isSplitting) {
                        SIPCallInfo currentCall = SIPManager.getInstance().sipCallManager.getActiveCall();
                        SIPCallInfo mergedCall = SIPManager.getInstance().sipCallManager.getInactiveCall();
                        if (mergedCall.getMediaStatus() == SIPCallMediaStatus.CALL_MEDIA_LOCAL_HOLD) {
                            isSplitting = false;
                            splitSlots();
                            if (currentCall.getMediaStatus() == SIPCallMediaStatus.CALL_MEDIA_LOCAL_HOLD) {
                                if (currentCall.getProtocol() == VoipProtocol.SIP) {
                                    int currCallID = currentCall.getCall().getId();
                                    callTakeOffHoldRaw(currCallID, false);
                                } else if (currentCall.getProtocol() == VoipProtocol.IAX) {
                                    callTakeOffHoldRaw(currentCall.getIaxCall().getLno(), false);
                                }
                            }
                        }
                        if (SIPManager.getInstance().sipCallBacks != null) {
                            log(4, "onCallMediaState => status: " + sipCallMediaStatus);
                            SIPManager.getInstance().sipCallBacks.OnCallMediaState(currentCall);
                            SIPManager.getInstance().sipCallBacks.OnCallMediaState(mergedCall);
                        }
                    } else {
                        if (SIPManager.getInstance().sipCallBacks != null) {
                            log(4, "onCallMediaState => status: " + sipCallMediaStatus);
                            SIPManager.getInstance().sipCallBacks.OnCallMediaState(sipCallInfo);
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Maps transfer progress onto the call's state: trying means TRANSFERRING, OK means
     * TRANSFER_SUCCESS, not found means TRANSFER_FAILED, and any other code puts the call back to
     * IN_CALL. The record is updated in place, and only OnCallTransferStatus is called. Nothing
     * happens when no callbacks are set.
     */
    @Override
    public void onCallTransferStatus(SbSIPCall call, sbsip_status_code status) {

        try {
            if (SIPManager.getInstance().sipCallBacks != null) {
                SIPCallState sipCallState = SIPCallState.IN_CALL;
                if (status == sbsip_status_code.SBSIP_SC_TRYING) {
                    sipCallState = SIPCallState.TRANSFERRING;
                } else if (status == sbsip_status_code.SBSIP_SC_OK) {
                    sipCallState = SIPCallState.TRANSFER_SUCCESS;
                } else if (status == sbsip_status_code.SBSIP_SC_NOT_FOUND) {
                    sipCallState = SIPCallState.TRANSFER_FAILED;
                }
                SIPCallInfo singleCall = SIPManager.getInstance().sipCallManager.getSIPCallInfoBySbSIPCall(call);
                singleCall.setState(sipCallState);
                SIPManager.getInstance().sipCallBacks.OnCallTransferStatus(singleCall);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An unverified SAS is shown to the user through onZRTPShowSAS. A verified one goes straight
     * to updateCallSecureState, which reports the secured media state.
     */
    @Override
    public void onZrtpShowSAS(SbSIPCall call, String sas, boolean verified) {
        log(4, "onZRTPShowSAS => callId: " + call.getId() + " | sas: " + sas + " | verified: " + verified);
        if (SIPManager.getInstance().sipCallManager != null) {
            try {
                SIPCallInfo sipCallInfo = SIPManager.getInstance().sipCallManager.getSIPCallInfoBySbSIPCall(call);
                sipCallInfo.setSas(sas);
                sipCallInfo.setSasVerified(verified);
                if (!verified) {
                    if (SIPManager.getInstance().sipCallBacks != null) {
                        SIPManager.getInstance().sipCallBacks.onZRTPShowSAS(sipCallInfo);
                    }
                } else {
                    updateCallSecureState(sipCallInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A ZRTP transport change alters the secure media info, so the record's secure state is
     * recomputed and reported.
     */
    @Override
    public void onZrtpUpdateTransport(SbSIPCall sbSIPCall) {
        log(4, "onZrtpUpdateTransport => callId: " + sbSIPCall.getId());
        if (SIPManager.getInstance().sipCallManager != null) {
            try {
                SIPCallInfo sipCallInfo = SIPManager.getInstance().sipCallManager.getSIPCallInfoBySbSIPCall(sbSIPCall);
                updateCallSecureState(sipCallInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the first character matters, and only uppercase A to D are forwarded, as a trigger for
     * the SAS dialog; 0 to 9, * and # are ignored here.
     */
    @Override
    public void onDtmfDigit(SbSIPCall call, String digit) {

        if (SIPManager.getInstance().sipCallBacks != null && SIPManager.getInstance().sipCallManager != null) {
            try {
                log(4, "onDtmfDigit => callId: " + call.getId() + " | digit: " + digit);
                if (digit != null && !digit.isEmpty()) {
                    char key = digit.charAt(0);
                    if (key >= 'A' && key <= 'D') {
                        SIPCallInfo sipCallInfo = SIPManager.getInstance().sipCallManager.getSIPCallInfoBySbSIPCall(call);
                        SIPManager.getInstance().sipCallBacks.onZRTPShowSASDialog(sipCallInfo, String.valueOf(key));
                    }
                }
            } catch (SIPException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTransportState(OnTransportStateParam param) {

        // Transport changes are logged and cause no action.
        log(3, "Transport State: " + param.getState());
    }

    /**
     * These helpers read the map created in init, so they need init first.
     */
    private boolean isExistToneGenerator(int callId) {
        return SIPManager.getInstance().callToneGeneratorMap.containsKey(callId);
    }
    private ToneGenerator getToneGeneratorByCallId(int callId) {
        return SIPManager.getInstance().callToneGeneratorMap.get(callId);
    }
    private void setToneGeneratorByCallId(int callId, ToneGenerator toneGenerator) {
        SIPManager.getInstance().callToneGeneratorMap.put(callId, toneGenerator);
    }
    private void removeToneGeneratorByCallId(int callId) {
        SIPManager.getInstance().callToneGeneratorMap.remove(callId);
    }

    /**
     * Prints to standard output with the class name when the level passes the filter. With
     * debugLevel 4, log(4, ...) prints and log(10, ...) does not.
     */
    private void log(int logLevel, Object msg) {
        if (logLevel <= SIPManager.getInstance().debugLevel) {
            System.out.println(SIPManager.class.getSimpleName() + ": " + msg);
        }
    }

    /*LOG from STACK*/
    @Override
    public void onSipStackLoaded(boolean isLoaded) {
        // The load result is only logged.
        log(1, "onSipStackLoaded: " + isLoaded);
    }

    /**
     * IAX report of a new call. Inbound calls follow the same acceptance rule as SIP: accept when
     * idle or when the active call is in conversation, otherwise reject. Outbound calls are those
     * makeCall started; the record is found by its IAX call and moved to CALLING. The account
     * lookup sits outside the try and throws for an unknown account id.
     */
    @Override
    public void newCall(com.sb.sdk.sipmanager.iaxstack.protocol.Call iaxCall) {

        if (SIPManager.getInstance().sipCallManager != null && SIPManager.getInstance().iax != null) {
            SIPAccount sipAccount = getAccountByUserAccountId(iaxCall.getAccountId());
            if (sipAccount != null) {
                if (iaxCall.getIsInbound()) {
                    try {
                        if (SIPManager.getInstance().sipCallManager.getTotalCalls() <= 0 ||
                                SIPManager.getInstance().sipCallManager.getActiveCall().getState() == SIPCallState.IN_CALL) {
                            log(10, "newCall/Call id: " + (int) iaxCall.getLno() + " incoming call from: " + iaxCall.getFarNo());
                            SIPCallInfo sipCallInfo = new SIPCallInfo();
                            sipCallInfo.setProtocol(VoipProtocol.IAX);
                            sipCallInfo.setType(SIPCallType.IncomingCall);
                            sipCallInfo.setState(SIPCallState.IN_COMING_CALL);
                            sipCallInfo.setExtension(String.valueOf(iaxCall.getFarNo()));
                            sipCallInfo.setDisplayExtension(String.valueOf(iaxCall.getFarName()));
                            sipCallInfo.setIsSecureVoice(sipAccount.isSecuredVoice());
                            sipCallInfo.setSecureCallProgress(SecureCallProgress.NOT_SECURED);
                            sipCallInfo.setIsActive(true);
                            sipCallInfo.setAccount(sipAccount);
                            sipCallInfo.setIaxCall(iaxCall);
                            sipCallInfo.setCallStartTimestamp(CommonMethods.getCurrentUnixTimeStamp());
                            SIPManager.getInstance().sipCallManager.addCall(sipCallInfo);
                            if (SIPManager.getInstance().sipCallBacks != null) {
                                SIPManager.getInstance().sipCallBacks.OnIncomingCall(sipCallInfo);
                            }

                        } else {
                            log(10, "newCall/Call id: " + (int) iaxCall.getLno() + " reject call");
                            iaxCall.reject();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        SIPCallInfo sipCallInfo = SIPManager.getInstance().sipCallManager.getSIPCallInfoByIaxCall(iaxCall);
                        // A call with no record is ignored.
                        if (sipCallInfo == null) return;
                        log(10, "newCall/Call id: " + (int) iaxCall.getLno() + " outgoing call");
                        sipCallInfo.setState(SIPCallState.CALLING);
                        sipCallInfo.setIaxCall(iaxCall);
                        SIPManager.getInstance().sipCallManager.setSIPCallInfoByCallId(sipCallInfo);
                        if (SIPManager.getInstance().sipCallBacks != null) {
                            SIPManager.getInstance().sipCallBacks.OnCallState(sipCallInfo);
                        }
                    } catch (SIPException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * IAX registration result. A success attaches the Friend and sets REGISTERED. A failure or
     * unregistration detaches it and, by the Friend's state, either deletes the record (REMOVE) or
     * registers again with the stored credentials (UPDATE). The app hears onRemoveIaxAccount for
     * REMOVE and OnRegChange otherwise.
     */
    @Override
    public void registered(int userAccId, Friend f, boolean register) {
        log(10, "registered()-> IAX username: " + (f != null ? f.getUsername() : "null") + ", state: " + register);
        if (SIPManager.getInstance().sipAccounts != null) {
            SIPAccount sipAccount = null;
            if (isAccountExist(userAccId)) {
                sipAccount = getAccountByUserAccountId(userAccId);
            }
            if (sipAccount != null) {
                sipAccount.setStatusCode(sbsip_status_code.SBSIP_SC_OK);
                // The state is read before the Friend is detached; a null Friend counts as
                // UNREGISTER.
                IaxAccountState state = (f != null) ? f.getState() : IaxAccountState.UNREGISTER;
                if (register) {
                    Log.d("REMOVE-ACC", "registered()-> f: " + f.toString());
                    sipAccount.setIaxAccount(f);
                    sipAccount.setRegistrationStatus(SIPRegistrationStatus.REGISTERED);
                    sipAccount.setStatusMessage("Registered");
                    // Reconciles the default flag. A Friend that is already default marks the
                    // record; otherwise a record marked default by setDefaultAccount before
                    // registration pushes the flag onto the Friend; otherwise the Friend's flag is
                    // cleared.
                    if (f.isDefault()) {
                        sipAccount.setDefaultIaxAccount(true);
                    } else if (sipAccount.isDefaultIaxAccount()) {
                        sipAccount.getIaxAccount().setDefault(true);
                    } else {
                        sipAccount.getIaxAccount().setDefault(false);
                    }
                } else {
                    if (sipAccount.getIaxAccount() != null) {
                        Log.d("REMOVE-ACC", "registered()-> IaxAccount: " + sipAccount.getIaxAccount().toString());
                        sipAccount.setRegistrationStatus(SIPRegistrationStatus.NOT_REGISTERED);
                        sipAccount.setStatusMessage("Not Registered");
                        sipAccount.setIaxAccount(null);
                        // The record is deleted by index after the scan, which keeps the list from
                        // being changed while it is being iterated.
                        if (state == IaxAccountState.REMOVE) {
                            int accountIndex = 0;
                            boolean isAccountExist = false;
                            for (SIPAccount account : SIPManager.getInstance().sipAccounts) {
                                if (account.getAccountId() == sipAccount.getAccountId()) {
                                    accountIndex = SIPManager.getInstance().sipAccounts.indexOf(account);
                                    isAccountExist = true;
                                    break;
                                }
                            }
                            if (isAccountExist)
                                SIPManager.getInstance().sipAccounts.remove(accountIndex);
                        } else if (state == IaxAccountState.UPDATE) {
                            try {
                                SIPManager.getInstance().iax.register(sipAccount.getAccountId(), sipAccount.getSipUser(), sipAccount.getPassword(), sipAccount.getDomain(), true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        sipAccount.setRegistrationStatus(SIPRegistrationStatus.NOT_REGISTERED);
                        sipAccount.setStatusMessage("Not Registered");
                    }
                }
                if (SIPManager.getInstance().sipCallBacks != null) {
                    if(state == IaxAccountState.REMOVE){
                        SIPManager.getInstance().sipCallBacks.onRemoveIaxAccount(userAccId);
                    }else {
                        SIPManager.getInstance().sipCallBacks.OnRegChange(sipAccount.getAccountId(), sipAccount.getRegistrationStatus(), sipAccount.getStatusMessage());
                    }
                }
            }
        }
    }

    /**
     * IAX report that a call ended. A call still ringing in becomes a missed call. The record is
     * updated and removed before OnCallState is sent. As with SIP, the next call is resumed if it
     * was held automatically; with no calls left, the ticker stops and the transmit level is
     * lowered.
     */
    @Override
    public void hungUp(com.sb.sdk.sipmanager.iaxstack.protocol.Call iaxCall) {
        if (SIPManager.getInstance().sipCallManager != null && SIPManager.getInstance().iax != null && isAccountExist(iaxCall.getAccountId()) && getAccountByUserAccountId(iaxCall.getAccountId()) != null) {
            try {
                SIPCallInfo sipCallInfo = SIPManager.getInstance().sipCallManager.getSIPCallInfoByIaxCall(iaxCall);
                if (sipCallInfo == null) return;
                log(10, "Call(" + (int) iaxCall.getLno() + ") hungup");
                SIPCallState sipCallState;
                sipCallState = SIPCallState.DISCONNECTED;
                if (sipCallInfo.getState() == SIPCallState.IN_COMING_CALL) {
                    sipCallInfo.setType(SIPCallType.MissCall);
                }
                sipCallInfo.setState(sipCallState);
                sipCallInfo.setIaxCall(iaxCall);
                SIPManager.getInstance().sipCallManager.setSIPCallInfoByCallId(sipCallInfo);
                SIPManager.getInstance().sipCallManager.removeCall(sipCallInfo);
                if (SIPManager.getInstance().sipCallBacks != null) {
                    SIPManager.getInstance().sipCallBacks.OnCallState(sipCallInfo);
                }
                if (SIPManager.getInstance().sipCallManager.getTotalCalls() > 0) {
                    SIPCallInfo activeCall = SIPManager.getInstance().sipCallManager.getActiveCall();
                    if (activeCall.getMediaStatus() == SIPCallMediaStatus.CALL_MEDIA_LOCAL_HOLD) {
                        if (activeCall.getProtocol() == VoipProtocol.SIP) {
                            SIPManager.getInstance().callTakeOffHold(activeCall.getCall().getId(), false);
                        } else if (activeCall.getProtocol() == VoipProtocol.IAX) {
                            SIPManager.getInstance().callTakeOffHold(activeCall.getIaxCall().getLno(), false);
                        }
                    } else {
                        if (SIPManager.getInstance().sipCallBacks != null) {
                            SIPManager.getInstance().sipCallBacks.OnCallMediaState(activeCall);
                        }
                    }
                } else {
                    SIPManager.getInstance().stopCallDuration();
                    // This handler can run on a thread the SIP library has not registered, so the
                    // thread is registered before the endpoint is used through adjustTxLevel.
                    if (!SbSIP.getEndpoint().libIsThreadRegistered()) {
                        SbSIP.getEndpoint().libRegisterThread("iax-hungUp");
                    }
                    SIPManager.getInstance().sbSIP.adjustTxLevel(false);
                }
            } catch (SIPException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks an outgoing IAX call as ringing at the far end. Calls already in conversation or still
     * ringing in keep their state.
     */
    @Override
    public void ringing(com.sb.sdk.sipmanager.iaxstack.protocol.Call iaxCall) {
        if (SIPManager.getInstance().sipCallManager != null && SIPManager.getInstance().iax != null && getAccountByUserAccountId(iaxCall.getAccountId()) != null) {
            try {
                SIPCallInfo sipCallInfo = SIPManager.getInstance().sipCallManager.getSIPCallInfoByIaxCall(iaxCall);
                if (sipCallInfo == null) return;
                log(10, "Call(" + (int) iaxCall.getLno() + ") ringing");
                if (sipCallInfo.getState() != SIPCallState.IN_CALL && sipCallInfo.getState() != SIPCallState.IN_COMING_CALL) {
                    sipCallInfo.setState(SIPCallState.REMOTE_RINGING);
                    sipCallInfo.setIaxCall(iaxCall);
                    SIPManager.getInstance().sipCallManager.setSIPCallInfoByCallId(sipCallInfo);
                    if (SIPManager.getInstance().sipCallBacks != null) {
                        SIPManager.getInstance().sipCallBacks.OnCallState(sipCallInfo);
                    }
                }
            } catch (SIPException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * IAX report that a call was answered. When the call replaces one being transferred, the
     * original call's record is updated and onUpdateIaxCall passes the old line number so the app
     * can re-key it. The record becomes IN_CALL with active media, and the negotiated format maps
     * to a codec: ULAW→G711u, ALAW→G711a, SPEEX→SPEEX8000, GSM→GSM, anything else null. Mute is
     * reapplied and the ticker started.
     */
    @Override
    public void answered(com.sb.sdk.sipmanager.iaxstack.protocol.Call iaxCall) {
        if (SIPManager.getInstance().sipCallManager != null && SIPManager.getInstance().iax != null && getAccountByUserAccountId(iaxCall.getAccountId()) != null) {
            try {
                SIPCallInfo sipCall = null;
                if (iaxCall.getTransferringCall() != null) {
                    sipCall = SIPManager.getInstance().sipCallManager.getSIPCallInfoByIaxCall(iaxCall.getTransferringCall());
                } else {
                    sipCall = SIPManager.getInstance().sipCallManager.getSIPCallInfoByIaxCall(iaxCall);
                }
                if (sipCall == null) return;
                log(10, "Call(" + (int) iaxCall.getLno() + ") answered");
                sipCall.setState(SIPCallState.IN_CALL);
                sipCall.setMediaStatus(SIPCallMediaStatus.CALL_MEDIA_ACTIVE);
                sipCall.setIaxCall(iaxCall);
                SIPCodecName sipCodecName = null;
                switch (iaxCall.getFormat()) {
                    case ULAW:
                        sipCodecName = SIPCodecName.G711u;
                        break;
                    case ALAW:
                        sipCodecName = SIPCodecName.G711a;
                        break;
                    case SPEEX:
                        sipCodecName = SIPCodecName.SPEEX8000;
                        break;
                    case GSM:
                        sipCodecName = SIPCodecName.GSM;
                        break;
                }
                sipCall.setCodec(sipCodecName);
                SIPManager.getInstance().sipCallManager.setSIPCallInfoByCallId(sipCall);
                if (SIPManager.getInstance().sipCallManager.isMute()) {
                    iaxCall.mute();
                }
                if (iaxCall.getTransferringCall() != null) {
                    SIPManager.getInstance().sipCallBacks.onUpdateIaxCall(sipCall, iaxCall.getTransferringCall().getLno());
                }
                if (SIPManager.getInstance().sipCallBacks != null) {
                    SIPManager.getInstance().sipCallBacks.OnCallState(sipCall);
                }
                SIPManager.getInstance().startCallDuration();
            } catch (SIPException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * IAX counterpart of onCallMediaState for a hold: the call is marked LOCAL_HOLD, and pending
     * switch, merge and split operations are completed with the same rules. In the plain case the
     * ticker is started again, which is a no-op when it already runs.
     */
    @Override
    public void hold(com.sb.sdk.sipmanager.iaxstack.protocol.Call iaxCall) {
        if (SIPManager.getInstance().sipCallManager != null && SIPManager.getInstance().iax != null && getAccountByUserAccountId(iaxCall.getAccountId()) != null) {
            try {
                SIPCallInfo sipCall = SIPManager.getInstance().sipCallManager.getSIPCallInfoByIaxCall(iaxCall);
                if (sipCall == null) return;
                log(10, "Call(" + (int) iaxCall.getLno() + ") hold");
                sipCall.setMediaStatus(SIPCallMediaStatus.CALL_MEDIA_LOCAL_HOLD);
                sipCall.setIaxCall(iaxCall);
                SIPManager.getInstance().sipCallManager.setSIPCallInfoByCallId(sipCall);
                if (isSwitching && sipCall.isActive()) {
                    isSwitching = false;
                    int currID = SIPManager.getInstance().sipCallManager.getInactiveCallId();
                    SIPManager.getInstance().sipCallManager.setAsActiveCallByCallId(currID);
                    SIPCallInfo activeCall = SIPManager.getInstance().sipCallManager.getActiveCall();
                    if (SIPManager.getInstance().sipCallBacks != null) {
                        SIPManager.getInstance().sipCallBacks.OnCallUpdate(activeCall, SIPCallUpdate.CALL_SWITCH);
                    }
                    if (activeCall.getProtocol() == VoipProtocol.SIP) {
                        int currCallID = activeCall.getCall().getId();
                        SIPManager.getInstance().callTakeOffHoldRaw(currCallID, false);
                    } else if (activeCall.getProtocol() == VoipProtocol.IAX) {
                        SIPManager.getInstance().callTakeOffHoldRaw(activeCall.getIaxCall().getLno(), false);
                    }
                    if (SIPManager.getInstance().sipCallBacks != null) {
                        SIPCallInfo sipCallInfo1 = SIPManager.getInstance().sipCallManager.getActiveCall();
                        SIPCallInfo sipCallInfo2 = SIPManager.getInstance().sipCallManager.getInactiveCall();
                        SIPManager.getInstance().sipCallBacks.OnCallMediaState(sipCallInfo1);
                        SIPManager.getInstance().sipCallBacks.OnCallMediaState(sipCallInfo2);
                    }
                } else {
                    if (isMerging) {
                        SIPCallInfo currentCall = SIPManager.getInstance().sipCallManager.getActiveCall();
                        SIPCallInfo mergedCall = SIPManager.getInstance().sipCallManager.getInactiveCall();
                        if (currentCall.getMediaStatus() == SIPCallMediaStatus.CALL_MEDIA_ACTIVE && mergedCall.getMediaStatus() == SIPCallMediaStatus.CALL_MEDIA_ACTIVE) {
                            isMerging = false;
                            SIPManager.getInstance().mergeSlots();
                        }
                        if (SIPManager.getInstance().sipCallBacks != null) {
                            SIPManager.getInstance().sipCallBacks.OnCallMediaState(currentCall);
                            SIPManager.getInstance().sipCallBacks.OnCallMediaState(mergedCall);
                        }
                    } else if (isSplitting) {
                        SIPCallInfo currentCall = SIPManager.getInstance().sipCallManager.getActiveCall();
                        SIPCallInfo mergedCall = SIPManager.getInstance().sipCallManager.getInactiveCall();
                        if (mergedCall.getMediaStatus() == SIPCallMediaStatus.CALL_MEDIA_LOCAL_HOLD) {
                            isSplitting = false;
                            SIPManager.getInstance().splitSlots();
                            if (currentCall.getMediaStatus() == SIPCallMediaStatus.CALL_MEDIA_LOCAL_HOLD) {
                                if (currentCall.getProtocol() == VoipProtocol.SIP) {
                                    int currCallID = currentCall.getCall().getId();
                                    SIPManager.getInstance().callTakeOffHoldRaw(currCallID, false);
                                } else if (currentCall.getProtocol() == VoipProtocol.IAX) {
                                    SIPManager.getInstance().callTakeOffHoldRaw(currentCall.getIaxCall().getLno(), false);
                                }
                            }
                        }
                        if (SIPManager.getInstance().sipCallBacks != null) {
                            SIPManager.getInstance().sipCallBacks.OnCallMediaState(currentCall);
                            SIPManager.getInstance().sipCallBacks.OnCallMediaState(mergedCall);
                        }
                    } else {
                        if (SIPManager.getInstance().sipCallBacks != null) {
                            SIPManager.getInstance().sipCallBacks.OnCallMediaState(sipCall);
                        }
                        SIPManager.getInstance().startCallDuration();
                    }
                }
            } catch (SIPException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * IAX report that a call resumed: media becomes active, merge or split steps are completed,
     * or, in the plain case, the state is reported and the ticker ensured.
     */
    @Override
    public void unHold(com.sb.sdk.sipmanager.iaxstack.protocol.Call iaxCall) {
        if (SIPManager.getInstance().sipCallManager != null && SIPManager.getInstance().iax != null && getAccountByUserAccountId(iaxCall.getAccountId()) != null) {
            try {
                SIPCallInfo sipCall = SIPManager.getInstance().sipCallManager.getSIPCallInfoByIaxCall(iaxCall);
                if (sipCall == null) return;
                log(10, "Call(" + (int) iaxCall.getLno() + ") unHold");
                sipCall.setMediaStatus(SIPCallMediaStatus.CALL_MEDIA_ACTIVE);
                sipCall.setIaxCall(iaxCall);
                SIPManager.getInstance().sipCallManager.setSIPCallInfoByCallId(sipCall);
                if (isMerging) {
                    SIPCallInfo currentCall = SIPManager.getInstance().sipCallManager.getActiveCall();
                    SIPCallInfo mergedCall = SIPManager.getInstance().sipCallManager.getInactiveCall();
                    if (currentCall.getMediaStatus() == SIPCallMediaStatus.CALL_MEDIA_ACTIVE && mergedCall.getMediaStatus() == SIPCallMediaStatus.CALL_MEDIA_ACTIVE) {
                        isMerging = false;
                        SIPManager.getInstance().mergeSlots();
                    }
                    if (SIPManager.getInstance().sipCallBacks != null) {
                        SIPManager.getInstance().sipCallBacks.OnCallMediaState(currentCall);
                        SIPManager.getInstance().sipCallBacks.OnCallMediaState(mergedCall);
                    }
                } else if (isSplitting) {
                    SIPCallInfo currentCall = SIPManager.getInstance().sipCallManager.getActiveCall();
                    SIPCallInfo mergedCall = SIPManager.getInstance().sipCallManager.getInactiveCall();
                    if (mergedCall.getMediaStatus() == SIPCallMediaStatus.CALL_MEDIA_LOCAL_HOLD) {
                        isSplitting = false;
                        SIPManager.getInstance().splitSlots();
                        if (currentCall.getMediaStatus() == SIPCallMediaStatus.CALL_MEDIA_LOCAL_HOLD) {
                            if (currentCall.getProtocol() == VoipProtocol.SIP) {
                                int currCallID = currentCall.getCall().getId();
                                SIPManager.getInstance().callTakeOffHoldRaw(currCallID, false);
                            } else if (currentCall.getProtocol() == VoipProtocol.IAX) {
                                SIPManager.getInstance().callTakeOffHoldRaw(currentCall.getIaxCall().getLno(), false);
                            }
                        }
                    }
                    if (SIPManager.getInstance().sipCallBacks != null) {
                        SIPManager.getInstance().sipCallBacks.OnCallMediaState(currentCall);
                        SIPManager.getInstance().sipCallBacks.OnCallMediaState(mergedCall);
                    }
                } else {
                    if (SIPManager.getInstance().sipCallBacks != null) {
                        SIPManager.getInstance().sipCallBacks.OnCallMediaState(sipCall);
                    }
                    SIPManager.getInstance().startCallDuration();
                }
            } catch (SIPException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Maps IAX transfer states onto the call's state, and any other state puts the call back to
     * IN_CALL. As with SIP, only OnCallTransferStatus is sent.
     */
    @Override
    public void transfer(com.sb.sdk.sipmanager.iaxstack.protocol.Call iaxCall, TransferState transferState) {

        if (SIPManager.getInstance().sipCallManager != null && SIPManager.getInstance().iax != null && getAccountByUserAccountId(iaxCall.getAccountId()) != null) {
            try {
                SIPCallState sipCallState = SIPCallState.IN_CALL;
                if (transferState == TransferState.TRANSFER_TRANSFERRING) {
                    sipCallState = SIPCallState.TRANSFERRING;
                } else if (transferState == TransferState.TRANSFER_SUCCESS) {
                    sipCallState = SIPCallState.TRANSFER_SUCCESS;
                } else if (transferState == TransferState.TRANSFER_FAILED) {
                    sipCallState = SIPCallState.TRANSFER_FAILED;
                }
                SIPCallInfo singleCall = SIPManager.getInstance().sipCallManager.getSIPCallInfoByIaxCall(iaxCall);
                singleCall.setState(sipCallState);
                SIPManager.getInstance().sipCallBacks.OnCallTransferStatus(singleCall);
            } catch (SIPException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setHostReachable(Friend f, boolean reachable, int rtt) {
        // Reachability is only logged.
        log(3, "Host: " + f.toString() + "Reachable: " + (reachable ? "Yes " : "No") + "RTT: " + new Integer(rtt).toString());
    }

    /**
     * IAX mute events change no state; mute is driven by muteCall and reapplied in answered.
     */
    @Override
    public void mute(com.sb.sdk.sipmanager.iaxstack.protocol.Call iaxCall) {

    }

    /**
     * No state change here either; unmute is driven by muteCall.
     */
    @Override
    public void unMute(com.sb.sdk.sipmanager.iaxstack.protocol.Call iaxCall) {

    }

    /**
     * Resolves an account's host name on a background thread, then on the main thread replaces the
     * record's domain with the resulting address. When a register flag was given, it also
     * registers or unregisters the account. Being a static nested class, it holds no reference to
     * the manager and reaches it through getInstance().
     */
    private static class ResolveHost extends AsyncTask<String, Void, String> {
        private int accId;
        private Boolean isRegister;

        ResolveHost(int accId, Boolean isReg) {
            this.accId = accId;
            this.isRegister = isReg;
        }

        @Override
        protected String doInBackground(String... strings) {
            String ip = null;
            try {
                // getByName also accepts an address literal and returns it unchanged, so an IP
                // domain passes through.
                InetAddress address = InetAddress.getByName(strings[0]);
                ip = address.getHostAddress();
            } catch (UnknownHostException e) {
                // A failed lookup yields null, and onPostExecute then changes nothing.
                e.printStackTrace();
            }
            return ip;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            synchronized (this) {
                SIPAccount account = null;
                if (SIPManager.getInstance().sipAccounts != null && s != null) {
                    for (SIPAccount sipAccount : SIPManager.getInstance().sipAccounts) {
                        if (sipAccount.getAccountId() == accId) {
                            account = sipAccount;
                            break;
                        }
                    }
                    if (account != null) {
                        account.setDomain(s);
                        // A null flag updates the domain only, without touching registration.
                        if (isRegister != null) {
                            SIPManager.getInstance().setSIPAccountRegistration(accId, isRegister);
                        }
                    }
                }
            }

        }
    }

    /**
     * Kept for callers of the old API; it does nothing.
     */
    @Deprecated
    public void restartTransport(SIPTransportType sipTransportType) {

    }


}
