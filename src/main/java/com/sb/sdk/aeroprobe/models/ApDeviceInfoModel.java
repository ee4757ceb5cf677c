/*
 * Holds one device snapshot as a Storable tagged Type.DEVICE_INFO under the "store_data" key. The
 * snapshot covers agent, OS, model, user and app identity, battery, CPU and memory strings, nested
 * connection, bandwidth and disk models, and a timestamp. Callers fill it through setters, then
 * either turn it into JSON through JsonParser or pass it between Android components as a
 * Parcelable. Parcel reads by position, so writeToParcel and the Parcel constructor must list the
 * fields in exactly the same order.
 */
package com.sb.sdk.aeroprobe.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.sb.sdk.aeroprobe.Type;
import com.sb.sdk.aeroprobe.storing.Storable;
import com.sb.sdk.utilitymanager.JsonParser;

import org.json.JSONException;

public class ApDeviceInfoModel extends Storable implements Parcelable {

    //physical info
    private String agt, os, model;
    //user info
    private String uuid, owner;
    //application info
    private String app_nam, app_ver;
    //battery info
    private String batt;
    //connectionInfo
    private ApConnectionInfoModel conn;
    //bw
    private ApBandwidthDetailsInfoModel bw;
    //cpu
    private String cpu;
    //memory
    private String mem;
    //disk
    private ApDiskStorageDetailsInfoModel disk;

    /**
     * No constructor sets ts, so it stays 0 until setTs is called.
     */
    private long ts;

    /**
     * Every String field starts as "" and each nested model as a fresh instance, so getters return
     * non-null values until a setter stores null.
     */
    public ApDeviceInfoModel() {
        super(Type.DEVICE_INFO, "store_data");
        agt = "";
        os = "";
        model = "";
        uuid = "";
        owner = "";
        app_nam = "";
        app_ver = "";
        batt = "";
        conn = new ApConnectionInfoModel();
        cpu = "";
        mem = "";
        bw = new ApBandwidthDetailsInfoModel();
        disk = new ApDiskStorageDetailsInfoModel();
    }

    public String getAgt() {
        return agt;
    }

    public void setAgt(String agt) {
        this.agt = agt;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getApp_nam() {
        return app_nam;
    }

    public void setApp_nam(String app_nam) {
        this.app_nam = app_nam;
    }

    public String getApp_ver() {
        return app_ver;
    }

    public void setApp_ver(String app_ver) {
        this.app_ver = app_ver;
    }

    public String getBatt() {
        return batt;
    }

    public void setBatt(String batt) {
        this.batt = batt;
    }

    public ApConnectionInfoModel getConn() {
        return conn;
    }

    /**
     * The setters for nested models accept null; writeParcelable then writes a null marker, and
     * readParcelable returns null for it on the other side.
     */
    public void setConn(ApConnectionInfoModel conn) {
        this.conn = conn;
    }

    public ApBandwidthDetailsInfoModel getBw() {
        return bw;
    }

    public void setBw(ApBandwidthDetailsInfoModel bw) {
        this.bw = bw;
    }

    public String getCpu() {
        return cpu;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public String getMem() {
        return mem;
    }

    public void setMem(String mem) {
        this.mem = mem;
    }

    public ApDiskStorageDetailsInfoModel getDisk() {
        return disk;
    }

    public void setDisk(ApDiskStorageDetailsInfoModel disk) {
        this.disk = disk;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    @Override
    public String toString() {
        return "ApDeviceInfoModel{" +
                "agt='" + agt + '\'' +
                ", os='" + os + '\'' +
                ", model='" + model + '\'' +
                ", uuid='" + uuid + '\'' +
                ", owner='" + owner + '\'' +
                ", app_nam='" + app_nam + '\'' +
                ", app_ver='" + app_ver + '\'' +
                ", batt='" + batt + '\'' +
                ", conn=" + conn +
                ", bw=" + bw +
                ", cpu='" + cpu + '\'' +
                ", mem='" + mem + '\'' +
                ", disk=" + disk +
                ", ts='" + ts + '\'' +
                '}';
    }

    /**
     * Returns whatever JsonParser.getJson builds from this object; a JSONException is swallowed
     * and null is returned, so callers must check for null before storing or sending the result.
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
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the wire layout: eight strings, conn, bw, two more strings, disk, then ts. The
     * Parcel constructor reads in the same order, so adding or reordering a field means changing
     * both places together, or every later value lands in the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.agt);
        dest.writeString(this.os);
        dest.writeString(this.model);
        dest.writeString(this.uuid);
        dest.writeString(this.owner);
        dest.writeString(this.app_nam);
        dest.writeString(this.app_ver);
        dest.writeString(this.batt);
        dest.writeParcelable(this.conn, flags);
        dest.writeParcelable(this.bw, flags);
        dest.writeString(this.cpu);
        dest.writeString(this.mem);
        dest.writeParcelable(this.disk, flags);
        dest.writeLong(this.ts);
    }

    /**
     * Rebuilds the object in the order writeToParcel wrote it. The same Storable type and key are
     * passed again because they are not part of the parcel. Each nested model is read with its own
     * class's loader so that its CREATOR can be found.
     */
    protected ApDeviceInfoModel(Parcel in) {
        super(Type.DEVICE_INFO, "store_data");
        this.agt = in.readString();
        this.os = in.readString();
        this.model = in.readString();
        this.uuid = in.readString();
        this.owner = in.readString();
        this.app_nam = in.readString();
        this.app_ver = in.readString();
        this.batt = in.readString();
        this.conn = in.readParcelable(ApConnectionInfoModel.class.getClassLoader());
        this.bw = in.readParcelable(ApBandwidthDetailsInfoModel.class.getClassLoader());
        this.cpu = in.readString();
        this.mem = in.readString();
        this.disk = in.readParcelable(ApDiskStorageDetailsInfoModel.class.getClassLoader());
        this.ts = in.readLong();
    }

    /**
     * Android uses CREATOR to unparcel instances; newArray returns an array of the requested size
     * holding only nulls.
     */
    public static final Creator<ApDeviceInfoModel> CREATOR = new Creator<ApDeviceInfoModel>() {
        @Override
        public ApDeviceInfoModel createFromParcel(Parcel source) {
            return new ApDeviceInfoModel(source);
        }

        @Override
        public ApDeviceInfoModel[] newArray(int size) {
            return new ApDeviceInfoModel[size];
        }
    };
}
