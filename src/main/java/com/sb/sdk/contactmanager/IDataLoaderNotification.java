/*
 * Callback for a contact load: a success flag with the loaded contact object, or an error message.
 */
package com.sb.sdk.contactmanager;

public interface IDataLoaderNotification<T extends ISoftPhoneContact> {
    void dataLoadConfirmation(boolean isSuccess, T t);

    void errorMessage(String message);
}
