/*
 * Wraps one profile (sip) with a uuid and a timestamp as a Storable tagged Type.REGISTER. Its
 * storage key is "store_reg_data", unlike the "store_data" used by the device and error models. It
 * can be parceled, with sip nested through its own Parcelable code, or turned into JSON.
 */
package com.sb.sdk.aeroprobe.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.sb.sdk.aeroprobe.Type;
import com.sb.sdk.aeroprobe.storing.Storable;
import com.sb.sdk.utilitymanager.JsonParser;

import org.json.JSONException;

public class ApRegistrationDataModel extends Storable implements Parcelable {
    private String uuid;
    private ApProfileDataModel sip;
    private long ts;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public ApProfileDataModel getSip() {
        return sip;
    }

    public void setSip(ApProfileDataModel sip) {
        this.sip = sip;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    /**
     * Order is uuid, sip, ts; sip writes its own layout inside this one, so its field order must
     * stay fixed for the nested read to line up.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uuid);
        dest.writeParcelable(this.sip, flags);
        dest.writeLong(this.ts);
    }

    /**
     * Passes the same type and key as the no-arg constructor, because they are not stored in the
     * parcel.
     */
    protected ApRegistrationDataModel(Parcel in) {
        super(Type.REGISTER, "store_reg_data");
        this.uuid = in.readString();
        this.sip = in.readParcelable(ApProfileDataModel.class.getClassLoader());
        this.ts = in.readLong();
    }

    public static final Parcelable.Creator<ApRegistrationDataModel> CREATOR = new Parcelable.Creator<ApRegistrationDataModel>() {
        @Override
        public ApRegistrationDataModel createFromParcel(Parcel source) {
            return new ApRegistrationDataModel(source);
        }

        @Override
        public ApRegistrationDataModel[] newArray(int size) {
            return new ApRegistrationDataModel[size];
        }
    };

    /**
     * sip is created up front so getSip is non-null on a new instance; ts stays 0 until setTs is
     * called.
     */
    public ApRegistrationDataModel() {
        super(Type.REGISTER, "store_reg_data");
        uuid = "";
        sip = new ApProfileDataModel();
    }

    /**
     * Returns JsonParser's output, or null on a JSONException, so callers must check for null.
     */
    @Override
    public String toJsonString() {
        try {
            return JsonParser.getJson(this);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "ApRegistrationDataModel{" +
                "uuid='" + uuid + '\'' +
                ", sip=" + sip +
                ", ts=" + ts +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
