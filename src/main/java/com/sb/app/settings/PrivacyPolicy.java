package com.sb.app.settings;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import com.sb.app.common.BaseActivity;
import com.sbsoftphonesdk.R;

/**
 * <h2>PrivacyPolicy</h2>
 * <p>The privacy statement screen opened from {@link About}: the statement text
 * (activity_privacy_policy) under an action bar with an up button that goes back to About.</p>
 */
public class PrivacyPolicy extends BaseActivity
{
    private static final String TAG = PrivacyPolicy.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        setContentView(R.layout.activity_privacy_policy);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.privacy_statement_title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
