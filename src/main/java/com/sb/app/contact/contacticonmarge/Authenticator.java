/*
 * Provides the account authenticator for the app's single contacts account type. Adding an account
 * returns an intent for AuthenticatorActivity, and that activity creates the account. An
 * auth-token request returns the account name and the fixed type but no token. Feature checks
 * always answer false. The other credential operations return null or throw.
 */
package com.sb.app.contact.contacticonmarge;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Authenticator extends AbstractAccountAuthenticator {
    private final Context mContext;

    public Authenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String s, String s1, String[] strings, Bundle bundle) throws NetworkErrorException {
        // The caller's response goes into the intent under the key AccountAuthenticatorActivity
        // reads, so the activity can send the finished account back to AccountManager.
        final Intent intent = new Intent(mContext, AuthenticatorActivity.class);
        intent.putExtra("accountAuthenticatorResponse", response);

        final Bundle reply = new Bundle();
        // Returning KEY_INTENT instead of an account name tells AccountManager to launch that
        // activity to complete the add.
        reply.putParcelable(AccountManager.KEY_INTENT, intent);
        return reply;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle bundle) {
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String s) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String s, Bundle bundle) throws NetworkErrorException {
        // No KEY_AUTHTOKEN is put in this bundle. Only the account name and the fixed account type
        // come back.
        final Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.brotecs.skylar");
        return result;
    }

    @Override
    public String getAuthTokenLabel(String s) {
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String s, Bundle bundle) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] strings) {
        final Bundle result = new Bundle();
        // Every feature query gets false, whatever feature strings are passed.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
