/*
 * Decides whether an app id is licensed by hashing it and looking the result up in
 * Constants.values; builds with BuildConfig.INHOUSE set pass without any hashing.
 */
package com.sb.sdk.licensemanager;

import com.sb.sdk.BuildConfig;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class LicenseVerifier {

    private String appId;

    LicenseVerifier(String appId) {
        this.appId = appId;
    }

    // Compares the hex MD5 hash of the app id against the licensed values.
    boolean verify() {
        if(BuildConfig.INHOUSE) {
            return true;
        }
        boolean verified = false;
        try {
            byte[] bytesOfAppId = appId.getBytes("UTF-8");
            MessageDigest literalAppId = MessageDigest.getInstance("MD5");
            byte[] thedigest = literalAppId.digest(bytesOfAppId);
            // Signum 1 keeps the number non-negative, and toString(16) gives lowercase hex without
            // leading zeros, so a digest whose first byte is zero yields fewer than 32 digits.
            BigInteger bigIntegerAppId = new BigInteger(1, thedigest);
            for (String value : Constants.values) {
                if (bigIntegerAppId.toString(16).equals(value)) {
                    verified = true;
                    break;
                }
            }
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // A missing algorithm or charset is only logged, and the id then counts as unlicensed.
            e.printStackTrace();
        }

        return verified;
    }
}
