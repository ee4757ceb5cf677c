package com.sb.sdk.licensemanager;

/**
 * <h2>InvalidLisenceException</h2>
 * <p>Thrown by {@link LicenseManager#verify()} when the app is not the one the SDK is licensed
 * to. It is unchecked, so it ends SDK start-up wherever it is not caught.</p>
 */
public class InvalidLisenceException extends RuntimeException {

    public InvalidLisenceException(String message) {
        super(message);
    }
}
