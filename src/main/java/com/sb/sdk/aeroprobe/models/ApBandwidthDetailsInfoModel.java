/*
 * Parcelable holder for upload and download bandwidth strings, convertible to JSON. The parcel
 * constructor reads the fields in the order writeToParcel writes them, up then down; the static
 * unit constant is not written.
 */
package com.sb.sdk.aeroprobe.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.sb.sdk.utilitymanager.JsonParser;

import org.json.JSONException;

/************************************************************
 * Class model for uplink and downlink bandwidth values.
 */

public class ApBandwidthDetailsInfoModel implements Parcelable {

    /**
     * upload variable
     **/
    private String up;
    /**
     * download variable
     **/
    private String down;
    /**
     * unit
     **/
    private static final String unit = "MB";

    /**
     * Default constructor with empty values
     **/
    public ApBandwidthDetailsInfoModel() {
        // Starting with empty strings means the getters return non-null values until a setter
        // stores something else.
        this.up = "";
        this.down = "";

    }

    /**
     * @return up variable
     **/
    public String getUp() {
        return up;
    }

    /**
     * @return down variable
     **/
    public String getDown() {
        return down;
    }

    /**
     * @param up model
     **/
    public void setUp(String up) {
        this.up = up;
    }

    /**
     * @param down model
     **/
    public void setDown(String down) {
        this.down = down;
    }

    /*@return
    JSON, or null if serialization fails*/
    public String toJsonString() {
        String str = null;
        try {
            // Any JSONException is swallowed, so callers must treat null as a failed conversion.
            str = JsonParser.getJson(this);
        } catch (JSONException e) {
            // serialization failed, null is returned
        }
        return str;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(up);
        parcel.writeString(down);
    }

    protected ApBandwidthDetailsInfoModel(Parcel in) {
        // A null field written by writeToParcel reads back as null here, not as the empty default.
        up = in.readString();
        down = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild instances from a parcel; it delegates to the protected
     * parcel constructor.
     */
    public static final Creator<ApBandwidthDetailsInfoModel> CREATOR = new Creator<ApBandwidthDetailsInfoModel>() {
        @Override
        public ApBandwidthDetailsInfoModel createFromParcel(Parcel in) {
            return new ApBandwidthDetailsInfoModel(in);
        }

        @Override
        public ApBandwidthDetailsInfoModel[] newArray(int size) {
            return new ApBandwidthDetailsInfoModel[size];
        }
    };

    @Override
    public String toString() {
        return "ApBandwidthDetailsInfoModel{" +
                "up='" + up + '\'' +
                ", down='" + down + '\'' +
                '}';
    }
}
