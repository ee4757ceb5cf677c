package com.sb.sdk.aeroprobe.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.sb.sdk.utilitymanager.JsonParser;

import org.json.JSONException;

/********************************************************************
 * Class model for Connection information:
 * gateway, DNS, external ip, wifi and network details.
 */

public class ApConnectionInfoModel implements Parcelable {
    /**
     * gateway
     **/
    private String gateway;
    /**
     * DNS
     **/
    private String dns;
    /**
     * external ip
     **/
    private String extip;
    /**
     * wifi details
     **/
    private ApWifiDetailsInfoModel wifi;
    /**
     * network details
     **/
    private ApNetworkDetailsInfoModel net;

    /**
     * Creates a connection model with empty values
     **/
    public ApConnectionInfoModel() {
        // Strings start empty and both nested models non-null, so a fresh model can be read
        // without null checks.
        this.gateway = "";
        this.dns = "";
        this.extip = "";
        this.wifi = new ApWifiDetailsInfoModel();
        this.net = new ApNetworkDetailsInfoModel();
    }

    /**
     * Reads gateway, dns, extip, wifi, then net, in the exact order writeToParcel writes them; changing
     * one side without the other corrupts the values.
     */
    protected ApConnectionInfoModel(Parcel in) {
        this.gateway = in.readString();
        this.dns = in.readString();
        this.extip = in.readString();
        // The nested model's class loader lets readParcelable resolve the type; wifi is null if
        // null was written.
        this.wifi = in.readParcelable(ApWifiDetailsInfoModel.class.getClassLoader());
        this.net = in.readParcelable(ApNetworkDetailsInfoModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here must match the Parcel constructor above.
        dest.writeString(this.gateway);
        dest.writeString(this.dns);
        dest.writeString(this.extip);
        dest.writeParcelable(this.wifi, flags);
        dest.writeParcelable(this.net, flags);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags.
        return 0;
    }

    public static final Creator<ApConnectionInfoModel> CREATOR = new Creator<ApConnectionInfoModel>() {
        @Override
        public ApConnectionInfoModel createFromParcel(Parcel source) {
            return new ApConnectionInfoModel(source);
        }

        @Override
        public ApConnectionInfoModel[] newArray(int size) {
            return new ApConnectionInfoModel[size];
        }
    };

    /**
     * @return network
     **/
    public ApNetworkDetailsInfoModel getNet() {
        return net;
    }

    /**
     * @param net model
     **/
    public void setNet(ApNetworkDetailsInfoModel net) {
        this.net = net;
    }

    /**
     * @return wifi
     **/
    public ApWifiDetailsInfoModel getWifi() {
        return wifi;
    }

    /**
     * @param wifi model
     **/
    public void setWifi(ApWifiDetailsInfoModel wifi) {
        this.wifi = wifi;
    }

    /**
     * @return external ip
     **/
    public String getExtip() {
        return extip;
    }

    /**
     * @param extip model
     **/
    public void setExtip(String extip) {
        this.extip = extip;
    }

    /**
     * @return gateway
     **/
    public String getGateway() {
        return gateway;
    }

    /**
     * @param gateway model
     **/
    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    /**
     * @return dns
     **/
    public String getDns() {
        return dns;
    }

    /**
     * @param dns model
     **/
    public void setDns(String dns) {
        this.dns = dns;
    }


    /**
     * toJsonString
     *
     * @return JSON, or null if serialization fails
     */
    public String toJsonString() {
        String str = null;
        try {
            // A JSONException is swallowed here, so callers must handle a null result.
            str = JsonParser.getJson(this);
        } catch (JSONException e) {
            // serialization failed, null is returned
        }
        return str;
    }
    @Override
    public String toString() {
        return "ApConnectionInfoModel{" +
                "gateway='" + gateway + '\'' +
                ", dns='" + dns + '\'' +
                ", extip='" + extip + '\'' +
                ", wifi=" + wifi +
                ", net=" + net +
                '}';
    }
}
