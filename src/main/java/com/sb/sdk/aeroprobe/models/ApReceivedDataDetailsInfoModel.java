/*
 * Holds five received-side measurements as plain strings: lat, jit, ploss, dis and thr. They are
 * reached through getters and setters with longer, R-suffixed names, while toString prints the
 * short field names. ApNetworkDetailsInfoModel nests this as its down half, parceling it with
 * writeParcelable, and it can also be turned into JSON alone.
 */
package com.sb.sdk.aeroprobe.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.sb.sdk.utilitymanager.JsonParser;

import org.json.JSONException;

public class ApReceivedDataDetailsInfoModel implements Parcelable {

    private String lat, jit, ploss, dis, thr;

    /**
     * All five values start as "", so the getters are non-null until a setter stores null.
     */
    public ApReceivedDataDetailsInfoModel() {
        lat = "";
        jit = "";
        ploss = "";
        dis = "";
        thr = "";
    }

    /**
     * Reads lat, jit, ploss, dis, thr, the order writeToParcel uses. Since all five are strings, a
     * reordering would not fail; it would silently put values in the wrong fields.
     */
    protected ApReceivedDataDetailsInfoModel(Parcel in) {
        this.lat = in.readString();
        this.jit = in.readString();
        this.ploss = in.readString();
        this.dis = in.readString();
        this.thr = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.lat);
        dest.writeString(this.jit);
        dest.writeString(this.ploss);
        dest.writeString(this.dis);
        dest.writeString(this.thr);
    }

    /**
     * No parsing or unit conversion happens here; callers get back exactly the string that was
     * set.
     */
    public String getLatencyR() {
        return lat;
    }

    public void setLatencyR(String lat) {
        this.lat = lat;
    }

    public String getJitterR() {
        return jit;
    }

    public void setJitterR(String jit) {
        this.jit = jit;
    }

    public String getPacket_lossR() {
        return ploss;
    }

    public void setPacket_lossR(String ploss) {
        this.ploss = ploss;
    }

    public String getDiscardedR() {
        return dis;
    }

    public void setDiscardedR(String dis) {
        this.dis = dis;
    }

    public String getThroughputR() {
        return thr;
    }

    public void setThroughputR(String thr) {
        this.thr = thr;
    }

    @Override
    public String toString() {
        return "ApReceivedDataDetailsInfoModel{" +
                "lat='" + lat + '\'' +
                ", jit='" + jit + '\'' +
                ", ploss='" + ploss + '\'' +
                ", dis='" + dis + '\'' +
                ", thr='" + thr + '\'' +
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

    /**
     * ApNetworkDetailsInfoModel's readParcelable uses this CREATOR through the class loader it
     * passes.
     */
    public static final Parcelable.Creator<ApReceivedDataDetailsInfoModel> CREATOR = new Parcelable.Creator<ApReceivedDataDetailsInfoModel>() {
        @Override
        public ApReceivedDataDetailsInfoModel createFromParcel(Parcel source) {
            return new ApReceivedDataDetailsInfoModel(source);
        }

        @Override
        public ApReceivedDataDetailsInfoModel[] newArray(int size) {
            return new ApReceivedDataDetailsInfoModel[size];
        }
    };
}
