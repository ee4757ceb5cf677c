/*
 * Holds a Wi-Fi snapshot of status, SSID, IP address and subnet mask, all as strings, and passes
 * it through a Parcel or renders it as JSON. Each field starts as an empty string, is written in
 * declaration order by writeToParcel, and is read back in that same order by the Parcel
 * constructor.
 */
package com.sb.sdk.aeroprobe.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.sb.sdk.utilitymanager.JsonParser;

import org.json.JSONException;

/**
 * model of aeroprobe wifi details
 */
public class ApWifiDetailsInfoModel implements Parcelable {

    //stat : the status of Wifi
    private String stat;

    //ssid : The ssid of the network
    private String ssid;

    //ip : The IP of the network
    private String ip;

    //subnet : The mask of subnet
    private String subnet;

    public ApWifiDetailsInfoModel() {
        stat = "";
        ssid = "";
        ip = "";
        subnet = "";
    }

    /**
     * The order must mirror writeToParcel (stat, ssid, ip, subnet); a mismatch silently swaps
     * values, for example putting the IP into ssid.
     */
    protected ApWifiDetailsInfoModel(Parcel in) {
        this.stat = in.readString();
        this.ssid = in.readString();
        this.ip = in.readString();
        this.subnet = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.stat);
        dest.writeString(this.ssid);
        dest.writeString(this.ip);
        dest.writeString(this.subnet);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ApWifiDetailsInfoModel> CREATOR = new Creator<ApWifiDetailsInfoModel>() {
        @Override
        public ApWifiDetailsInfoModel createFromParcel(Parcel in) {
            return new ApWifiDetailsInfoModel(in);
        }

        @Override
        public ApWifiDetailsInfoModel[] newArray(int size) {
            return new ApWifiDetailsInfoModel[size];
        }
    };

    /**
     * Despite the is prefix, this accessor returns the status string, not a boolean.
     */
    public String isStat() {
        return stat;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getSubnet() {
        return subnet;
    }

    public void setSubnet(String subnet) {
        this.subnet = subnet;
    }

    /**
     * Each value is quoted, so an empty field shows as '' rather than disappearing.
     */
    @Override
    public String toString() {
        return "ApWifiDetailsInfoModel{" +
                "stat='" + stat + '\'' +
                ", ssid='" + ssid + '\'' +
                ", ip='" + ip + '\'' +
                ", subnet='" + subnet + '\'' +
                '}';
    }

    public String toJsonString() {
        // Returns null when JsonParser throws a JSONException, so callers must handle a null
        // string.
        try {
            return JsonParser.getJson(this);
        } catch (JSONException e) {

        }

        return null;
    }
}
