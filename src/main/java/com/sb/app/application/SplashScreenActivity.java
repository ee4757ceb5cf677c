/*
 * Gates app startup on runtime permissions. If every permission is already granted, onCreate
 * starts the delayed launch at once; otherwise it requests them, first showing a rationale
 * snackbar when the platform asks for one. The permission result callback and a swipe dismissal of
 * that snackbar both lead into initBaseApplication. That method initialises the SDK core after 1.5
 * seconds, opens MainActivity in a fresh task and finishes the splash.
 */
package com.sb.app.application;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.sb.sdk.utilitymanager.PermissionUtil;
import com.sbsoftphonesdk.R;

public class SplashScreenActivity extends BaseSplashScreen implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = "SplashScreenActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //prevent launching multiple home screen instances
        if (! isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        // Assigned before the permission branch because every snackbar built later, including
        // those in delayed callbacks, is anchored on this view.
        rootView = findViewById(R.id.splash_screen_layout);

        // Check all permissions
        if(PermissionUtil.checkAllPermission(this)) {
            // Initiate app
            initBaseApplication();

        } else {

            // Request all permissions
            requestAllPermissions();

            //set fresh installation value to true
            AppSharedPreferences.setFreshInstallationValue(true);
        }
    }

    @Override
    public int getLayoutResourceId() {
        // The splash_screen_layout view looked up in onCreate has to exist in this layout for the
        // snackbars to have an anchor.
        return R.layout.splash_screen_activity;
    }

    /**
     * Left empty on purpose, so the only ways off this screen are the early finish in onCreate and
     * the delayed launch.
     */
    @Override
    public void onBackPressed()
    {
        //disable back pressed. This page will either quit skylar or moved to next page
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Both permission requests use code 0. The grant results are not inspected, so
        // initialisation goes ahead whether or not each permission was granted.
        if(requestCode == 0) {

            Snackbar.make(rootView, "Welcome to Skylar", Snackbar.LENGTH_SHORT).show();
            initBaseApplication();
        }
    }

    private void initBaseApplication(){

        // The Handler is bound to the calling thread's looper, here the main thread, so the
        // runnable runs on it 1500 ms later.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                //Initiate sbsdk
                AppCoreInstances.getSbSIPSDKCore().init(getApplicationContext(),"6.0.1");
                // NEW_TASK together with CLEAR_TASK drops the existing task, leaving MainActivity
                // as its only activity.
                startActivity(new Intent(SplashScreenActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                SplashScreenActivity.this.finish();
            }
        }, 1500);
    }

    /**
     * Requests all required permissions, showing a rationale first when needed.
     */
    private void requestAllPermissions() {

        // Request for all permission
        if(PermissionUtil.shouldShowRequestAllPermissionRationale(this)) {

            // Display a SnackBar with a button to request the missing permission

            Snackbar snackbar = Snackbar.make(rootView, R.string.permission_all_rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        // Tapping OK makes the same request with code 0, so its answer also
                        // arrives in onRequestPermissionsResult.
                        @Override
                        public void onClick(View view) {

                            // Request the all permission
                            ActivityCompat.requestPermissions(SplashScreenActivity.this, PermissionUtil.PERMISSIONS_ALL,
                                    0);
                        }
                    });

            // The snackbar is indefinite, so it never dismisses on a timeout. A tap on OK goes on
            // through the permission callback.
            snackbar.addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {

                    // Only a swipe skips the request and starts the app directly. Other dismissal
                    // events, such as an action click, do nothing here.
                    if (event == Snackbar.Callback.DISMISS_EVENT_SWIPE){

                        Snackbar.make(rootView, "Welcome to Skylar", Snackbar.LENGTH_SHORT).show();
                        initBaseApplication();
                    }
                }
            });

            snackbar.show();

        } else {

            // Request the missing permission.
            ActivityCompat.requestPermissions(this, PermissionUtil.PERMISSIONS_ALL,
                    0);
        }

    }
}
