/*
 * Keeps the app's view of SIP and IAX accounts and calls in step with the SDK's SIPManager, and
 * passes SDK events on to the voice service's handler. A lazily created singleton starts the stack
 * through init. Account methods call the manager first and change the local accounts list only
 * when that call returns without an exception. Call-control methods pass straight through to the
 * manager, while the SIPCallBacks methods update the shared CallModel list (active, dual, merged
 * and hold flags) and post each result as a Message whose bundle keys "sip" and "callback_type"
 * tell the receiver what the object is. The manager field is static and deInit clears it, so until
 * init runs again every method that checks it does nothing.
 */
package com.sb.app.profile;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sb.app.application.AppCoreInstances;
import com.sb.app.application.AppSharedPreferences;
import com.sb.app.application.VoipService;
import com.sb.app.application.util.ApModelBuilder;
import com.sb.app.application.util.ApplicationHelper;
import com.sb.app.call.CallModel;
import com.sb.app.call.EntityConverter;
import com.sb.app.dialpad.DialPlanUtils;
import com.sb.app.version.SkylarVersion;
import com.sb.app.version.SkylarVersionType;
import com.evernote.android.job.JobManager;
import com.sb.sdk.JobManager.SBJobManager;
import com.sb.sdk.SdkCore;
import com.sb.sdk.aeroprobe.ApInstantMessageEventManager;
import com.sb.sdk.aeroprobe.models.ApRegistrationDataModel;
import com.sb.sdk.autodiscovery.AutoDiscoveryExtension;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.sdk.sipmanager.CallStatistics;
import com.sb.sdk.sipmanager.SIPCallBacks;
import com.sb.sdk.sipmanager.SIPCallInfo;
import com.sb.sdk.sipmanager.SIPCallState;
import com.sb.sdk.sipmanager.SIPCallUpdate;
import com.sb.sdk.sipmanager.SIPCodecParam;
import com.sb.sdk.sipmanager.SIPConfiguration;
import com.sb.sdk.sipmanager.SIPException;
import com.sb.sdk.sipmanager.SIPManager;
import com.sb.sdk.sipmanager.SIPRegistrationStatus;
import com.sb.sdk.sipmanager.SIPTransportType;
import com.sb.sdk.sipmanager.VoipProtocol;
import com.sb.sdk.sipmanager.sipstack.sbsip.ISipStackLoader;
import com.sb.sdk.sipmanager.sipstack.sbsip.SbSIPTurnServerConfig;
import com.sb.sdk.utilitymanager.CommonMethods;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

public class SIPAccountManager implements SIPCallBacks {

    private static final String TAG = "SIPAccountManager";
    /**
     * Single instance handed out by getInstance. init writes the built configuration through this
     * field rather than through this, so init is meant to be called on the object getInstance
     * returned.
     */
    private static SIPAccountManager mInstance;
    /**
     * Shared SDK manager. It is null before init and after deInit, and most methods test it first,
     * so during those periods they return without effect or return null.
     */
    private static com.sb.sdk.sipmanager.SIPManager sipManager;
    private Context context;
    private SIPConfiguration sipConfiguration;
    private SIPConfigurationModel sipConfigurationModel;
    /**
     * Accounts the SDK accepted, in the order they were added, with ids kept unique by the check
     * in addAccount. init creates the list and deInit clears it and sets it to null.
     */
    private List<Account> accounts;
    /**
     * Calls the UI is tracking. Outgoing and incoming calls add entries and a DISCONNECTED state
     * removes them. The active, dual and merged flags on these models are rewritten by the helpers
     * below each time the list changes.
     */
    private List<CallModel> callModels;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * this object. It runs the delayed state delivery and the automatic hold in OnCallState.
     */
    private final Handler handler = new Handler();

    /**
     * Creates the instance on first use without locking, so two threads racing on the first call
     * could each build one.
     */
    public static SIPAccountManager getInstance() {
        if (mInstance == null) {
            mInstance = new SIPAccountManager();
        }
        return mInstance;
    }

    /**
     * Static so the native stack loader can be handed to SIPManager before any instance exists or
     * init runs.
     */
    public static void loadLibrary(ISipStackLoader target) {
        SIPManager.loadLibrary(target);
    }

