/*
 * Holds five network-quality readings as strings. They can be passed between Android components as
 * a Parcelable, or turned into JSON or a debug string. The parcel constructor reads the fields in
 * the same order that writeToParcel writes them, so the two must change together. toJsonString
 * hands the whole object to JsonParser and returns null on failure.
 */
package com.sb.sdk.sipmanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.sb.sdk.utilitymanager.JsonParser;

import org.json.JSONException;

public class NetworkStatistics implements Parcelable {
    private String latency;
    private String jitter;
    private String packetLoss;
    private String discard;
    private String throughput;

    /**
     * Android calls this to rebuild instances from a parcel; newArray only allocates the array,
     * and every slot starts null.
     */
    public static final Creator<NetworkStatistics> CREATOR = new Creator<NetworkStatistics>() {
        @Override
        public NetworkStatistics createFromParcel(Parcel in) {
            return new NetworkStatistics(in);
        }

        @Override
        public NetworkStatistics[] newArray(int size) {
            return new NetworkStatistics[size];
        }
    };

    public String getLatency() {
        return latency;
    }

    public void setLatency(String latency) {
        this.latency = latency;
    }

    public String getJitter() {
        return jitter;
    }

    public void setJitter(String jitter) {
        this.jitter = jitter;
    }

    public String getPacketLoss() {
        return packetLoss;
    }

    public void setPacketLoss(String packetLoss) {
        this.packetLoss = packetLoss;
    }

    public String getDiscard() {
        return discard;
    }

    public void setDiscard(String discard) {
        this.discard = discard;
    }

    public String getThroughput() {
        return throughput;
    }

    public void setThroughput(String throughput) {
        this.throughput = throughput;
    }

    /**
     * Leaves every field null; writeString accepts null, and readString gives null back, so an
     * empty instance round-trips through a parcel.
     */
    public NetworkStatistics() {
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order latency, jitter, packetLoss, discard, throughput must match the read
        // order in the Parcel constructor, or values land in the wrong fields.
        dest.writeString(this.latency);
        dest.writeString(this.jitter);
        dest.writeString(this.packetLoss);
        dest.writeString(this.discard);
        dest.writeString(this.throughput);
    }

    /**
     * Reached through CREATOR; it reads the five strings in the same order that writeToParcel
     * wrote them.
     */
    protected NetworkStatistics(Parcel in) {
        this.latency = in.readString();
        this.jitter = in.readString();
        this.packetLoss = in.readString();
        this.discard = in.readString();
        this.throughput = in.readString();
    }

    public String toJsonString() {
        try {
            // A JSONException is swallowed and turned into a null return, so callers must check
            // for null rather than expect an empty string.
            return JsonParser.getJson(this);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "NetworkStatistics{" +
                "latency='" + latency + '\'' +
                ", jitter='" + jitter + '\'' +
                ", packetLoss='" + packetLoss + '\'' +
                ", discard='" + discard + '\'' +
                ", throughput='" + throughput + '\'' +
                '}';
    }

}
