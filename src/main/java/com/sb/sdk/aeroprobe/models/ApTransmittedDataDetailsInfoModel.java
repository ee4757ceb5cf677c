/*
 * Holds five measurement values (latency, jitter, packet loss, discarded and throughput), all kept
 * as strings, and carries them through a Parcel or into JSON. The fields use short names while the
 * accessors expose longer ones, such as getLatency for lat and getPacket_loss for ploss. The
 * Parcel constructor reads the strings back in the exact order that writeToParcel writes them.
 */
package com.sb.sdk.aeroprobe.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.sb.sdk.utilitymanager.JsonParser;

import org.json.JSONException;

/**
 * model of aeroprobe call statistics code (rx/tx data details)
 */
public class ApTransmittedDataDetailsInfoModel implements Parcelable {

    //lat : latency
    private String lat;

    //jit : jitter
    private String jit;

    //ploss : packet loss
    private String ploss;

    //dis : discarded
    private String dis;

    //thr : throughput
    private String thr;

    /**
     * Every value starts as an empty string, so a fresh instance prints '' for each field rather
     * than null.
     */
    public ApTransmittedDataDetailsInfoModel() {
        lat = "";
        jit = "";
        ploss = "";
        dis = "";
        thr = "";
    }

    /**
     * Reads lat, jit, ploss, dis and thr in sequence; adding or reordering a field needs the same
     * change in writeToParcel, or values shift into the wrong slots.
     */
    protected ApTransmittedDataDetailsInfoModel(Parcel in) {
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

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ApTransmittedDataDetailsInfoModel> CREATOR = new Creator<ApTransmittedDataDetailsInfoModel>() {
        @Override
        public ApTransmittedDataDetailsInfoModel createFromParcel(Parcel in) {
            return new ApTransmittedDataDetailsInfoModel(in);
        }

        @Override
        public ApTransmittedDataDetailsInfoModel[] newArray(int size) {
            return new ApTransmittedDataDetailsInfoModel[size];
        }
    };

    /**
     * The values are strings, so their units and format are whatever the caller set; nothing here
     * parses or checks them.
     */
    public String getLatency() {
        return lat;
    }

    public void setLatency(String latency) {
        this.lat = latency;
    }

    public String getJitter() {
        return jit;
    }

    public void setJitter(String jitter) {
        this.jit = jitter;
    }

    public String getPacket_loss() {
        return ploss;
    }

    public void setPacket_loss(String packet_loss) {
        this.ploss = packet_loss;
    }

    public String getDiscarded() {
        return dis;
    }

    public void setDiscarded(String discarded) {
        this.dis = discarded;
    }

    public String getThroughput() {
        return thr;
    }

    public void setThroughput(String throughput) {
        this.thr = throughput;
    }

    @Override
    public String toString() {
        return "ApTransmittedDataDetailsInfoModel{" +
                "lat='" + lat + '\'' +
                ", jit='" + jit + '\'' +
                ", ploss='" + ploss + '\'' +
                ", dis='" + dis + '\'' +
                ", thr='" + thr + '\'' +
                '}';
    }

    public String toJsonString() {
        // On a JSONException the error is dropped and null is returned.
        try {
            return JsonParser.getJson(this);
        } catch (JSONException e) {

        }

        return null;
    }
}
