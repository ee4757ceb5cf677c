/*
 * Runs the call screen. It shows one of four fragments, chosen by an integer screen type taken
 * from saved state or the launching intent. It relays button presses from that fragment to the
 * VoIP service as messages with what = 1. It receives service updates (what = 2) on a static
 * handler and passes them to the current fragment through the listener interface. The handler,
 * screen type, foreground flag and end-call flag are static, so they are shared across instances.
 * Every close goes through finishCallScreen, which first asks for the overlay permission unless an
 * end-call action was seen.
 */
package com.sb.app.call;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.sb.app.application.AppConstants;
import com.sb.app.application.AppCoreInstances;
import com.sb.app.application.AppSharedPreferences;
import com.sb.app.application.MainActivity;
import com.sb.app.application.OnActivityFromFragmentInteractionListener;
import com.sb.app.application.OnFragmentFromActivityInteractionListener;
import com.sb.app.application.VoipService;
import com.sb.app.common.BaseActivity;
import com.sb.sdk.messagemanager.entities.XmppAccount;
import com.sb.sdk.messagemanager.entities.XmppBuddy;
import com.sb.sdk.proximitysensormanager.ProximitySensor;
import com.sb.sdk.sipmanager.SIPCallState;
import com.sb.sdk.utilitymanager.CommonMethods;
import com.sb.sdk.utilitymanager.LogHelper;
import com.sbsoftphonesdk.R;

public class CallActivity extends BaseActivity implements OnActivityFromFragmentInteractionListener, Handler.Callback {

    /**
     * THIS_FILE and TAG both hold the runtime simple class name. TAG labels the LogHelper, and
     * THIS_FILE labels the raw Log calls.
     */
    private String THIS_FILE = this.getClass().getSimpleName();
    private String TAG = this.getClass().getSimpleName();
    LogHelper logHelper = new LogHelper(TAG, CallActivity.class.getSimpleName(), true);
    private CallModel callModel;
    private OnFragmentFromActivityInteractionListener onFragmentFromActivityInteractionListener;
    /**
     * Static so the service side can reach the live screen through getCallActivityHandler. It is
     * created in onCreate or onResume and set to null in onDestroy, so callers get null while no
     * screen exists.
     */
    private static Handler callActivityHandler = null;
    /**
     * Screen selector read by addCallScreenFragment: 0 incoming, 1 outgoing, 2 in-call, 3 DTMF. It
     * stays -1 until onCreate or a service message sets it.
     */
    private static int mCallScreenType = -1;
    /**
     * True only between onResume and onPause.
     */
    private static boolean isOnTop = false;
    /**
     * Set by every end-call action and by the service's end message. finishCallScreen reads it to
     * skip the overlay permission request, then resets it to false.
     */
    private static boolean isEndCallPressed = false;
    /**
     * Created once in onResume with this activity as both arguments, and unregistered in
     * onDestroy.
     */
    ProximitySensor proximitySensor = null;

    public static Handler getCallActivityHandler() {
        return callActivityHandler;
    }

    public static boolean isOnTop() {
        return isOnTop;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the call screen appear over the lock screen, so an incoming call can be answered
        // without unlocking.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.call_screen_main_activity);
        // Handler(this) binds to the main looper and routes messages to handleMessage below.
        if (callActivityHandler == null) {
            callActivityHandler = new Handler(this);
        }
        try {
            // BIND_AUTO_CREATE starts the service if it is not running. Any failure is only
            // logged, and the screen still opens.
            bindService(new Intent(AppCoreInstances.getAppContext(), VoipService.class), AppConstants.getVoipServiceManager().getServiceConnection(), Context.BIND_AUTO_CREATE);
        } catch (Exception ex) {
            LogHelper.E("ERROR", "bindService: " + ex);
        }
        // Restored state takes precedence over the intent, so a recreated activity shows its last
        // screen rather than its launch screen. With neither, the static type keeps its previous
        // value and callModel stays null.
        if (savedInstanceState != null) {
            mCallScreenType = savedInstanceState.getInt("call_screen_type");
            callModel = savedInstanceState.getParcelable("call_model");
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                mCallScreenType = bundle.getInt("call_screen_type");
                callModel = bundle.getParcelable("call_model");
            }
        }
        logHelper.d("onCreate -> CallActivity -> mCallScreenType: " + mCallScreenType);
        // An unknown type, such as the initial -1, adds no fragment.
        addCallScreenFragment(mCallScreenType);

