package com.sb.sdk.messagemanager.ui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.sb.sdk.BuildConfig;
import com.sb.sdk.R;
import com.sb.sdk.messagemanager.entities.Conversation;
import com.sb.sdk.messagemanager.entities.XmppAccount;
import com.sb.sdk.messagemanager.entities.XmppBuddy;
import com.sb.sdk.messagemanager.entities.XmppMessage;
import com.sb.sdk.messagemanager.services.AvatarService;
import com.sb.sdk.messagemanager.services.XmppConnectionService;
import com.sb.sdk.messagemanager.utils.XmppUri;
import com.sb.sdk.messagemanager.xmpp.jid.InvalidJidException;
import com.sb.sdk.messagemanager.xmpp.jid.Jid;

import java.util.ArrayList;

/**
 * <h2>XmppActivity</h2>
 * <p>Base of every screen of the app. While started it is bound to the
 * {@link XmppConnectionService}: it then has {@link #xmppConnectionService}, is registered for
 * the service's listener interfaces it implements, and gets {@link #onBackendConnected()}. It
 * offers the account, buddy and history actions the screens share. {@link #refreshUi()} runs
 * {@link #refreshUiReal()} once on the main thread.</p>
 */
public abstract class XmppActivity extends AppCompatActivity {

    private static final String TAG = "XmppActivity";
    public static final String ACTION_VIEW_CONVERSATION = "com.sb.sdk.action.VIEW";

    public XmppConnectionService xmppConnectionService;
    public boolean xmppConnectionServiceBound = false;
    private boolean mBindRequested = false;
    /**
     * An xmpp: address with fingerprints that came before the service was bound.
     */
    protected XmppUri mPendingFingerprintVerificationUri = null;

