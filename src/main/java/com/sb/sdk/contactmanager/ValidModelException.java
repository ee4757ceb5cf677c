package com.sb.sdk.contactmanager;

/**
 * <h2>ValidModelException</h2>
 * <p>Thrown when a contact model handed to {@link ContactInfo} lacks the setter methods the
 * contact loader fills it through. The message names the offending model class.</p>
 */
public class ValidModelException extends Exception {

    public ValidModelException(String message, String className) {
        super(message + " (" + className + ")");
    }
}
