/*
 * Wraps a user uuid, one request record and a timestamp as a Storable built with Type.SETTING and
 * the string "store_data", and supports both Parcel transfer and JSON output. Both constructors
 * pass the same two arguments to the superclass, so an instance rebuilt from a Parcel matches a
 * newly created one there. The nested request is written with writeParcelable and read back using
 * the request class's class loader.
 */
package com.sb.sdk.aeroprobe.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.sb.sdk.aeroprobe.Type;
import com.sb.sdk.aeroprobe.storing.Storable;
import com.sb.sdk.utilitymanager.JsonParser;

import org.json.JSONException;

/**
 * model of aeroprobe store preference code
 */
public class ApSettingsDataModel extends Storable implements Parcelable {

    //uuid is the main uuid of use
    private String uuid;

    //req is the request object
    private ApRequestDataModel req;

    //ts is the timestamp
    private long ts;

    /**
     * uuid starts empty and req gets an empty request, so neither getter returns null on a fresh
     * instance.
     */
    public ApSettingsDataModel() {
        super(Type.SETTING, "store_data");
        uuid = "";
        req = new ApRequestDataModel();
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public ApRequestDataModel getReq() {
        return req;
    }

    public void setReq(ApRequestDataModel req) {
        this.req = req;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uuid);
        // The order here must match the Parcel constructor: uuid, then the request, then the long
        // timestamp.
        dest.writeParcelable(this.req, flags);
        dest.writeLong(this.ts);
    }

    protected ApSettingsDataModel(Parcel in) {
        super(Type.SETTING, "store_data");
        this.uuid = in.readString();
        this.req = in.readParcelable(ApRequestDataModel.class.getClassLoader());
        this.ts = in.readLong();
    }

    public static final Creator<ApSettingsDataModel> CREATOR = new Creator<ApSettingsDataModel>() {
        @Override
        public ApSettingsDataModel createFromParcel(Parcel source) {
            return new ApSettingsDataModel(source);
        }

        @Override
        public ApSettingsDataModel[] newArray(int size) {
            return new ApSettingsDataModel[size];
        }
    };

    @Override
    public String toJsonString() {
        try {
            return JsonParser.getJson(this);
        } catch (JSONException e) {

        }

        return null;
    }
}
