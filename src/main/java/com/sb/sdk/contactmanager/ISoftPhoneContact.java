/*
 * Empty marker type that bounds IDataLoaderNotification's type parameter and is extended by
 * ISoftPhoneContactModel.
 */
package com.sb.sdk.contactmanager;

public interface ISoftPhoneContact {
}
