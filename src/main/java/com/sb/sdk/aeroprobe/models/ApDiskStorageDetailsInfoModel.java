/*
 * Keeps used and free disk figures as strings, both "" on creation. The model travels nested
 * inside ApDeviceInfoModel's parcel and can also be turned into JSON on its own.
 */
package com.sb.sdk.aeroprobe.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.sb.sdk.utilitymanager.JsonParser;

import org.json.JSONException;

public class ApDiskStorageDetailsInfoModel implements Parcelable {

    private String used, free;
    private static final String unit = "GiB";

    public ApDiskStorageDetailsInfoModel() {
        used = "";
        free = "";
    }

    public String getUsed() {
        return used;
    }

    public String getFree() {
        return free;
    }

    public void setUsed(String used) {
        this.used = used;
    }

    public void setFree(String free) {
        this.free = free;
    }

    @Override
    public String toString() {
        return "ApDiskStorageDetailsInfoModel{" +
                "used='" + used + '\'' +
                ", free='" + free + '\'' +
                '}';
    }

    /**
     * Returns JsonParser's output for this object, or null if it throws a JSONException.
     */
    public String toJsonString() {
        try {
            return JsonParser.getJson(this);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Layout is used, then free. The Parcel constructor must read in that order, or the two values
     * swap silently because both are strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.used);
        dest.writeString(this.free);
    }

    protected ApDiskStorageDetailsInfoModel(Parcel in) {
        this.used = in.readString();
        this.free = in.readString();
    }

    /**
     * ApDeviceInfoModel's readParcelable, called with this class's loader, finds this CREATOR to
     * rebuild the nested disk value.
     */
    public static final Parcelable.Creator<ApDiskStorageDetailsInfoModel> CREATOR = new Parcelable.Creator<ApDiskStorageDetailsInfoModel>() {
        @Override
        public ApDiskStorageDetailsInfoModel createFromParcel(Parcel source) {
            return new ApDiskStorageDetailsInfoModel(source);
        }

        @Override
        public ApDiskStorageDetailsInfoModel[] newArray(int size) {
            return new ApDiskStorageDetailsInfoModel[size];
        }
    };
}