        // With no active calls, the screen schedules its own close after one second. If overlay
        // permission is missing, finishCallScreen asks for it instead.
        if (AppCoreInstances.getSIPAccountManager().getTotalCalls() <= 0)
            finishCallScreen(1000);

    }

    @Override
    public void onBackPressed() {
        // Back is swallowed without calling super, so this key never closes the screen. The toast
        // appears only when running in the background is switched off.
        if(!AppSharedPreferences.isRunInBackground())
            Toast.makeText(this,"You should enable Run In Background from Preferences.",Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onPause() {
        logHelper.d("onPause");
        isOnTop = false;
        // The back-to-call widget is requested only when four conditions hold: overlay permission
        // is granted, the flag is set, Wi-Fi is available, and no auto discovery is running.
        // onResume sets the flag to true on every resume.
        if (checkSystemOverlayPermission()) {
            if (doStartBackToCallWidget && AppConstants.isWifiAvailable && !AppConstants.isAutoDiscoveryInProgress) {
                startBackToCallWidget();
            }
        }

        super.onPause();
        AppConstants.setAppForegroundState(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppConstants.setAppForegroundState(true);
        logHelper.d("onResume");
        isOnTop = true;
        doStartBackToCallWidget = true;

        // Each resume asks the service to remove the widget that onPause may have started.
        stopBackToCallWidget();

        if (proximitySensor == null) {
            proximitySensor = new ProximitySensor(this, this);
        }
        if (callActivityHandler == null) {
            callActivityHandler = new Handler(this);
        }
    }


    @Override
    protected void onDestroy() {
        logHelper.d("onDestroy");
        if (proximitySensor != null) {
            proximitySensor.unRegisteredSensorListener();
        }
        try {
            // unbindService throws IllegalArgumentException for a connection that is not bound,
            // for example when bindService failed in onCreate. That case is caught and logged.
            unbindService(AppConstants.getVoipServiceManager().getServiceConnection());
        } catch (IllegalArgumentException ex) {
            LogHelper.E("ERROR", "unbindService: " + ex);
        }
        // From here on getCallActivityHandler returns null until another instance creates a
        // handler.
        callActivityHandler = null;
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys match the ones read back in onCreate, so rotation keeps the screen type and
        // the call.
        outState.putInt("call_screen_type", mCallScreenType);
        outState.putParcelable("call_model", callModel);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(THIS_FILE, "Key down : " + keyCode);
        // On the incoming screen (type 0), either volume key stops the ring and is consumed, so
        // the volume stays unchanged. On other screens the key falls through to default volume
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                switch (mCallScreenType) {
                    case 0:
                        stopRingAnnouncing();
                        return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Unless an end-call action set isEndCallPressed, a missing overlay permission makes this
     * method request it and return without finishing. Otherwise it clears the flag and finishes
     * after millis ms; for example, the service's end message gives 1500 ms.
     */
    private void finishCallScreen(int millis) {
        if (!isEndCallPressed && !checkSystemOverlayPermission()) {
            requestSystemOverlayPermission();
            return;
        }

        isEndCallPressed = false;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, millis);
    }

    /**
     * Maps the screen type to a fragment built from the current callModel. An unknown type leaves
     * both the shown fragment and the listener unchanged.
     */
    private void addCallScreenFragment(int callScreenType) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment callfragment = null;
        switch (callScreenType) {
            case 0:
                callfragment = IncomingCallFragment.newInstance(callModel);
                break;
            case 1:
                callfragment = OutGoingCallScreenFragment.newInstance(callModel);
                break;
            case 2:
                callfragment = InCallScreenFragment.newInstance(callModel);
                break;
            case 3:
                callfragment = DtmfCallScreenFragment.newInstance(callModel);
                break;
            default:
                break;
        }

        if (callfragment != null) {
            // The cast requires every fragment above to implement the listener interface. This
            // listener receives all later service updates in handleMessage.
            onFragmentFromActivityInteractionListener = (OnFragmentFromActivityInteractionListener) callfragment;
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // commitAllowingStateLoss lets a service message swap the screen even after
            // onSaveInstanceState, when a plain commit would throw.
            fragmentTransaction.replace(R.id.call_screen_fragment_container, callfragment).commitAllowingStateLoss();
        }
    }

    /**
     * Translates fragment codes into service codes, keyed by call_screen_type and action_type. For
     * example, outgoing action 1 becomes service action 12, and in-call action 9 becomes 7. An
     * unlisted action still sends a message carrying only the screen type, from_which_ui and
     * call_id, because doNotifyService starts true.
     */
    @Override
    public void onFragmentInteraction(Bundle interactionBundle) {
        if (interactionBundle == null) {
            return;
        }
        boolean doNotifyService = true;
        boolean doDismissTheCallScreen = false;

        Bundle serviceBundle = new Bundle();
        // getInt returns 0 for a missing key, so a bundle without a screen type is handled as the
        // incoming screen.
        switch (interactionBundle.getInt("call_screen_type")) {
            case 0:
                serviceBundle.putInt("call_screen_type", 0);
                switch (interactionBundle.getInt("action_type")) {
                    case 0:
                        serviceBundle.putInt("action_type", 0);
                        break;
                    case 1:
                        // End-call sets isEndCallPressed so that a later finishCallScreen closes
                        // the screen without the permission prompt. On the other screens, action 0
                        // does the same.
                        isEndCallPressed = true;
                        serviceBundle.putInt("action_type", 1);
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                serviceBundle.putInt("call_screen_type", 1);
                switch (interactionBundle.getInt("action_type")) {
                    case 0:
                        isEndCallPressed = true;
                        serviceBundle.putInt("action_type", 1);
                        break;
                    case 1:
                        serviceBundle.putInt("action_type", 12);
                        break;
                    case 2:
                        serviceBundle.putInt("action_type", 3);
                        break;
                    case 3:
                        serviceBundle.putInt("action_type", 4);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                serviceBundle.putInt("call_screen_type", 2);
                switch (interactionBundle.getInt("action_type")) {
                    case 0:
                        isEndCallPressed = true;
                        serviceBundle.putInt("action_type", 1);
                        break;
                    case 1:
                        serviceBundle.putInt("action_type", 3);
                        break;

                    case 2:
                        serviceBundle.putInt("action_type", 4);
                        break;

                    case 3:
                        serviceBundle.putInt("action_type", 12);
                        break;

                    case 4:
                        serviceBundle.putInt("action_type", 6);
                        break;
                    case 5:
                        serviceBundle.putInt("action_type", 5);
                        break;
                    case 8:
                        serviceBundle.putInt("action_type", 8);
                        break;

                    case 9:
                        serviceBundle.putInt("action_type", 7);
                        break;
                    case 10:
                        // Returns before the service is told anything. The screen closes at once,
                        // or the overlay permission is requested.
                        checkSystemOverlayPermission();
                        finishCallScreen(0);
                        return;
                    case 11:
                        serviceBundle.putInt("action_type", 13);
                        break;
                    case 12:
                        serviceBundle.putInt("action_type", 14);
                        break;
                    case 13:
                        serviceBundle.putInt("action_type", 9);
                        break;
                    case 14:
                        serviceBundle.putInt("action_type", 19);
                        // the service is only told when the overlay may be shown
                        doNotifyService = checkSystemOverlayPermission();
                        doDismissTheCallScreen = true;
                        break;
                    case 15:
                        serviceBundle.putInt("action_type", 29);
                        // transfer_state is true only while fewer than two calls exist: one call
                        // gives true, two give false.
                        if (AppCoreInstances.getSIPAccountManager().getTotalCalls() < 2) {
                            serviceBundle.putBoolean("transfer_state", true);
                        } else {
                            serviceBundle.putBoolean("transfer_state", false);
                        }
                        doNotifyService = checkSystemOverlayPermission();
                        doDismissTheCallScreen = true;
                        break;
                    case 16:
                        serviceBundle.putInt("action_type", 33);
                        // The fragment's sas_signal string is passed on unchanged. The DTMF screen
                        // does the same.
                        serviceBundle.putString("sas_signal", interactionBundle.getString("sas_signal"));
                        break;
                    case 17:
                        serviceBundle.putInt("action_type", 34);
                        break;
                    case 18:
                        serviceBundle.putInt("action_type", 35);
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                serviceBundle.putInt("call_screen_type", 3);
                switch (interactionBundle.getInt("action_type")) {
                    case 0:
                        isEndCallPressed = true;
                        serviceBundle.putInt("action_type", 1);
                        break;
                    case 1:
                        serviceBundle.putInt("action_type", 10);
                        break;
                    case 2:
                        serviceBundle.putInt("action_type", 11);
                        // The pressed digit travels as the string dtmf_value, copied from the
                        // fragment bundle.
                        serviceBundle.putString("dtmf_value", interactionBundle.getString("dtmf_value"));
                        break;
                    case 3:
                        serviceBundle.putInt("action_type", 19);
                        doNotifyService = checkSystemOverlayPermission();
                        doDismissTheCallScreen = true;
                        break;
                    case 16:
                        serviceBundle.putInt("action_type", 33);
                        serviceBundle.putString("sas_signal", interactionBundle.getString("sas_signal"));
                        break;
                    case 17:
                        serviceBundle.putInt("action_type", 34);
                        break;
                    case 18:
                        serviceBundle.putInt("action_type", 35);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // call_id comes from the fragment bundle, or 0 if it is absent. Every outgoing message in
        // this class uses what = 1 and from_which_ui = 1.
        if (doNotifyService) {
            serviceBundle.putInt("from_which_ui", 1);
            serviceBundle.putInt("call_id", interactionBundle.getInt("call_id"));
            Message msg = new Message();
            msg.what = 1;
            msg.setData(serviceBundle);
            AppConstants.getVoipServiceManager().sendMessageToService(msg);
        }
        // Runs after the service message, so the service receives the action before the screen
        // starts closing.
        if (doDismissTheCallScreen) {
            finishCallScreen(0);
        }
    }

    /**
     * Sends action 18 for screen type 0 and attaches callModel as msg.obj. It reads callModel's
     * id, so a call model must be loaded first.
     */
    private void stopRingAnnouncing() {
        Bundle bundle = new Bundle();
        bundle.putInt("from_which_ui", 1);
        bundle.putInt("call_id", callModel.getCallId());
        bundle.putInt("call_screen_type", 0);
        bundle.putInt("action_type", 18);
        Message msg = new Message();
        msg.what = 1;
        msg.obj = callModel;
        msg.setData(bundle);
        AppConstants.getVoipServiceManager().sendMessageToService(msg);
    }

    /**
     * Uses screen type 4 with action 15. The stop request below differs only in using action 16.
     * call_id is left out when no call model is loaded.
     */
    private void startBackToCallWidget() {
        Bundle bundle = new Bundle();
        bundle.putInt("from_which_ui", 1);
        if (callModel != null) {
            bundle.putInt("call_id", callModel.getCallId());
        }
        bundle.putInt("call_screen_type", 4);
        bundle.putInt("action_type", 15);
        Message msg = new Message();
        msg.what = 1;
        msg.obj = callModel;
        msg.setData(bundle);
        AppConstants.getVoipServiceManager().sendMessageToService(msg);
    }

    private void stopBackToCallWidget() {
        Bundle bundle = new Bundle();
        bundle.putInt("from_which_ui", 1);
        if (callModel != null) {
            bundle.putInt("call_id", callModel.getCallId());
        }
        bundle.putInt("call_screen_type", 4);
        bundle.putInt("action_type", 16);
        Message msg = new Message();
        msg.what = 1;
        msg.obj = callModel;
        msg.setData(bundle);
        AppConstants.getVoipServiceManager().sendMessageToService(msg);
    }

    /**
     * Only what = 2 is handled. Returning false lets the Handler's own handleMessage run as well.
     */
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 2:
                Bundle bundle = message.getData();
                int actionType = bundle.getInt("action_type");
                switch (actionType) {
                    // A new-screen message replaces the call model and the screen type without
                    // checking the call id, then swaps the fragment.
                    case 1: {
                        CallModel newCallModel = (CallModel) message.obj;
                        mCallScreenType = bundle.getInt("call_screen_type");
                        callModel = newCallModel;
                        addCallScreenFragment(mCallScreenType);
                        break;
                    }
                    case 2: {
                        CallModel updatedCallModel = (CallModel) message.obj;
                        // Updates for another call id are dropped. A matching update replaces
                        // callModel and is forwarded to the fragment under the same action type.
                        // Actions 3, 4 and 5 follow the same pattern.
                        if (updatedCallModel.getCallId() == callModel.getCallId()) {
                            callModel = updatedCallModel;
                            bundle = new Bundle();
                            bundle.putParcelable("call_model", callModel);
                            bundle.putInt("action_type", 2);
                            onFragmentFromActivityInteractionListener.onActivityInteraction(bundle);
                        }
                        break;
                    }
                    case 3: {
                        CallModel updatedCallModel = (CallModel) message.obj;
                        if (updatedCallModel.getCallId() == callModel.getCallId()) {
                            callModel = updatedCallModel;
                            bundle = new Bundle();
                            bundle.putParcelable("call_model", callModel);
                            bundle.putInt("action_type", 3);
                            onFragmentFromActivityInteractionListener.onActivityInteraction(bundle);
                        }
                        break;
                    }
                    // End of call. A call whose previous state was CALLING is shown as
                    // CALL_FAILED; any other is shown as CALL_ENDED. The fragment gets the state
                    // as an action-2 update, and the screen closes 1500 ms later without a
                    // permission prompt, because isEndCallPressed is now true.
                    case 0:
                        isEndCallPressed = true;
                        Log.d("CallFinishState", "state: " + callModel.getState());
                        Log.d("CallFinishState", "PrevState: " + callModel.getPrevState());
                        if (callModel.getPrevState() == SIPCallState.CALLING)
                            callModel.setState(SIPCallState.CALL_FAILED);
                        else
                            callModel.setState(SIPCallState.CALL_ENDED);
                        bundle = new Bundle();
                        bundle.putParcelable("call_model", callModel);
                        bundle.putInt("action_type", 2);
                        onFragmentFromActivityInteractionListener.onActivityInteraction(bundle);
                        finishCallScreen(1500);
                        break;
                    case 4:
                    case 5: {
                        CallModel updatedCallModel = (CallModel) message.obj;
                        if (updatedCallModel.getCallId() == callModel.getCallId()) {
                            callModel = updatedCallModel;
                            bundle = new Bundle();
                            bundle.putParcelable("call_model", callModel);
                            bundle.putInt("action_type", actionType);
                            onFragmentFromActivityInteractionListener.onActivityInteraction(bundle);
                        }
                        break;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Returns the display name of the first matching contact shown in the roster of any account
     * that is not disabled. A contact matches when its lowercased display name or JID local part
     * contains the trimmed id; the id itself is not lowercased here.
     */
    public String getXMPPAccountServerName(String contactServerId) {
        contactServerId = CommonMethods.trimingPhoneNumber(contactServerId);
        String displayName = new String();
        // If the main activity, its connection service or the account list is null, no search runs
        // and the result is empty.
        if (MainActivity.getMainActivityInstance() != null && MainActivity.getMainActivityInstance().xmppConnectionService != null && MainActivity.getMainActivityInstance().xmppConnectionService.getAccounts() != null) {
            accountLoop:
            for (XmppAccount account : MainActivity.getMainActivityInstance().xmppConnectionService.getAccounts()) {
                if (account.getStatus() != XmppAccount.State.DISABLED) {
                    for (XmppBuddy contact : account.getRoster().getContacts()) {
                        if (contact.showInRoster()) {
                            if (contact.getDisplayName().toLowerCase().contains(contactServerId) || contact.getJid().getLocalpart().toLowerCase().contains(contactServerId)) {
                                String contactDisplayName = contact.getDisplayName(); // display name from xmpp server.
                                if (!TextUtils.isEmpty(contactDisplayName)) {
                                    return contactDisplayName;
                                }
                                // the first match has no display name, so the search ends here
                                break accountLoop;
                            }
                        }
                    }
                }
            }
        }
        // An empty string means no contact matched, or the first match had no display name.
        return displayName;
    }

}
