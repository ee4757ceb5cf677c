/*
 * Keeps one process-wide LicenseManager that checks the app's package name through LicenseVerifier
 * and caches the outcome in SharedPreferences. getInstance must run first, since every call
 * rebinds the preferences, editor and app id from the given context. verify then either runs the
 * check and stores both flags, or, once the done flag is set, only reloads the stored result.
 * rebokVerification clears both flags so the next verify computes again.
 */
package com.sb.sdk.licensemanager;

import android.content.Context;
import android.content.SharedPreferences;

public class LicenseManager {

    private static LicenseManager mInstance;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private LicenseVerifier licenseVerifier;
    private boolean verified;
    private String appId;

    private LicenseManager() {
        // Private constructor to restrict instantiation.
    }

    public static synchronized LicenseManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new LicenseManager();
        }

        // Rebound on every call, so a later context replaces the preferences that earlier calls
        // bound.
        mInstance.sharedPreferences = context
                .getSharedPreferences(SharedPreferencesTags.SHARED_PREFS, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        mInstance.editor = mInstance.sharedPreferences.edit();
        mInstance.editor.apply();
        mInstance.appId = context.getApplicationContext().getPackageName();
        return mInstance;
    }

    public synchronized void verify() throws InvalidLisenceException {
        if (!mInstance.isVerificationDone()) {
            mInstance.licenseVerifier = new LicenseVerifier(mInstance.appId);
            mInstance.verified = mInstance.licenseVerifier.verify();

            // The result is stored before branching, so a failed check is persisted as false
            // before the exception is thrown.
            mInstance.setVerified(mInstance.verified);
            if (mInstance.verified) {
                mInstance.verificationDone();
            } else {
                // The done flag stays unset on failure, so each later verify runs the digest check
                // again.
                mInstance.throwInvalidLicenseMessage();
            }

        } else {
            // This branch does not touch LicenseVerifier; isVerified then reflects only the stored
            // flag.
            mInstance.verified = mInstance.sharedPreferences.getBoolean(SharedPreferencesTags.VERIFIED, false);
        }
    }

    private static final class SharedPreferencesTags {
        private static final String SHARED_PREFS = "com.sb.sdk.licensemanager";
        private static final String VERIFIED = "verified";
        private static final String VERIFICATION_DONE = "verification_done";
    }

    public synchronized boolean isVerified() {
        return mInstance.verified;
    }

    private void setVerified(boolean verified) {
        mInstance.editor.putBoolean(SharedPreferencesTags.VERIFIED, verified);
        mInstance.editor.apply();
    }

    private boolean isVerificationDone() {
        return mInstance.sharedPreferences.getBoolean(SharedPreferencesTags.VERIFICATION_DONE, false);
    }

    private void verificationDone() {
        editor.putBoolean(SharedPreferencesTags.VERIFICATION_DONE, true);
        editor.apply();
    }

    /**
     * Also resets the in-memory flag, so isVerified returns false at once, before any new verify.
     */
    public synchronized void rebokVerification() {
        editor.putBoolean(SharedPreferencesTags.VERIFICATION_DONE, false);
        editor.apply();
        setVerified(false);
        mInstance.verified = false;
    }

    public void throwInvalidLicenseMessage() {
        throw new InvalidLisenceException(Constants.INVALID_LICENSE);
    }

}
