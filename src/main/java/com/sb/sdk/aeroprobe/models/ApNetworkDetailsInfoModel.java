/*
 * Pairs a transmitted-data model in up with a received-data model in down. It can be parceled by
 * delegating to each half's own Parcelable code, or turned into JSON through JsonParser. Both
 * halves exist from construction, and the setters can replace them.
 */
package com.sb.sdk.aeroprobe.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.sb.sdk.utilitymanager.JsonParser;

import org.json.JSONException;

public class ApNetworkDetailsInfoModel implements Parcelable {

    private ApTransmittedDataDetailsInfoModel up;
    private ApReceivedDataDetailsInfoModel down;

    /**
     * Both halves are created up front, so getUp and getDown return objects rather than null on a
     * new instance.
     */
    public ApNetworkDetailsInfoModel() {
        up = new ApTransmittedDataDetailsInfoModel();
        down = new ApReceivedDataDetailsInfoModel();
    }

    /**
     * Reads up before down, matching writeToParcel; each class loader lets readParcelable locate
     * that nested type's CREATOR.
     */
    protected ApNetworkDetailsInfoModel(Parcel in) {
        this.up = in.readParcelable(ApTransmittedDataDetailsInfoModel.class.getClassLoader());
        this.down = in.readParcelable(ApReceivedDataDetailsInfoModel.class.getClassLoader());
    }

    /**
     * The flags are passed straight to each nested writeToParcel, and up must stay first to match
     * the constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.up, flags);
        dest.writeParcelable(this.down, flags);
    }

    public static final Creator<ApNetworkDetailsInfoModel> CREATOR = new Creator<ApNetworkDetailsInfoModel>() {
        @Override
        public ApNetworkDetailsInfoModel createFromParcel(Parcel source) {
            return new ApNetworkDetailsInfoModel(source);
        }

        @Override
        public ApNetworkDetailsInfoModel[] newArray(int size) {
            return new ApNetworkDetailsInfoModel[size];
        }
    };

    public ApTransmittedDataDetailsInfoModel getUp() {
        return up;
    }

    /**
     * Accepts null; writeParcelable then writes a null marker, and reading it back yields null.
     */
    public void setUp(ApTransmittedDataDetailsInfoModel up) {
        this.up = up;
    }

    public ApReceivedDataDetailsInfoModel getDown() {
        return down;
    }

    public void setDown(ApReceivedDataDetailsInfoModel down) {
        this.down = down;
    }

    @Override
    public String toString() {
        return "ApNetworkDetailsInfoModel{" +
                "up=" + up +
                ", down=" + down +
                '}';
    }

    /**
     * Returns JsonParser's output, or null when a JSONException is thrown.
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
}
