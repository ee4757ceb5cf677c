/*
 * Hosts ContactDetailsFragment for one contact whose reference ID and URI arrive as intent extras,
 * and a buddy flag chooses the toolbar title. The fragment is rebuilt from those stored values on
 * every onResume. It reports back through onFragmentInteraction, and action_type 5 forwards its
 * dial_number to the VoIP service as a dial message. A receiver registered in onCreate and
 * unregistered in onDestroy finishes the screen on the shared finish-all broadcast.
 */
package com.sb.app.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import com.sb.app.application.AppConstants;
import com.sb.app.application.OnActivityFromFragmentInteractionListener;
import com.sb.app.common.BaseActivity;
import com.sbsoftphonesdk.R;

public class ContactDetailsActivity extends BaseActivity implements
        OnActivityFromFragmentInteractionListener {
    private Toolbar toolbar;
    private String mContactReferenceId;
    private String mContactUri;
    private String ARG_CONTACT_REFERENCE_ID = "contact_reference_id";
    private String ARG_CONTACT_URI = "contact_uri";
    private String ARG_BUDDY_URI = "buddy_uri";
    private int mBackgroundColor;
    /**
     * Never read in this class; the fragment is built only from the reference ID and URI.
     */
    private String mDisplayName = "";
    private boolean isTwoPaneLayout;
    private boolean isBuddyURI;

    private FinishActivityBroadcastReceiver finishActivityBroadcastReceiver;
    private String FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION = "finish_all_activities_activity_action";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_details_activity);
        Bundle bundle = getIntent().getExtras();
        // Without extras, the ID and URI stay null and isBuddyURI stays false, which gives the
        // plain contact title.
        if (bundle != null) {
            mContactReferenceId = bundle.getString(ARG_CONTACT_REFERENCE_ID);
            mContactUri = bundle.getString(ARG_CONTACT_URI);
            isBuddyURI = bundle.getBoolean(ARG_BUDDY_URI);
        }
        finishActivityBroadcastReceiver = new FinishActivityBroadcastReceiver();
        IntentFilter intentActionAll = new IntentFilter(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION);
        registerReceiver(finishActivityBroadcastReceiver, intentActionAll);
        // Called after the extras are read, because the title depends on isBuddyURI.
        updateToolbar();
    }

    private void updateContactDetailsFragment() {
        FragmentManager fragmentManager;
        FragmentTransaction fragmentTransaction;
        fragmentManager = getSupportFragmentManager();
        ContactDetailsFragment contactDetailsFragment = ContactDetailsFragment
                .newInstance(mContactReferenceId, mContactUri);
        fragmentTransaction = fragmentManager.beginTransaction();
        // replace rather than add, so the fragment created on each resume swaps out the previous
        // one instead of stacking on it.
        fragmentTransaction.replace(R.id.pager_details,
                contactDetailsFragment);
        fragmentTransaction.commit();
    }

    private void updateToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        if (isBuddyURI) {
            toolbar.setTitle(R.string.title_buddy_details);
        } else {
            toolbar.setTitle(R.string.title_contact_details);
        }
        toolbar.setTitleTextAppearance(this, R.style.ToolBarBoldTextAppearance);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding here means edits made in another screen show up when the user returns.
        this.updateContactDetailsFragment();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (finishActivityBroadcastReceiver != null) {
            unregisterReceiver(finishActivityBroadcastReceiver);
        }
    }

    @Override
    public void onFragmentInteraction(Bundle bundle) {
        if (bundle != null) {
            int actionType = bundle.getInt("action_type");
            String dialNumber = bundle.getString("dial_number");
            // Only action_type 5 triggers a dial; other types and a null bundle are ignored.
            if (actionType == 5) {
                sendMessageToService(dialNumber);
            }
        }
    }

    /**
     * Repacks the fragment's number as a what 1 message with action_type 2, the same dial request
     * AutoDiscoveryExtensionDetailsActivity sends.
     */
    private void sendMessageToService(String dialNumber) {
        Bundle bundle = new Bundle();
        bundle.putInt("from_which_ui", 3);
        bundle.putInt("action_type", 2);
        bundle.putString("dial_number", dialNumber);

        Message message = new Message();
        message.what = 1;
        message.setData(bundle);
        AppConstants.getVoipServiceManager().sendMessageToService(message);
    }

    /**
     * Sends action_type 42 with no number, using the same what 1 and from_which_ui 3 tags as the
     * dial message.
     */
    private void sendMessageToServiceToStartRouterDiscovery() {
        Bundle bundle = new Bundle();
        bundle.putInt("from_which_ui", 3);
        bundle.putInt("action_type", 42);
        Message message = new Message();
        message.what = 1;
        message.setData(bundle);

        AppConstants.getVoipServiceManager().sendMessageToService(message);
    }

    /**
     * An inner class, so finish() closes this activity when the shared action arrives.
     */
    public class FinishActivityBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION)) {
                finish();
            }
        }
    }
}