    /**
     * Can run more than once. Each call rebuilds the configuration and gives it to the manager,
     * but the stack is started only while isStackInitialized reports false, and the lists are
     * created only when missing, so a repeat call keeps existing accounts and calls.
     */
    public void init(Context context, SIPConfigurationModel sipConfigurationModel) {

        this.context = context;
        this.sipConfigurationModel = sipConfigurationModel;

        if (sipManager == null)
            sipManager = SIPManager.getInstance();

        // Passing this makes this object the SIPCallBacks receiver, so every SDK event handled
        // further down arrives here. Because register-on-add is false, adding an account does not
        // register it; registerAccount does that later.
        SIPConfiguration.Builder sipConfigurationBuilder = new SIPConfiguration.Builder(this);
        sipConfigurationBuilder.setMaxVoipProfile(50);
        sipConfigurationBuilder.setRegisterOnAdd(false);
        sipConfigurationBuilder.setDefaultCodec(ApplicationHelper.getUpdatedCodec());
        mInstance.sipConfiguration = sipConfigurationBuilder.build();

        // The manager gets the configuration before the stack check below, so it holds the new
        // settings even when the stack was already running.
        sipManager.init(mInstance.sipConfiguration);

        if (!sipManager.isStackInitialized()) {

            // Only debuggable builds wait five seconds before the stack starts; release builds go
            // on at once. The sleep blocks whichever thread called init.
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // An initStack failure is printed and skips the codec and echo settings and the jobs
            // below, so the stack is still down and the next init tries it again.
            try {
                // User agent, port and debug level all come from the model passed to init, so
                // changing them needs a new init after the stack has been shut down.
                sipManager.initStack(sipConfigurationModel.getUserAgent(), sipConfigurationModel.getPort(), sipConfigurationModel.getDebugLevel());

                // Codecs and echo options are set only here, right after a successful initStack,
                // so they are applied once per stack start.
                sipManager.setDefaultCodec(mInstance.sipConfiguration.getSipCodecParamList());

                sipManager.setEchoOptions(false);

                // SIPJob registers again, every 15 minutes, the accounts left unavailable or timed out
                JobManager.create(context);
                new SBJobManager().startSIPJob();
            } catch (SIPException | SocketException se) {
                se.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (accounts == null)
            accounts = new ArrayList<>();

        if (callModels == null)
            callModels = new ArrayList<>();
    }

    /**
     * Removes each account from the manager, logging whether the removal took, then drops the
     * list, shuts down the stack and stops auto discovery. The manager field becomes null even
     * when deInitStack throws, so every guarded method returns early until the next init.
     */
    public void deInit() {
        if (sipManager != null) {
            try {
                // If removeSIPAccount throws part way through, the catch below skips the clear,
                // and the list keeps every entry while the manager is still dropped.
                for (Account account : accounts) {
                    if (sipManager.removeSIPAccount(account.getId())) {
                        Log.d(TAG, "acc[" + account.getId() + "] removed");
                    } else {
                        Log.d(TAG, "acc[" + account.getId() + "] not removed");
                    }
                }

                // After this the list is null, so addAccount ignores new accounts until init
                // creates a fresh one.
                accounts.clear();
                accounts = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                sipManager.deInitStack();
            } catch (SIPException e) {
                e.printStackTrace();
            }

            // Auto discovery is stopped only when a manager existed; with a null manager this
            // whole block is skipped.
            AppCoreInstances.stopAutoDiscoveryManager();
        }
        sipManager = null;
    }

    public void stopIax() {
        if (sipManager != null) {
            sipManager.stopIax();
        }
    }

    public SIPConfiguration getSipConfiguration() {
        return sipConfiguration;
    }

    /**
     * Adds only when the list exists, the id is not already present and the manager is up; a
     * duplicate id is ignored without any error. The account is kept here only after addSIPAccount
     * returns, so a SIPException leaves the local list unchanged.
     */
    public void addAccount(Account account) {

        if (accounts != null && !isAccountAlreadyExist(account.getId())) {

            if (sipManager != null) {
                try {
                    // A secured account is sent with TLS, any other with UDP. For example,
                    // isSecuredAccount true gives TLS and false gives UDP. The TURN settings are
                    // built from the account's own domain, and the stored push registration token
                    // is passed with the cabin name.
                    sipManager.addSIPAccount(
                            account.getId(),
                            account.getProtocol(),
                            account.getExtension(),
                            account.getDomain(),
                            account.getPort(),
                            account.getPassword(),
                            account.isSecuredAccount(),
                            account.isSecuredAccount() ? SIPTransportType.TLS : SIPTransportType.UDP,
                            account.isSecuredVoice(),
                            account.isUseZRTP(),
                            account.getZidFilePath(),
                            false,
                            false,
                            account.isDefault(),
                            new SbSIPTurnServerConfig(
                                    account.getDomain(),
                                    "test",
                                    "test",
                                    "*"
                            ), account.getCabinName(), AppSharedPreferences.getFirebaseRegistrationToken());
                    // The caller's Account object itself goes into the list, so later changes to
                    // it through getAccount or updateAccount affect that same object.
                    accounts.add(account);
                } catch (SIPException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Searches by id and asks the manager to remove it. The loop breaks right after the list
     * removal, so the iteration does not continue over the changed list. If removeSIPAccount
     * returns false the account stays both here and in the manager.
     */
    public void removeAccount(int accountId) {
        if (accounts != null && accounts.size() > 0) {
            if (isAccountAlreadyExist(accountId)) {
                if (sipManager != null) {
                    try {
                        for (Account account : accounts) {
                            if (account.getId() == accountId) {
                                if (sipManager.removeSIPAccount(accountId)) {
                                    accounts.remove(account);
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Same steps as removeAccount. Ids are unique, so at most one entry can match.
     */
    public void removeAccountById(int accountId) {
        if (accounts != null && accounts.size() > 0) {
            if (isAccountAlreadyExist(accountId)) {
                if (sipManager != null) {
                    try {
                        for (Account account : accounts) {
                            if (account.getId() == accountId) {
                                if (sipManager.removeSIPAccount(accountId)) {
                                    accounts.remove(account);
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The manager's results are ignored and the list is cleared after the loop. If any removal
     * throws, the catch skips the clear and the list keeps every entry.
     */
    public void removeAllAccount() {
        if (accounts != null && accounts.size() > 0) {
            if (sipManager != null) {
                try {
                    for (Account account : accounts) {
                        sipManager.removeSIPAccount(account.getId());
                    }
                    accounts.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Linear search by id; it returns false when the list is null or empty.
     */
    private boolean isAccountAlreadyExist(int accountId) {
        if (accounts != null && accounts.size() > 0) {
            for (Account account : accounts) {
                if (account.getId() == accountId)
                    return true;
            }
            return false;
        } else
            return false;
    }

    /**
     * Asks for registration only when the manager reports the account as not registered, so a
     * repeat call sends nothing. For the version type tested below, with the service preference
     * on, a profile whose stored registration message equals Registered (case ignored) is turned
     * into a registration event and queued for sending. The default flag comes from comparing the
     * profile id with the SDK's default account id.
     */
    public void registerAccount(int accountId) throws SIPException {
        if (sipManager != null) {
            if (!sipManager.isRegistered(accountId)) {
                sipManager.setSIPAccountRegistration(accountId, true);

                if (SkylarVersion.type == SkylarVersionType.SKYLARAS) {
                    ProfileDataModel profileDataModel = AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.getProfile(accountId);
                    if (profileDataModel != null) {
                        if (AppSharedPreferences.isAeroSphereApServiceEnable()) {
                            if (profileDataModel.getRegistration_msg().equalsIgnoreCase("Registered")) {
                                ApRegistrationDataModel apProfileDataModel = ApInstantMessageEventManager.getApSipRegistrationEvent(
                                        ApModelBuilder.apProfileDataModelBuilder(
                                                profileDataModel,
                                                profileDataModel.getId() == SdkCore.getSdkSharedPreference().getDefaultAccountId()
                                        )
                                );
                                AppCoreInstances.getSbSIPSDKCore().getApManager().postToQueueAndSend(apProfileDataModel);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike registerAccount, this has no already-registered check and no message check. The event
     * is queued whenever the profile exists and the preference is on, even if the account was
     * already unregistered.
     */
    public void unRegisterAccount(int accountId) throws SIPException {
        if (sipManager != null) {
            sipManager.setSIPAccountRegistration(accountId, false);

            if (SkylarVersion.type == SkylarVersionType.SKYLARAS) {
                ProfileDataModel profileDataModel = AppCoreInstances.getSbSIPSDKCore().getDatabaseObjectInitiator().profileDAOManager.getProfile(accountId);
                if (profileDataModel != null) {
                    if (AppSharedPreferences.isAeroSphereApServiceEnable()) {
                        ApRegistrationDataModel apProfileDataModel = ApInstantMessageEventManager.getApSipRegistrationEvent(
                                ApModelBuilder.apProfileDataModelBuilder(
                                        profileDataModel,
                                        profileDataModel.getId() == SdkCore.getSdkSharedPreference().getDefaultAccountId()));
                        AppCoreInstances.getSbSIPSDKCore().getApManager().postToQueueAndSend(apProfileDataModel);
                    }
                }
            }
        }
    }

    /**
     * The id, protocol, ZRTP flag and zid path sent to the manager come from the stored account,
     * while the other fields come from the argument, so those four can't be changed here. A
     * SIPException is rethrown to the caller and leaves the stored object as it was. Any other
     * exception is only printed.
     */
    public void updateAccount(Account account) throws SIPException {
        if (accounts != null && accounts.size() > 0) {
            if (isAccountAlreadyExist(account.getId())) {
                if (sipManager != null) {
                    try {
                        for (Account acc : accounts) {
                            if (acc.getId() == account.getId()) {
                                // The stored entry's position is looked up so that the reads and
                                // writes below go through accounts.get(index) on the object kept
                                // in the list.
                                int index = accounts.indexOf(acc);

                                sipManager.updateSIPAccount(
                                        accounts.get(index).getId(),
                                        accounts.get(index).getProtocol(),
                                        account.getExtension(),
                                        account.getDomain(),
                                        account.getPort(),
                                        account.getPassword(),
                                        account.isSecuredAccount(),
                                        account.isSecuredAccount() ? SIPTransportType.TLS : SIPTransportType.UDP,
                                        account.isSecuredVoice(),
                                        accounts.get(index).isUseZRTP(),
                                        accounts.get(index).getZidFilePath(),
                                        false,
                                        false,
                                        account.isDefault(),
                                        new SbSIPTurnServerConfig(
                                                account.getDomain(),
                                                "test",
                                                "test",
                                                "*"
                                        ),
                                        AppSharedPreferences.getFirebaseRegistrationToken());

                                // Local fields are copied only after updateSIPAccount succeeds.
                                // The account name and registered flag are copied here even though
                                // they are not sent to the manager.
                                accounts.get(index).setAccountName(account.getAccountName());
                                accounts.get(index).setExtension(account.getExtension());
                                accounts.get(index).setDomain(account.getDomain());
                                accounts.get(index).setPort(account.getPort());
                                accounts.get(index).setPassword(account.getPassword());
                                accounts.get(index).setSecuredAccount(account.isSecuredAccount());
                                accounts.get(index).setSecuredVoice(account.isSecuredVoice());
                                accounts.get(index).setIsDefault(account.isDefault());
                                accounts.get(index).setIsRegistered(account.isRegistered());

                                break;
                            }
                        }
                    } catch (SIPException e) {
                        throw e;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns the live object from the list, so any change a caller makes to it is seen here too.
     * An unknown id throws NullPointerException, and many callbacks below rely on that to stop
     * early.
     */
    public Account getAccount(int accountId) throws NullPointerException {
        for (int i = 0; i < accounts.size(); i++) {
            Account account = accounts.get(i);
            if (account.getId() == accountId) {
                return account;
            }
        }
        throw new NullPointerException("No Account Found! You have to add account first.");
    }

    /**
     * Returns the list itself rather than a copy, and throws when the list is null or empty, so a
     * caller should check isAccountExist first.
     */
    public List<Account> getAccounts() throws NullPointerException {
        if (accounts != null && accounts.size() > 0) {
            return accounts;
        } else {
            throw new NullPointerException("No Account Found! You have to add account first.");
        }
    }

    public boolean isAccountExist() {
        return (accounts != null && accounts.size() > 0);
    }

    /**
     * The local flags change even when the manager is null. A known id ends with exactly that one
     * account marked default. An unknown id leaves every account non-default.
     */
    public void setDefaultAccount(int accountId) throws SIPException {
        if (sipManager != null) {
            sipManager.setDefaultAccount(accountId);
        }

        if (accounts != null && accounts.size() > 0) {
            for (int i = 0; i < accounts.size(); i++) {
                Account account = accounts.get(i);
                if (account.getId() == accountId)
                    account.setIsDefault(true);
                else
                    account.setIsDefault(false);
            }
        }
    }

    /**
     * Passes the codec priority straight to the manager; nothing is stored locally.
     */
    public void updateCodec(SIPCodecParam sipCodecParam) throws SIPException {
        if (sipManager != null) {
            sipManager.setCodecPriority(sipCodecParam);
        }
    }

    /**
     * Restarts, one after another, each transport type the manager reports. Unlike most methods
     * here, this one doesn't check the manager for null first.
     */
    public void restartTransport() {
        for (SIPTransportType sipTransportType : sipManager.getSipTransportTypeList()) {
            sipManager.restartTransport(sipTransportType);
        }
    }

    /**
     * When there are two or more calls after the add, the first call in the list loses its active
     * flag, while the new model keeps the flag it came with. For example, adding a second call
     * behind an active first call leaves the first inactive. The finally block runs even if add
     * throws.
     */
    public void addCallModel(CallModel callModel) {
        if (callModels != null) {
            try {
                callModels.add(callModel);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (callModels.size() > 1) {
                    callModels.get(0).setIsActiveCall(false);
                }
            }
        }
    }

    /**
     * Matches by call id and breaks at once after the removal. When exactly one call remains, it
     * becomes the active call and loses its dual and merged flags. A runtime error during the
     * search is printed and then rethrown as NullPointerException, after the finally block has
     * run.
     */
    public void removeCallModel(CallModel callModel) {
        if (callModels != null && callModels.size() > 0) {
            try {
                for (CallModel model : callModels) {
                    if (model.getCallId() == callModel.getCallId()) {
                        callModels.remove(model);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new NullPointerException("No CallModel Found at removeCallModel! You have to add account first.");
            } finally {
                if (callModels.size() == 1) {
                    CallModel model = callModels.get(0);
                    model.setIsActiveCall(true);
                    model.setIsDualCall(false);
                    model.setIsMerged(false);
                }
            }
        }
    }

    /**
     * Merge availability is computed once before the loop. With two or more calls, every model is
     * marked dual and given that merge flag; with fewer, dual, merged and merge-enabled are all
     * cleared. Example: two calls both IN_CALL give dual true and merge enabled true; if one is
     * still CALLING, merge enabled is false.
     */
    private void updateDualCallProperty() {
        final boolean isMergeAvailable = isMergeAvailable();
        for (CallModel callModel : callModels) {
            if (getTotalCalls() > 1) {
                callModel.setIsDualCall(true);
                callModel.setIsMergeEnabled(isMergeAvailable);
            } else {
                callModel.setIsDualCall(false);
                callModel.setIsMerged(false);
                callModel.setIsMergeEnabled(false);
            }
        }
    }

    /**
     * True only when more than one call is tracked and every one of them is IN_CALL; a single call
     * or an empty list gives false.
     */
    private boolean isMergeAvailable() {
        if (getTotalCalls() > 1) {
            boolean allCallsInCall = true;
            for (CallModel callModel : callModels) {
                if (callModel.getState() != SIPCallState.IN_CALL) {
                    allCallsInCall = false;
                    break;
                }
            }
            return allCallsInCall;
        }
        return false;
    }

    /**
     * Sets the same merged flag on every tracked call, since a merge or split affects all calls
     * together.
     */
    private void updateDualCallMergedProperty(boolean status) {
        for (CallModel callModel : callModels) {
            callModel.setIsMerged(status);
        }
    }

    /**
     * Throws when the id is not tracked. OnInCallDurationUpdate checks isCallExist first, so it
     * reaches this method only with a known id.
     */
    public CallModel updateCallModelDuration(int callId, int duration) {
        if (callModels != null && callModels.size() > 0) {
            try {
                for (CallModel callModel : callModels) {
                    if (callModel.getCallId() == callId) {
                        callModel.setCallDuration(duration);
                        return callModel;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        throw new NullPointerException("No CallModel Found at updateCallModelDuration! You have to add CallModel first.");
    }

    /**
     * A model matches only when both it and the event have the same protocol: SIP by call id, IAX
     * by the IAX call's lno. The old state is saved into prevState before it is overwritten. The
     * IAX branch doesn't copy secure-call progress. With no match, or with an exception that gets
     * printed, the method ends by throwing.
     */
    public CallModel updateCallModelCodecStateAndType(SIPCallInfo callInfo) {
        if (callModels != null && callModels.size() > 0) {
            try {
                for (CallModel callModel : callModels) {
                    if (callModel.getProtocol() == VoipProtocol.SIP && callInfo.getProtocol() == VoipProtocol.SIP) {
                        if (callModel.getCallId() == callInfo.getCall().getId()) {

                            callModel.setPrevState(callModel.getState());
                            callModel.setState(callInfo.getState());
                            callModel.setType(callInfo.getType());
                            callModel.setCodec(callInfo.getCodec());
                            callModel.setSecureCallProgress(callInfo.getSecureCallProgress());
                            return callModel;
                        }
                    } else if (callModel.getProtocol() == VoipProtocol.IAX && callInfo.getProtocol() == VoipProtocol.IAX) {
                        if (callModel.getCallId() == callInfo.getIaxCall().getLno()) {
                            callModel.setPrevState(callModel.getState());
                            callModel.setState(callInfo.getState());
                            callModel.setType(callInfo.getType());
                            callModel.setCodec(callInfo.getCodec());
                            return callModel;
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        throw new NullPointerException("No CallModel Found at updateCallModelCodecStateAndType! You have to add CallModel first.");
    }

    /**
     * Overwrites the hold flag on the first model with this id; an unknown id throws.
     */
    public CallModel updateCallModelMediaStatus(int callId, boolean onHoldStatus) {
        if (callModels != null && callModels.size() > 0) {
            try {
                for (CallModel callModel : callModels) {
                    if (callModel.getCallId() == callId) {
                        callModel.setHoldStatus(onHoldStatus);
                        return callModel;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        throw new NullPointerException("No CallModel Found at updateCallModelMediaStatus! You have to add CallModel first.");
    }

    /**
     * Unlike the other update helpers, this returns null for an unknown id instead of throwing.
     */
    public CallModel updateCallModelSASSignal(int callId, String signal) {
        if (callModels != null && callModels.size() > 0) {
            try {
                for (CallModel callModel : callModels) {
                    if (callModel.getCallId() == callId) {
                        callModel.setSasSignal(signal);
                        return callModel;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the live list, so callers see and can change the tracked calls directly.
     */
    public List<CallModel> getCallModels() {
        return callModels;
    }

    public boolean isCallExist(int callId) {
        boolean callExist = false;
        for (CallModel callModel1 : callModels) {
            if (callModel1.getCallId() == callId) {
                callExist = true;
                break;
            }
        }
        return callExist;
    }

    /**
     * Scans the whole list, so if ids repeat the last match is returned. No match throws
     * NullPointerException.
     */
    public CallModel getCallModel(int callId) {
        CallModel model = null;
        for (CallModel callModel1 : callModels) {
            if (callModel1.getCallId() == callId) {
                model = callModel1;
            }
        }
        if (model != null)
            return model;
        else
            throw new NullPointerException("No CallModel Found at getCallModel! You have to add CallModel first.");
    }

    /**
     * Leaves exactly the models with this id active and all others inactive. An unknown id
     * therefore leaves no call active, and getActiveCallModel would then throw.
     */
    public void setActiveCallModel(int callId) {
        for (CallModel callModel1 : callModels) {
            if (callModel1.getCallId() == callId) {
                callModel1.setIsActiveCall(true);
            } else {
                callModel1.setIsActiveCall(false);
            }
        }
    }

    /**
     * Returns the first model flagged active; when none is flagged, including with an empty list,
     * it throws.
     */
    public CallModel getActiveCallModel() {
        for (CallModel callModel1 : callModels) {
            if (callModel1.isActiveCall()) {
                return callModel1;
            }
        }
        throw new NullPointerException("No CallModel Found! You have to add CallModel first.");
    }

    /**
     * Returns the first model not flagged active, which with two calls is the one on the other
     * line.
     */
    public CallModel getInActiveCallModel() {
        for (CallModel callModel1 : callModels) {
            if (!callModel1.isActiveCall()) {
                return callModel1;
            }
        }
        throw new NullPointerException("No CallModel Found! You have to add CallModel first.");
    }

    /**
     * Null-safe count, so callers can test for calls before init has created the list.
     */
    public int getTotalCalls() {
        if (callModels == null)
            return 0;

        return callModels.size();
    }

    /**
     * Speaker and mute are kept on every tracked call, so a new call can copy them from the active
     * one in makeCall or OnIncomingCall.
     */
    public void setSpeakerStatus(boolean isOn) {
        for (CallModel callModel : callModels) {
            callModel.setSpeakerStatus(isOn);
        }
    }

    public void setMuteStatus(boolean isOn) {
        for (CallModel callModel : callModels) {
            callModel.setMuteStatus(isOn);
        }
    }

    public void updateContactId(int accountId, long contactId) {
        if (sipManager != null) {
            sipManager.updateContactId(accountId, contactId);
        }
    }

    /**
     * Renames the first model with the old id and returns it, or returns null when none has it.
     */
    private CallModel updateCallId(int oldCallId, int newCallId) {
        for (CallModel model : callModels) {
            if (model.getCallId() == oldCallId) {
                model.setCallId(newCallId);
                return model;
            }
        }
        return null;
    }

    /**
     * Applies the dial plan and trims the result, then dials it from the SDK's default account;
     * the untouched input is sent too and stored as the call's extension. The new call is read
     * back from the manager's active call, takes mute and speaker from the current active call, is
     * marked CALLING, added and given fresh dual flags. getAccount's NullPointerException for an
     * unknown default account isn't caught here and reaches the caller.
     */
    public void makeCall(String number) {
        Log.i("MakeCall", "Call number: " + number);
        if (sipManager != null) {
            if (number != null && !number.isEmpty()) {
                try {
                    String numberToCall = DialPlanUtils.getExtensionApplyingDialPlan(number);
                    Account account = getAccount(AppCoreInstances.getSbSIPSDKCore().getSdkSharedPreference().getDefaultAccountId());
                    Log.i("AccIssue", "Default calling account: " + account.toString());

                    String num = CommonMethods.trimingPhoneNumber(numberToCall);


                    sipManager.makeCall(
                            account.getId(),
                            num,
                            number,
                            account.isSecuredVoice(),
                            account.isSecuredAccount());

                    Message message = new Message();
                    message.what = 0;
                    CallModel callModel = EntityConverter.convertSIPCallInfoToCallModel(sipManager.getActiveCall());
                    callModel.setExtension(number);
                    if (getTotalCalls() > 0) {
                        CallModel activeCallModel = getActiveCallModel();
                        callModel.setMuteStatus(activeCallModel.isMuteStatus());
                        callModel.setSpeakerStatus(activeCallModel.isSpeakerStatus());
                    }

                    // Both states start as CALLING so that the first SDK state change is seen by
                    // OnCallState as leaving CALLING and gets the delayed delivery.
                    callModel.setState(SIPCallState.CALLING);
                    callModel.setPrevState(SIPCallState.CALLING);
                    addCallModel(callModel);
                    updateDualCallProperty();

                    // The message carries the model as stored in the list, so later updates to
                    // that call change the same object.
                    message.obj = getCallModel(callModel.getCallId());

                    Bundle bundle = new Bundle();
                    bundle.putInt("sip", 0);
                    bundle.putInt("callback_type", 0);
                    message.setData(bundle);

                    // With no handler registered on the service, the message is dropped and
                    // nothing is queued for later.
                    if (VoipService.getIncomingHandler() != null) {
                        message.setTarget(VoipService.getIncomingHandler());
                        message.sendToTarget();
                    }
                } catch (SIPException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Transfers to the same dial-planned, trimmed number makeCall would use; the result is
     * reported later through OnCallTransferStatus.
     */
    public void transferCall(String number, int callId, int transferType) {
        Log.i("Transfer", "Transfer number: " + number);


        if (sipManager != null) {
            if (number != null && !number.isEmpty()) {
                try {
                    String numberToCall = DialPlanUtils.getExtensionApplyingDialPlan(number);
                    String num = CommonMethods.trimingPhoneNumber(numberToCall);
                    sipManager.transferCall(num, callId, transferType);
                } catch (SIPException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * With no tracked calls, no SIP hangup is sent; a FORCE_DISCONNECTED model is posted instead
     * so the receiver can close the call. Negative ids are ignored.
     */
    public void hangupCall(int callId) {
        if (sipManager != null) {
            if (callId >= 0) {
                try {
                    if (getTotalCalls() > 0) {
                        sipManager.hangupCall(callId);
                    } else {
                        forceHangupCall(callId);
                    }
                } catch (SIPException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same choice as hangupCall: with tracked calls the manager rejects the call, and without any
     * a forced disconnect is posted.
     */
    public void rejectCall(int callId) {
        if (sipManager != null) {
            if (callId >= 0) {
                try {
                    if (getTotalCalls() > 0) {
                        sipManager.rejectCall(callId);
                    } else {
                        forceHangupCall(callId);
                    }
                } catch (SIPException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The posted model holds only the id and state and is never added to the list, so the tracked
     * calls do not change.
     */
    private void forceHangupCall(int callId) {
        Message message = new Message();
        message.what = 0;

        CallModel callModel = new CallModel();
        callModel.setCallId(callId);
        callModel.setState(SIPCallState.FORCE_DISCONNECTED);
        message.obj = callModel;

        Bundle bundle = new Bundle();
        bundle.putInt("sip", 0);
        bundle.putInt("callback_type", 0);
        message.setData(bundle);

        if (VoipService.getIncomingHandler() != null) {
            message.setTarget(VoipService.getIncomingHandler());
            message.sendToTarget();
        }
    }

    public void answerCall(int callId) {
        if (sipManager != null) {
            if (callId >= 0) {
                try {
                    sipManager.answerCall(callId);
                } catch (SIPException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Passes true as the second argument to callPutOnHold, where holdCall_Auto passes false.
     */
    public void holdCall(int callId) {
        if (sipManager != null) {
            if (callId >= 0) {
                try {
                    sipManager.callPutOnHold(callId, true);
                } catch (SIPException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Used only by OnCallState's delayed automatic hold on an inactive call that has just reached
     * IN_CALL.
     */
    private void holdCall_Auto(int callId) {
        if (sipManager != null) {
            if (callId >= 0) {
                try {
                    sipManager.callPutOnHold(callId, false);
                } catch (SIPException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void unHoldCall(int callId) {
        if (sipManager != null) {
            if (callId >= 0) {
                try {
                    sipManager.callTakeOffHold(callId, true);
                } catch (SIPException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void muteCall(boolean wantToMute) {
        if (sipManager != null) {
            try {
                sipManager.muteCall(wantToMute);
            } catch (SIPException e) {
                e.printStackTrace();
            }
        }
    }

    public void sendOutBandDTMF(String digit, int callId) {
        if (sipManager != null) {
            try {
                sipManager.sendOutBandDTMF(digit, callId);
            } catch (SIPException e) {
                e.printStackTrace();
            }
        }
    }

    public void sendInBandDTMF(char digit, int callId) {
        if (sipManager != null) {
            try {
                sipManager.sendInBandDTMF(digit, callId);
            } catch (SIPException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Swap, merge and split only ask the manager. The flags change when OnCallUpdate reports the
     * result.
     */
    public void swapCalls() {
        if (sipManager != null) {
            sipManager.switchCalls();
        }
    }

    public void mergeCalls() {
        if (sipManager != null) {
            sipManager.mergeCalls();
        }
    }

    public void splitCalls() {
        if (sipManager != null) {
            sipManager.splitCalls();
        }
    }

    /**
     * Returns null when the manager is null, so callers must handle a null result.
     */
    public CallStatistics getCallStatistics(int callId) {
        if (sipManager != null) {
            return sipManager.getCallStatistics(callId);
        }
        return null;
    }

    public ArrayList<CallStatistics> getStoreCallStatistics() {
        if (sipManager != null) {
            try {
                return sipManager.getStoreCallStatistics();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Copies the statistics onto every tracked model with the same id. An empty or null list
     * throws.
     */
    public void updateCallStatistics(CallModel callModel) {
        if (callModels != null && callModels.size() > 0) {
            try {
                for (CallModel model : callModels) {
                    if (model.getCallId() == callModel.getCallId()) {
                        model.setCallStatistics(callModel.getCallStatistics());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            throw new NullPointerException("No CallModel Found at updateCallModelMediaStatus! You have to add CallModel first.");
        }
    }

    /**
     * The signal is stored on the model before it is sent as out-of-band DTMF, so it stays stored
     * even when the send fails.
     */
    public void sendShowSASDialogSignal(int callId, String signal) {
        if (sipManager != null) {
            try {
                updateCallModelSASSignal(callId, signal);
                sipManager.sendOutBandDTMF(signal, callId);
            } catch (SIPException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True confirms the ZRTP SAS for the call and false revokes it; nothing is stored locally.
     */
    public void confirmSAS(int callId, boolean confirmed) {
        if (sipManager != null) {
            if (confirmed) {
                sipManager.confirmZRTPSAS(callId);
            } else {
                sipManager.revokeZRTPSAS(callId);
            }
        }
    }

    /**
     * Uses "sip" 2 with a plain string as the object and no callback_type, unlike the call and
     * account messages.
     */
    public void updateForegroundNotification(String notificationString) {
        Message message = new Message();
        message.what = 0;
        message.obj = notificationString;

        Bundle bundle = new Bundle();
        bundle.putInt("sip", 2);
        message.setData(bundle);


        if (VoipService.getIncomingHandler() != null) {
            message.setTarget(VoipService.getIncomingHandler());
            message.sendToTarget();
        }
    }

    /**
     * Stores the status, then sets the registered flag: REGISTERED gives true, the listed failure
     * and progress states give false, and any other status leaves the flag as it was. An error
     * here, including an unknown id, is printed, and the unknown-id check below then stops the
     * method.
     */
    @Override
    public void OnRegChange(int accountId, SIPRegistrationStatus registrationStatus, String regStatusString) {

        if (accounts != null) {
            try {
                getAccount(accountId).setStatus(registrationStatus);

                switch (registrationStatus) {
                    case REGISTERED:
                        getAccount(accountId).setIsRegistered(true);
                        break;
                    case REQUEST_TIMEOUT:
                    case SERVICE_UNAVAILABLE:
                    case FORBIDDEN:
                    case BAD_GATEWAY:
                    case DECLINE:
                    case NOT_REGISTERED:
                    case UNAUTHORIZED:
                    case IN_PROGRESS:
                        getAccount(accountId).setIsRegistered(false);
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            if (!isAccountAlreadyExist(accountId))
                return;

            Message message = new Message();
            message.what = 0;
            // Unknown account ids return above. The live Account
            // object is sent, not a copy.
            message.obj = getAccount(accountId);

            // "sip" 1 marks an account message; both OnRegChange and onRemoveIaxAccount send an
            // Account with it.
            Bundle bundle = new Bundle();
            bundle.putInt("sip", 1);
            message.setData(bundle);


            if (VoipService.getIncomingHandler() != null) {
                message.setTarget(VoipService.getIncomingHandler());
                message.sendToTarget();
            }
        }
    }

    @Override
    public void OnCallRefresh(int callId, String event) {
    }

    @Override
    public void OnCallState(SIPCallInfo callInfo) {
        Message message = new Message();
        message.what = 0;


        // Any protocol other than SIP or IAX leaves callId null, and the event is then ignored.
        Integer callId = null;
        if (callInfo.getProtocol() == VoipProtocol.SIP) {
            callId = callInfo.getCall().getId();
        } else if (callInfo.getProtocol() == VoipProtocol.IAX) {
            callId = (int) callInfo.getIaxCall().getLno();
        }

        if (callId != null) {
            final boolean isConnecting = getCallModel(callId).getState() == SIPCallState.CALLING && (callInfo.getState() == SIPCallState.CONNECTING || callInfo.getState() == SIPCallState.IN_CALL || callInfo.getState() == SIPCallState.DISCONNECTED);
            updateCallModelCodecStateAndType(callInfo);

            CallModel callModel = getCallModel(callId);

            // The stored state is never left at CONNECTING; CALLING is kept until the call really
            // changes, so the receiver sees CALLING during that time.
            if (callModel.getState() == SIPCallState.CONNECTING) {
                callModel.setState(SIPCallState.CALLING);
            }

            // A disconnected call leaves the list, but its model is still sent below so the
            // receiver learns of the end.
            if (callInfo.getState() == SIPCallState.DISCONNECTED) {
                removeCallModel(callModel);
            }

            // Dual and merge flags are recomputed after any removal, so the remaining call no
            // longer shows as dual.
            updateDualCallProperty();

            message.obj = callModel;

            Bundle bundle = new Bundle();
            bundle.putInt("sip", 0);
            bundle.putInt("callback_type", 0);
            message.setData(bundle);

            // The first transition out of CALLING is delivered 100 ms later than other state
            // changes. The message holds the model, not a snapshot: when its state has moved on
            // meanwhile (the call ended), the later change was delivered and this one is dropped.
            if (isConnecting) {
                // Captured now so that the delayed runnable can tell whether a later event has
                // changed the state in the meantime.
                final SIPCallState postedState = callModel.getState();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (VoipService.getIncomingHandler() != null && callModel.getState() == postedState) {
                            message.setTarget(VoipService.getIncomingHandler());
                            message.sendToTarget();
                        }
                    }
                }, 100);
            } else {
                if (VoipService.getIncomingHandler() != null) {
                    message.setTarget(VoipService.getIncomingHandler());
                    message.sendToTarget();
                }
            }

            // An IN_CALL model that is neither active nor on hold gets holdCall_Auto 500 ms later.
            // The runnable reads the call id when it fires, so an id changed meanwhile through
            // updateCallId is the one used.
            if (callModel.getState() == SIPCallState.IN_CALL) {

                if (!callModel.isActiveCall() && !callModel.isHoldStatus()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            holdCall_Auto(callModel.getCallId());
                        }
                    }, 500);
                }
            }


        }
    }

    /**
     * Split, merge and switch send call_update_type 7, 6 and 5 and set the merged or active flags
     * to match. Any other update value adds no type but still sends the active model.
     * getActiveCallModel throws when no call is active, and then nothing is posted.
     */
    @Override
    public void OnCallUpdate(SIPCallInfo callInfo, SIPCallUpdate sipCallUpdate) {
        Message message = new Message();
        message.what = 0;

        Bundle bundle = new Bundle();
        bundle.putInt("sip", 0);
        bundle.putInt("callback_type", 1);

        switch (sipCallUpdate) {
            case CALL_SPLIT:
                bundle.putInt("call_update_type", 7);
                updateDualCallMergedProperty(false);
                break;
            case CALL_MERGE:
                bundle.putInt("call_update_type", 6);
                updateDualCallMergedProperty(true);
                break;
            case CALL_SWITCH:
                bundle.putInt("call_update_type", 5);
                if (callInfo.getProtocol() == VoipProtocol.SIP) {
                    setActiveCallModel(callInfo.getCall().getId());
                }

                if (callInfo.getProtocol() == VoipProtocol.IAX) {
                    setActiveCallModel((int) callInfo.getIaxCall().getLno());
                }
                break;
        }

        message.obj = getActiveCallModel();

        message.setData(bundle);

        if (VoipService.getIncomingHandler() != null) {
            message.setTarget(VoipService.getIncomingHandler());
            message.sendToTarget();
        }
    }

    /**
     * Converts the event into a new model, adds it and posts it with callback_type 2. It copies
     * mute and speaker from the current active call so that the audio state carries over to the
     * new line.
     */
    @Override
    public void OnIncomingCall(SIPCallInfo callInfo) {
        Message message = new Message();
        message.what = 0;

        CallModel callModel = EntityConverter.convertSIPCallInfoToCallModel(callInfo);

        // For this version type, a numeric extension longer than four characters with no plus sign
        // gets a plus prefix: "12345" becomes "+12345", while "1234" stays as it is.
        if (SkylarVersion.type == SkylarVersionType.FALCONTALK) {
            if (!callModel.getExtension().contains("+") && callModel.getExtension().length() > 4 &&
                    CommonMethods.isNumericString(callModel.getExtension())) {
                callModel.setExtension(String.format("+%s", callModel.getExtension()));
            }
        }

        Log.i("OnIncomingCall", "remote extension: " + callModel.getExtension());

        if (getTotalCalls() > 0) {
            CallModel activeCallModel = getActiveCallModel();
            callModel.setMuteStatus(activeCallModel.isMuteStatus());
            callModel.setSpeakerStatus(activeCallModel.isSpeakerStatus());
        }

        Bundle bundle = new Bundle();
        bundle.putInt("sip", 0);
        // Added before updateDualCallProperty so that the count includes the new call;
        // addCallModel also clears the first call's active flag when this makes two calls.
        addCallModel(callModel);
        updateDualCallProperty();
        message.obj = getCallModel(callModel.getCallId());
        bundle.putInt("callback_type", 2);
        message.setData(bundle);

        if (VoipService.getIncomingHandler() != null) {
            message.setTarget(VoipService.getIncomingHandler());
            message.sendToTarget();
        }
    }

    /**
     * Only CALL_MEDIA_LOCAL_HOLD sets the hold flag; CALL_MEDIA_ACTIVE and any other media status
     * leave it false. For a protocol that is neither SIP nor IAX the object stays null, and an
     * unknown id throws.
     */
    @Override
    public void OnCallMediaState(SIPCallInfo callInfo) {
        Message message = new Message();
        message.what = 0;

        boolean onHoldStatus = false;

        switch (callInfo.getMediaStatus()) {

            case CALL_MEDIA_ACTIVE:
                onHoldStatus = false;
                break;
            case CALL_MEDIA_LOCAL_HOLD:
                onHoldStatus = true;
                break;
        }

        if (callInfo.getProtocol() == VoipProtocol.SIP) {
            message.obj = updateCallModelMediaStatus(callInfo.getCall().getId(), onHoldStatus);
        }

        if (callInfo.getProtocol() == VoipProtocol.IAX) {
            message.obj = updateCallModelMediaStatus((int) callInfo.getIaxCall().getLno(), onHoldStatus);
        }

        Bundle bundle = new Bundle();
        bundle.putInt("sip", 0);
        bundle.putInt("callback_type", 4);
        message.setData(bundle);

        if (VoipService.getIncomingHandler() != null) {
            message.setTarget(VoipService.getIncomingHandler());
            message.sendToTarget();
        }
    }

    /**
     * Checks isCallExist first, so duration ticks for calls that are not tracked are ignored
     * rather than throwing from updateCallModelDuration.
     */
    @Override
    public void OnInCallDurationUpdate(SIPCallInfo sipCallInfo) {
        Integer callId = null;
        if (sipCallInfo.getProtocol() == VoipProtocol.SIP) {
            callId = sipCallInfo.getCall().getId();
        }

        if (sipCallInfo.getProtocol() == VoipProtocol.IAX) {
            callId = (int) sipCallInfo.getIaxCall().getLno();
        }

        if (callId != null) {
            if (!isCallExist(callId))
                return;

            Message message = new Message();
            message.what = 0;

            CallModel callModel = updateCallModelDuration(callId, sipCallInfo.getCallDuration());
            message.obj = callModel;

            Bundle bundle = new Bundle();
            bundle.putInt("sip", 0);
            bundle.putInt("callback_type", 3);
            message.setData(bundle);

            if (VoipService.getIncomingHandler() != null) {
                message.setTarget(VoipService.getIncomingHandler());
                message.sendToTarget();
            }
        }

    }

    /**
     * Sends a new bare model with only protocol, state and id, separate from the tracked list. Any
     * protocol other than SIP is read as IAX.
     */
    @Override
    public void OnCallTransferStatus(SIPCallInfo sipCallInfo) {
        Message message = new Message();
        message.what = 0;

        CallModel callModel = new CallModel();
        callModel.setProtocol(sipCallInfo.getProtocol());
        callModel.setState(sipCallInfo.getState());
        if (sipCallInfo.getProtocol() == VoipProtocol.SIP)
            callModel.setCallId(sipCallInfo.getCall().getId());
        else
            callModel.setCallId((int) sipCallInfo.getIaxCall().getLno());
        message.obj = callModel;

        Bundle bundle = new Bundle();
        bundle.putInt("sip", 0);
        bundle.putInt("callback_type", 5);
        message.setData(bundle);

        if (VoipService.getIncomingHandler() != null) {
            message.setTarget(VoipService.getIncomingHandler());
            message.sendToTarget();
        }
    }

    /**
     * Reads the call by its SIP id only, updates the stored model's SAS, verified flag and secure
     * progress, and sends callback_type 6 with secure action type 8.
     */
    @Override
    public void onZRTPShowSAS(SIPCallInfo sipCallInfo) {
        Message message = new Message();
        message.what = 0;

        CallModel callModel = getCallModel(sipCallInfo.getCall().getId());
        callModel.setSas(sipCallInfo.getSas());
        callModel.setSasVerified(sipCallInfo.isSasVerified());
        callModel.setSecureCallProgress(sipCallInfo.getSecureCallProgress());
        message.obj = callModel;

        Bundle bundle = new Bundle();
        bundle.putInt("sip", 0);
        bundle.putInt("callback_type", 6);
        bundle.putInt("call_secure_action_type", 8);
        message.setData(bundle);

        if (VoipService.getIncomingHandler() != null) {
            message.setTarget(VoipService.getIncomingHandler());
            message.sendToTarget();
        }
    }

    /**
     * Posts only when no signal is stored yet or the new signal starts with a different character.
     * Example: with "A1" stored, "A2" returns without posting, while "B1" is stored and posted
     * with secure action type 9.
     */
    @Override
    public void onZRTPShowSASDialog(SIPCallInfo sipCallInfo, String signal) {
        Message message = new Message();
        message.what = 0;
        CallModel callModel = getCallModel(sipCallInfo.getCall().getId());
        if (callModel != null && ((callModel.getSasSignal() == null) || (callModel.getSasSignal().charAt(0) != signal.charAt(0)))) {
            updateCallModelSASSignal(sipCallInfo.getCall().getId(), signal);
        } else {
            return;
        }

        message.obj = callModel;

        Bundle bundle = new Bundle();
        bundle.putInt("sip", 0);
        bundle.putInt("callback_type", 6);
        bundle.putInt("call_secure_action_type", 9);
        message.setData(bundle);

        if (VoipService.getIncomingHandler() != null) {
            message.setTarget(VoipService.getIncomingHandler());
            message.sendToTarget();
        }
    }

    /**
     * Same message as onZRTPShowSAS, secure action type 8, but it refreshes only the SAS and
     * verified flag and leaves the progress unchanged.
     */
    @Override
    public void onUpdateCallSecureMediaState(SIPCallInfo sipCallInfo) {
        Message message = new Message();
        message.what = 0;

        CallModel callModel = getCallModel(sipCallInfo.getCall().getId());
        callModel.setSas(sipCallInfo.getSas());
        callModel.setSasVerified(sipCallInfo.isSasVerified());
        message.obj = callModel;

        Bundle bundle = new Bundle();
        bundle.putInt("sip", 0);
        bundle.putInt("callback_type", 6);
        bundle.putInt("call_secure_action_type", 8);
        message.setData(bundle);

        if (VoipService.getIncomingHandler() != null) {
            message.setTarget(VoipService.getIncomingHandler());
            message.sendToTarget();
        }
    }

    /**
     * Gives the model that holds the manager's ZRTP initial call id its real id. If no model held
     * that id, nothing is sent.
     */
    @Override
    public void onSecuredCallDone(int newCallId) {
        Message message = new Message();
        message.what = 0;

        CallModel callModel = updateCallId(sipManager.ZRTP_INIT_CALL_ID, newCallId);
        message.obj = callModel;

        if (VoipService.getIncomingHandler() != null && callModel != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("sip", 0);
            bundle.putInt("callback_type", 1);
            message.setData(bundle);

            message.setTarget(VoipService.getIncomingHandler());
            message.sendToTarget();
        }
    }

    /**
     * Marks the account not registered and sends a copy, unlike OnRegChange, which sends the live
     * object, then drops the account from the list. An unknown id throws from getAccount before
     * anything is sent or removed.
     */
    @Override
    public void onRemoveIaxAccount(int accountId) {
        Message message = new Message();
        message.what = 0;

        getAccount(accountId).setStatus(SIPRegistrationStatus.NOT_REGISTERED);
        getAccount(accountId).setIsRegistered(false);
        message.obj = getAccount(accountId).copy();

        Bundle bundle = new Bundle();
        bundle.putInt("sip", 1);
        message.setData(bundle);


        if (VoipService.getIncomingHandler() != null) {
            message.setTarget(VoipService.getIncomingHandler());
            message.sendToTarget();
        }

        // Removal happens after the message is queued, so the receiver gets the copy even though
        // the account no longer exists here.
        for (Account account : accounts) {
            if (account.getId() == accountId) {
                accounts.remove(account);
                break;
            }
        }
    }

    /**
     * Replaces the temporary id with the IAX call's lno so later IAX events, which look calls up
     * by lno, find this model.
     */
    @Override
    public void onUpdateIaxCall(SIPCallInfo sipCallInfo, int tempCallId) {
        if (isCallExist(tempCallId)) {
            CallModel callModel = getCallModel(tempCallId);
            callModel.setCallId((int) sipCallInfo.getIaxCall().getLno());
        }
    }

    /**
     * Filters the shared auto-discovery list by the cabin ring group and returns the results of
     * copy() rather than the shared entries. The type getters below filter the same way but by
     * cabin type string.
     */
    public ArrayList<AutoDiscoveryExtension> getCabinProfiles() {
        ArrayList<AutoDiscoveryExtension> autoDiscoveryExtensions = AppCoreInstances.getAllExtensionList();
        ArrayList<AutoDiscoveryExtension> cgCabinExtensions = new ArrayList<>();

        for (AutoDiscoveryExtension extension : autoDiscoveryExtensions) {
            if (extension.getRingGroup() == AutoDiscoveryExtension.RingGroup.CABIN.getValue()) {
                cgCabinExtensions.add(extension.copy());
            }
        }


        return cgCabinExtensions;
    }

    public ArrayList<AutoDiscoveryExtension> getCg710LegacyExtension() {
        ArrayList<AutoDiscoveryExtension> autoDiscoveryExtensions = AppCoreInstances.getAllExtensionList();
        ArrayList<AutoDiscoveryExtension> cg710LegacyExtensions = new ArrayList<>();

        for (AutoDiscoveryExtension extension : autoDiscoveryExtensions) {
            if (extension.getType().equals(AutoDiscoveryExtension.CabinType.CG_710_LEGACY.getValue())) {
                cg710LegacyExtensions.add(extension.copy());
            }
        }

        return cg710LegacyExtensions;
    }

    public ArrayList<AutoDiscoveryExtension> getCg710FCExtension() {
        ArrayList<AutoDiscoveryExtension> autoDiscoveryExtensions = AppCoreInstances.getAllExtensionList();
        ArrayList<AutoDiscoveryExtension> cg710FCExtensions = new ArrayList<>();

        for (AutoDiscoveryExtension extension : autoDiscoveryExtensions) {
            if (extension.getType().equals(AutoDiscoveryExtension.CabinType.CG_710_FC.getValue())) {
                cg710FCExtensions.add(extension.copy());
            }
        }

        return cg710FCExtensions;
    }

    public ArrayList<AutoDiscoveryExtension> getCnx900Extension() {
        ArrayList<AutoDiscoveryExtension> autoDiscoveryExtensions = AppCoreInstances.getAllExtensionList();
        ArrayList<AutoDiscoveryExtension> cnx900Extensions = new ArrayList<>();

        for (AutoDiscoveryExtension extension : autoDiscoveryExtensions) {
            if (extension.getType().equals(AutoDiscoveryExtension.CabinType.CNX_900.getValue())) {
                cnx900Extensions.add(extension.copy());
            }
        }

        return cnx900Extensions;
    }

    public ArrayList<AutoDiscoveryExtension> getAxxessExtension() {
        ArrayList<AutoDiscoveryExtension> autoDiscoveryExtensions = AppCoreInstances.getAllExtensionList();
        ArrayList<AutoDiscoveryExtension> axxessExtensions = new ArrayList<>();

        for (AutoDiscoveryExtension extension : autoDiscoveryExtensions) {
            if (extension.getType().equals(AutoDiscoveryExtension.CabinType.AXXESS.getValue())) {
                axxessExtensions.add(extension.copy());
            }
        }
        return axxessExtensions;
    }

    public ArrayList<AutoDiscoveryExtension> getSdrExtension() {
        ArrayList<AutoDiscoveryExtension> autoDiscoveryExtensions = AppCoreInstances.getAllExtensionList();
        ArrayList<AutoDiscoveryExtension> sdrExtensions = new ArrayList<>();

        for (AutoDiscoveryExtension extension : autoDiscoveryExtensions) {
            if (extension.getType().equals(AutoDiscoveryExtension.CabinType.SDR.getValue())) {
                sdrExtensions.add(extension.copy());
            }
        }
        return sdrExtensions;
    }

    /**
     * Unlike the filtered getters, this returns the shared list itself with no copies.
     */
    public ArrayList<AutoDiscoveryExtension> getExtensionList() {
        return AppCoreInstances.getAllExtensionList();
    }

    /**
     * Returns false only when an entry matches both the extension and the cabin type and is not
     * free; when no entry matches, the extension counts as free.
     */
    public boolean isAutoDiscoverExtensionFree(String extension, String cabinType) {
        ArrayList<AutoDiscoveryExtension> allExtension = AppCoreInstances.getAllExtensionList();
        for (AutoDiscoveryExtension autoDiscoveryExtension : allExtension) {
            if (autoDiscoveryExtension.getExtension().equals(extension) && autoDiscoveryExtension.getType().equals(cabinType)) {
                if (!autoDiscoveryExtension.isFree()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns an empty string when nothing matches, including for an unknown cabin type. Within
     * the list for the given type, the first entry with this extension and a non-null display name
     * gives the result, and entries whose display name is null are passed over.
     */
    public String getExtensionUsername(String extension, String cabinType) {
        String extensionUsername = new String();
        if (cabinType.equals(AutoDiscoveryExtension.CabinType.CG_710_LEGACY.getValue())) {
            for (AutoDiscoveryExtension autoDiscoveryExtension : getCg710LegacyExtension()) {
                if (autoDiscoveryExtension.getExtension().equals(extension)) {
                    if (autoDiscoveryExtension.getDisplayName() != null) {
                        extensionUsername = autoDiscoveryExtension.getDisplayName();
                        break;
                    }
                }
            }
        }
        if (cabinType.equals(AutoDiscoveryExtension.CabinType.CG_710_FC.getValue())) {
            for (AutoDiscoveryExtension autoDiscoveryExtension : getCg710FCExtension()) {
                if (autoDiscoveryExtension.getExtension().equals(extension)) {
                    if (autoDiscoveryExtension.getDisplayName() != null) {
                        extensionUsername = autoDiscoveryExtension.getDisplayName();
                        break;
                    }
                }
            }
        }
        if (cabinType.equals(AutoDiscoveryExtension.CabinType.CNX_900.getValue())) {
            for (AutoDiscoveryExtension autoDiscoveryExtension : getCnx900Extension()) {
                if (autoDiscoveryExtension.getExtension().equals(extension)) {
                    if (autoDiscoveryExtension.getDisplayName() != null) {
                        extensionUsername = autoDiscoveryExtension.getDisplayName();
                        break;
                    }
                }
            }
        }
        if (cabinType.equals(AutoDiscoveryExtension.CabinType.AXXESS.getValue())) {
            for (AutoDiscoveryExtension autoDiscoveryExtension : getAxxessExtension()) {
                if (autoDiscoveryExtension.getExtension().equals(extension)) {
                    if (autoDiscoveryExtension.getDisplayName() != null) {
                        extensionUsername = autoDiscoveryExtension.getDisplayName();
                        break;
                    }
                }
            }
        }
        if (cabinType.equals(AutoDiscoveryExtension.CabinType.SDR.getValue())) {
            for (AutoDiscoveryExtension autoDiscoveryExtension : getSdrExtension()) {
                if (autoDiscoveryExtension.getExtension().equals(extension)) {
                    if (autoDiscoveryExtension.getDisplayName() != null) {
                        extensionUsername = autoDiscoveryExtension.getDisplayName();
                        break;
                    }
                }
            }
        }
        return extensionUsername;
    }
}
