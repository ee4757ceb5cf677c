/*
 * Holds the accepted hex digests that LicenseVerifier compares against and the message thrown on
 * failure.
 */
package com.sb.sdk.licensemanager;

final class Constants {
    static final String[] values = {"3242e6389845643e9ffff20269d972e6"};
    static final String INVALID_LICENSE = "Invalid Application!" +
            "Please follow documentation to use SDK or contact SDK support(sdk.support@sdk-vendor.example)";
}