    private final Handler refreshHandler = new Handler(Looper.getMainLooper());
    private boolean refreshPending = false;
    private boolean refreshing = false;
    private final AvatarService avatarService = new AvatarService();

    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshPending = false;
            if (!xmppConnectionServiceBound) {
                return;
            }
            refreshing = true;
            try {
                refreshUiReal();
            } finally {
                refreshing = false;
            }
        }
    };

    protected ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            if (!(service instanceof XmppConnectionService.XmppConnectionBinder)) {
                Log.w(TAG, "onServiceConnected| no messaging service binder: " + service);
                return;
            }
            xmppConnectionService = ((XmppConnectionService.XmppConnectionBinder) service).getService();
            xmppConnectionServiceBound = true;
            xmppConnectionService.registerListener(XmppActivity.this);
            onBackendConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            xmppConnectionServiceBound = false;
        }
    };

    /**
     * Redraws the screen from the service's data; runs on the main thread while bound.
     */
    protected abstract void refreshUiReal();

    /**
     * Called once the service is bound; {@link #xmppConnectionService} is set.
     */
    public abstract void onBackendConnected();

    @Override
    protected void onStart() {
        super.onStart();
        if (!xmppConnectionServiceBound) {
            connectToBackend();
        } else {
            xmppConnectionService.registerListener(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (xmppConnectionServiceBound) {
            xmppConnectionService.unregisterListener(this);
            xmppConnectionService.getNotificationService().setIsInForeground(false);
            xmppConnectionServiceBound = false;
        }
        if (mBindRequested) {
            unbindService(mConnection);
            mBindRequested = false;
        }
    }

    /**
     * Starts the service (it outlives the screen) and binds to it.
     */
    public void connectToBackend() {
        Intent intent = new Intent(this, XmppConnectionService.class);
        startService(intent);
        mBindRequested = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Asks for one {@link #refreshUiReal()} on the main thread. Asking again before it ran, or
     * from inside it, adds none.
     */
    public void refreshUi() {
        if (refreshPending || refreshing) {
            return;
        }
        refreshPending = true;
        refreshHandler.post(refreshRunnable);
    }

    public boolean messaging() {
        return BuildConfig.MESSAGING;
    }

    protected void hideKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * The address to share for what the screen shows; none by default.
     */
    protected String getShareableUri(boolean http) {
        return null;
    }

    /**
     * Checks the fingerprints of a scanned address; only a buddy screen can, so by default
     * nothing happens.
     */
    protected void processFingerprintVerification(XmppUri uri) {
        Log.i(TAG, "processFingerprintVerification| not for this screen: " + uri.getJid());
    }

    public AvatarService avatarService() {
        return avatarService;
    }

    public int getPixel(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Shows the picture file of a message.
     */
    public void loadBitmap(XmppMessage message, ImageView imageView) {
        Bitmap bitmap = TextUtils.isEmpty(message.getRelativeFilePath()) ? null
                : BitmapFactory.decodeFile(message.getRelativeFilePath());
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Handles an xmpp: address (a link or scanned code): with fingerprints it checks them,
     * else it opens the chat with that JID in the given activity.
     */
    public void handleIntent(Intent intent, Class<?> chatActivity) {
        if (intent == null || intent.getData() == null || !"xmpp".equals(intent.getData().getScheme())) {
            return;
        }
        XmppUri uri = new XmppUri(intent.getData());
        if (uri.getJid() == null) {
            return;
        }
        if (uri.hasFingerprints()) {
            if (xmppConnectionServiceBound) {
                processFingerprintVerification(uri);
            } else {
                mPendingFingerprintVerificationUri = uri;
            }
            return;
        }
        if (!xmppConnectionServiceBound || xmppConnectionService.getAccounts().isEmpty()) {
            return;
        }
        XmppAccount account = xmppConnectionService.getAccounts().get(0);
        Conversation conversation = xmppConnectionService.findOrCreateConversation(account, uri.getJid(), false, true);
        Intent chat = new Intent(this, chatActivity);
        chat.setAction(ACTION_VIEW_CONVERSATION);
        chat.putExtra("conversationUuid", conversation.getUuid());
        startActivity(chat);
    }

    // ---- accounts --------------------------------------------------------------------------

    /**
     * Makes the account <code>user@server</code> of a profile, stores it and connects it.
     * Returns null when the address is not a JID or the service is not bound.
     */
    public XmppAccount addXmppAccount(String user, String password, String server, int profileId) {
        if (!xmppConnectionServiceBound) {
            Log.w(TAG, "addXmppAccount| messaging service not bound");
            return null;
        }
        try {
            XmppAccount account = new XmppAccount(Jid.fromParts(user, server, null), password, profileId);
            xmppConnectionService.createAccount(account);
            return account;
        } catch (InvalidJidException e) {
            Log.e(TAG, "addXmppAccount| " + user + "@" + server + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Changes address and password of the profile's account and connects it again.
     */
    public void updateXMPPAccount(String user, String password, String server, int profileId) {
        if (!xmppConnectionServiceBound) {
            return;
        }
        XmppAccount account = xmppConnectionService.findAccountByProfileId(profileId);
        if (account == null) {
            return;
        }
        try {
            account.setJid(Jid.fromParts(user, server, null));
            account.setPassword(password);
            xmppConnectionService.updateAccount(account);
        } catch (InvalidJidException e) {
            Log.e(TAG, "updateXMPPAccount| " + user + "@" + server + ": " + e.getMessage());
        }
    }

    public void deleteXmppAccount(int profileId) {
        if (!xmppConnectionServiceBound) {
            return;
        }
        XmppAccount account = xmppConnectionService.findAccountByProfileId(profileId);
        if (account != null) {
            xmppConnectionService.deleteAccount(account);
        }
    }

    public void deleteAllXmppAccount() {
        if (!xmppConnectionServiceBound) {
            return;
        }
        for (XmppAccount account : new ArrayList<>(xmppConnectionService.getAccounts())) {
            xmppConnectionService.deleteAccount(account);
        }
    }

    /**
     * Switches the account on and connects it.
     */
    public void registerXMPPAccount(XmppAccount account) {
        if (xmppConnectionServiceBound) {
            xmppConnectionService.setAccountEnabled(account, true);
        }
    }

    /**
     * Disconnects the account and switches it off.
     */
    public void unregisterXMPPAccount(XmppAccount account) {
        if (xmppConnectionServiceBound) {
            xmppConnectionService.setAccountEnabled(account, false);
        }
    }

    public void reInitOMEMOIdentities(XmppAccount account) {
        if (xmppConnectionServiceBound && account != null) {
            xmppConnectionService.reInitOmemoIdentities(account);
        }
    }

    // ---- buddies and history ---------------------------------------------------------------

    /**
     * Asks whether to add the buddy to the roster; yes adds it and asks for its presence.
     */
    public void showAddToRosterDialog(final XmppBuddy buddy) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.add_buddy_to_roster_title)
                .setMessage(getString(R.string.add_buddy_to_roster_text, buddy.getJid().toString()))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        xmppConnectionService.createContact(buddy);
                    }
                })
                .create().show();
    }

    /**
     * Takes the buddy off the server's blocklist when blocked is true, else puts it on.
     */
    public void toggleBlockBuddy(XmppBuddy buddy, boolean blocked) {
        if (xmppConnectionServiceBound) {
            xmppConnectionService.sendBlockRequest(buddy, !blocked);
        }
    }

    public void deleteXmppBuddy(XmppBuddy buddy) {
        if (xmppConnectionServiceBound) {
            xmppConnectionService.deleteContactOnServer(buddy);
        }
    }

    /**
     * Asks whether to delete the conversation's messages; yes deletes them.
     */
    public void clearHistoryDialog(final Conversation conversation) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.delete_dialog_title_history)
                .setMessage(R.string.delete_dialog_message_single)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        xmppConnectionService.clearConversationHistory(conversation);
                    }
                })
                .create().show();
    }

    /**
     * The messages whose text holds the query; none while the service is not bound.
     */
    public ArrayList<XmppMessage> searchMessageContent(String query) {
        if (!xmppConnectionServiceBound) {
            return new ArrayList<>();
        }
        return xmppConnectionService.searchMessageContent(query);
    }
}
