/*
 * Lets the user create or edit one dial plan of a SIP account. updateToolbar reads the DialPlan
 * and a new-or-existing flag from the intent extras and fills the form. The save menu item copies
 * the form back into that DialPlan and checks that the name and match number are present. It then
 * writes the plan to the database through the SDK's DAO managers, either inserting a new row or
 * updating the stored one. A successful save returns DIAL_PLAN_UPDATE_RESPONSE_CODE and finishes;
 * the up button finishes without saving.
 */
package com.sb.app.profile;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sb.app.application.AppConstants;
import com.sb.app.application.AppCoreInstances;
import com.sb.sdk.SdkCore;
import com.sb.sdk.dbmanager.DialPlanDataModel;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.sdk.profilemanager.DialPlan;
import com.sbsoftphonesdk.R;

/**
 * Activity for creating or editing a dial plan of a SIP account.
 */
public class DialPlanDetailActivity extends AppCompatActivity {
    public static final String ARG_DIALPLAN_DETAILS_INFO = "dialplan_details_info";
    public static final String ARG_NEW_DIAL_PLAN = "new_dial_plan";
    public static final int DIAL_PLAN_UPDATE_REQUEST_CODE = 100;
    /**
     * Result code set after a successful save; leaving through the up button sets no result.
     */
    public static final int DIAL_PLAN_UPDATE_RESPONSE_CODE = 200;

    private Context mContext;
    /**
     * Taken from the extras, and false when that extra is absent.
     */
    private boolean isNewDialPlan;
    private RelativeLayout mBackToCallLayout;
    private DialPlan dialPlan;
    private EditText mEditTextDialPlanName;
    private EditText mEditTextMatchNumber;
    private EditText mEditTextRemovePrefix;
    private EditText mEditTextAddPrefix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dial_plan_save);
        mContext = this;
        mEditTextDialPlanName = (EditText) findViewById(R.id.edit_text_dialplan_name);
        mEditTextMatchNumber = (EditText) findViewById(R.id.edit_text_match_number);
        mEditTextRemovePrefix = (EditText) findViewById(R.id.edit_text_remove_pref);
        mEditTextAddPrefix = (EditText) findViewById(R.id.edit_text_add_prefix);

        // Must run after the EditTexts are looked up, because it fills them.
        updateToolbar(getIntent().getExtras());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the app as in the foreground only while this screen is resumed.
        AppConstants.setAppForegroundState(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppConstants.setAppForegroundState(false);
    }

    /**
     * Needs dialPlan from the extras even for a new plan, because addSIPDialPlan reads its profile
     * id. Only the name is trimmed; the match number and prefixes keep any spaces as typed. The
     * fields are written into dialPlan before validation, so a rejected save leaves the screen
     * open with the object already holding the entered values.
     */
    private void saveDialPlanDetails() {
        String dialPlanName = mEditTextDialPlanName.getText().toString().trim();
        String matchNumber = mEditTextMatchNumber.getText().toString();
        String removePrefix = mEditTextRemovePrefix.getText().toString();
        String addPrefix = mEditTextAddPrefix.getText().toString();

        dialPlan.setName(dialPlanName);
        dialPlan.setMatchNumber(matchNumber);
        dialPlan.setRemovePrefix(removePrefix);
        dialPlan.setAddPrefix(addPrefix);

        if (!isValidDialPlan(dialPlan)) {
            return;
        }
        if (isNewDialPlan) {
            addSIPDialPlan(dialPlan);
        } else {
            updateSIPDialPlan(dialPlan);
        }
        setResult(DIAL_PLAN_UPDATE_RESPONSE_CODE);
        finish();
    }

    private boolean isValidDialPlan(DialPlan dialPlan) {
        if (TextUtils.isEmpty(dialPlan.getName())) {
            Toast.makeText(this, "Please enter name.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(dialPlan.getMatchNumber())) {
            Toast.makeText(this, "Please enter match number.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dialplan_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_save_settings:
                saveDialPlanDetails();
                return true;

            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void addSIPDialPlan(DialPlan dialPlan) {
        Log.i("DialPlan", dialPlan.toString());
        int priority;
        long row;
        DialPlanDataModel newDialPlan;
        AppCoreInstances.getSbSIPSDKCore();
        ProfileDataModel sipAccount = SdkCore.getDatabaseObjectInitiator().profileDAOManager.getProfile(dialPlan.getProfileId());

        // Priority is the number of dial plans the account already has, so a profile with 3 plans
        // gives the new one priority 3, and the first plan gets 0.
        priority = sipAccount.getDialPlans().size();
        Log.i("DialPlan", "priority: " + priority);
        newDialPlan = new DialPlanDataModel(sipAccount, dialPlan.getName(), dialPlan.getMatchNumber(), dialPlan.getRemovePrefix(), dialPlan.getAddPrefix(), priority);
        AppCoreInstances.getSbSIPSDKCore();
        row = SdkCore.getDatabaseObjectInitiator().dialPlanDAOManager.create(newDialPlan);
        Log.i("DialPlan", "row:[" + row + "]-> " + newDialPlan.toString());
    }

    private void updateSIPDialPlan(DialPlan dialPlan) {
        DialPlanDataModel dataModelDialPlan;

        AppCoreInstances.getSbSIPSDKCore();
        // Loads the stored row by id and overwrites only the four editable fields, leaving its
        // other columns such as priority as stored.
        dataModelDialPlan = SdkCore.getDatabaseObjectInitiator().dialPlanDAOManager.getDialPlan(dialPlan.getId());
        dataModelDialPlan.setName(dialPlan.getName());
        dataModelDialPlan.setMatch_number(dialPlan.getMatchNumber());
        dataModelDialPlan.setRemove_prefix(dialPlan.getRemovePrefix());
        dataModelDialPlan.setAdd_prefix(dialPlan.getAddPrefix());

        AppCoreInstances.getSbSIPSDKCore();
        SdkCore.getDatabaseObjectInitiator().dialPlanDAOManager.update(dataModelDialPlan);
    }

    private void updateToolbar(Bundle mBundle) {
        if (mBundle != null) {
            // Without extras neither field is set and the title stays unchanged.
            isNewDialPlan = mBundle.getBoolean(ARG_NEW_DIAL_PLAN);
            dialPlan = mBundle.getParcelable(ARG_DIALPLAN_DETAILS_INFO);
            // A new plan, or a missing DialPlan, gets the generic new-plan title and an empty
            // form.
            if (!isNewDialPlan && dialPlan != null) {
                setTitle(dialPlan.getName());
                mEditTextDialPlanName.setText(dialPlan.getName());
                mEditTextMatchNumber.setText(dialPlan.getMatchNumber());
                mEditTextRemovePrefix.setText(dialPlan.getRemovePrefix());
                mEditTextAddPrefix.setText(dialPlan.getAddPrefix());
            } else {
                setTitle(getString(R.string.new_dialplan_toolbar_title));
            }
        }
        // Shows the up arrow, which onOptionsItemSelected handles as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
