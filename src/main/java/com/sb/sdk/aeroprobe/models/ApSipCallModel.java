/*
 * Bundles a user uuid, a call record, a call-statistics record and a timestamp as a Storable built
 * with Type.CALL and the string "store_call_data", for Parcel transfer and JSON output. Unlike the
 * settings model, the no-argument constructor sets no defaults, so uuid, call and log stay null
 * and ts stays 0 until their setters run. Both nested records travel with writeParcelable and are
 * read back in the same order, each with its own class loader.
 */
package com.sb.sdk.aeroprobe.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.sb.sdk.aeroprobe.Type;
import com.sb.sdk.aeroprobe.storing.Storable;
import com.sb.sdk.utilitymanager.JsonParser;

import org.json.JSONException;

/**
 * model of aeroprobe call code
 */
public class ApSipCallModel extends Storable implements Parcelable {

    //uuid is the main uuid of use
    private String uuid;

    /**
     * Call details, null until set; they are nested as a Parcelable, so they ride inside this
     * model's Parcel.
     */
    private ApCallModel call;

    private ApCallStatisticsModel log;

    //ts is the timestamp
    private long ts;

    public ApSipCallModel() {
        super(Type.CALL, "store_call_data");
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public ApCallModel getCall() {
        return call;
    }

    public void setCall(ApCallModel call) {
        this.call = call;
    }

    public ApCallStatisticsModel getLog() {
        return log;
    }

    public void setLog(ApCallStatisticsModel log) {
        this.log = log;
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
        // writeParcelable also accepts null, so a model whose call or log was never set still
        // writes, and reads back as null.
        dest.writeParcelable(this.call, flags);
        dest.writeParcelable(this.log, flags);
        dest.writeLong(this.ts);
    }

    protected ApSipCallModel(Parcel in) {
        super(Type.CALL, "store_call_data");
        this.uuid = in.readString();
        this.call = in.readParcelable(ApCallModel.class.getClassLoader());
        this.log = in.readParcelable(ApCallStatisticsModel.class.getClassLoader());
        this.ts = in.readLong();
    }

    public static final Creator<ApSipCallModel> CREATOR = new Creator<ApSipCallModel>() {
        @Override
        public ApSipCallModel createFromParcel(Parcel source) {
            return new ApSipCallModel(source);
        }

        @Override
        public ApSipCallModel[] newArray(int size) {
            return new ApSipCallModel[size];
        }
    };

    @Override
    public String toString() {
        return "ApSipCallModel{" +
                "uuid='" + uuid + '\'' +
                ", call=" + call +
                ", log=" + log +
                ", ts=" + ts +
                '}';
    }

    @Override
    public String toJsonString() {
        // Returns null instead of throwing when JsonParser raises a JSONException.
        try {
            return JsonParser.getJson(this);
        } catch (JSONException e) {

        }

        return null;
    }
}
