/*
 * Declares an activity with no behavior beyond AppCompatActivity.
 */
package com.sb.app.profile;

import android.support.v7.app.AppCompatActivity;

public class MessagingProfileDetailsActivity extends AppCompatActivity {
}
