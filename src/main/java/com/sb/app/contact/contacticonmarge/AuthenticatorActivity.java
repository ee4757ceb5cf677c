/*
 * Creates the app's fixed contacts account without showing any screen and returns it to whoever
 * started the add-account flow. It also turns on automatic contact sync for that account and sets
 * the shared foreground flag while the activity is visible.
 */
package com.sb.app.contact.contacticonmarge;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.sb.app.application.AppConstants;

public class AuthenticatorActivity extends AccountAuthenticatorActivity {
    private AccountManager mAccountManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, "Skylar");
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.brotecs.skylar");
        intent.putExtra(AccountManager.KEY_AUTHTOKEN, "12345");

        Account account = new Account("Skylar", "com.brotecs.skylar");
        mAccountManager = AccountManager.get(this);
        // No password or user data is stored. If the account already exists, addAccountExplicitly
        // returns false and the method carries on anyway.
        mAccountManager.addAccountExplicitly(account, null, null);
        ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);

        // These extras reach the authenticator response before finish, so the add-account caller
        // receives the name, type and token.
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppConstants.setAppForegroundState(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppConstants.setAppForegroundState(true);
    }
}
