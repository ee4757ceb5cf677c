package com.sb.sdk.utilitymanager;

import android.util.Log;

import com.sb.sdk.dbmanager.ProfileDataModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h2>ObjectToJsonConverter</h2>
 * <p>Builds the meta data a call history row keeps about the account the call used. The history
 * screens read the account's name back from {@code {"account":{"name":...}}}.</p>
 */
public class ObjectToJsonConverter {

    private static final String TAG = ObjectToJsonConverter.class.getSimpleName();

    private ObjectToJsonConverter() {
    }

    /**
     * For example {@code {"account":{"id":2,"name":"Office","extension":"1001","type":"SIP"}}}.
     * Returns an empty string if the JSON cannot be built.
     */
    public static String convertProfileDataModelToJson(ProfileDataModel profileDataModel) {
        try {
            JSONObject account = new JSONObject();
            account.put("id", profileDataModel.getId());
            account.put("name", profileDataModel.getProfile_name());
            account.put("extension", profileDataModel.getExtension());
            if (profileDataModel.getProfile_type() != null) {
                account.put("type", profileDataModel.getProfile_type().name());
            }
            JSONObject metaData = new JSONObject();
            metaData.put("account", account);
            return metaData.toString();
        } catch (JSONException e) {
            Log.e(TAG, "convertProfileDataModelToJson", e);
            return "";
        }
    }
}
