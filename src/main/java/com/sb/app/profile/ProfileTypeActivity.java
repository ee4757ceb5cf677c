/*
 * Empty activity with no behavior of its own beyond AppCompatActivity.
 */
package com.sb.app.profile;

import android.support.v7.app.AppCompatActivity;

public class ProfileTypeActivity extends AppCompatActivity {
}
