/*
 * Shows the About screen, filling two text views with a version label and a build label. Tapping
 * the privacy policy view opens the PrivacyPolicy screen. While the screen is visible, onResume
 * and onPause keep the app-wide foreground flag in AppConstants in step with it.
 */
package com.sb.app.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sb.app.application.AppConstants;
import com.sb.app.common.BaseActivity;
import com.sbsoftphonesdk.BuildConfig;
import com.sbsoftphonesdk.R;

public class About extends BaseActivity
{
    private static final String TAG = About.class.getSimpleName();
    private TextView versionView;
    private TextView buildView;
    private TextView privacyPolicy;
    /**
     * These are instance fields, so each new screen starts from the bare prefixes before onCreate
     * appends to them.
     */
    private String versionString = "Version ";
    private String buildString = "(Build: ";
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        
        // On success the labels read "Version 6.0.1" and "(Build: " plus the build number plus
        // ")". If anything in the block throws, the catch appends "TBA" instead.
        try
        {
            versionString += "6.0.1";
            buildString += BuildConfig.BUILD_NUMBER + ")";
        }
        catch (Exception e)
        {
            versionString += "TBA";
            buildString += "TBA)";
            e.printStackTrace();
        }
    
        // The views must come after setContentView, because findViewById searches the layout set
        // by setContentView above.
        versionView = findViewById(R.id.product_version);
        versionView.setText(versionString);
        
        buildView = findViewById(R.id.product_build);
        buildView.setText(buildString);
        
        privacyPolicy = findViewById(R.id.privacy_policy);
        // Uses the application context to start PrivacyPolicy on top of this screen.
        privacyPolicy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent in = new Intent(getApplicationContext(), PrivacyPolicy.class);
                startActivity(in);
            }
        });
        
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The title is the class's simple name, so the bar shows "About".
        getSupportActionBar().setTitle(getClass().getSimpleName());
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Set to true here and to false in onPause, so the flag is true only while this screen is
        // in the foreground.
        AppConstants.setAppForegroundState(true);
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        AppConstants.setAppForegroundState(false);
    }
    
    /**
     * Indexes straight into the about_item_titles string array, so a position outside the array
     * throws ArrayIndexOutOfBoundsException.
     */
    private static String getAboutItemTitle(Context context, int position)
    {
        return context.getResources().getStringArray(R.array.about_item_titles)[position];
    }
}
