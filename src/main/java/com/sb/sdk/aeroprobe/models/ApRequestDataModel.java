/*
 * Holds one request record (its type, user, an integer status and a failure message) and moves it
 * between Android components as a Parcel or renders it as a JSON string. The no-argument
 * constructor leaves the strings empty and the type null, while the four-argument one takes every
 * value as given. writeToParcel and the Parcel constructor must keep the same field order: type as
 * an int, then user, status and message.
 */
package com.sb.sdk.aeroprobe.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.sb.sdk.utilitymanager.JsonParser;

import org.json.JSONException;

/**
 * model of aeroprobe send request code
 */
public class ApRequestDataModel implements Parcelable {

    // Field names are the JSON keys produced by JsonParser.

    //typ: Type of request, see ApSettingRequestTypeEnum
    private ApSettingRequestTypeEnum typ;

    //user : The user
    private String user;

    //stat : The status value
    private int stat;

    //msg: any message in case of failure
    private String msg;

    /**
     * Starts user and msg as empty strings, while typ stays null and stat stays 0 until a setter
     * runs.
     */
    public ApRequestDataModel() {
        user = "";
        msg = "";
    }

    public ApRequestDataModel(ApSettingRequestTypeEnum type, String user, int status, String message) {
        this.typ = type;
        this.user = user;
        this.stat = status;
        this.msg = message;
    }

    public ApSettingRequestTypeEnum getTyp() {
        return typ;
    }

    public void setTyp(ApSettingRequestTypeEnum typ) {
        this.typ = typ;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public int getStat() {
        return stat;
    }

    public void setStat(int stat) {
        this.stat = stat;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null type is written as -1 so the reader can restore null; otherwise the enum position
        // is written, for example PWDCHG as 2.
        dest.writeInt(this.typ == null ? -1 : this.typ.ordinal());
        dest.writeString(this.user);
        dest.writeInt(this.stat);
        dest.writeString(this.msg);
    }

    protected ApRequestDataModel(Parcel in) {
        int tmpTyp = in.readInt();
        // Maps the int back through values(), so reordering the enum constants would decode
        // earlier written parcels to a different type.
        this.typ = tmpTyp == -1 ? null : ApSettingRequestTypeEnum.values()[tmpTyp];
        this.user = in.readString();
        this.stat = in.readInt();
        this.msg = in.readString();
    }

    public static final Creator<ApRequestDataModel> CREATOR = new Creator<ApRequestDataModel>() {
        @Override
        public ApRequestDataModel createFromParcel(Parcel source) {
            return new ApRequestDataModel(source);
        }

        @Override
        public ApRequestDataModel[] newArray(int size) {
            return new ApRequestDataModel[size];
        }
    };

    public String toJsonString() {
        // A JSONException is swallowed here and the method falls through to return null.
        try {
            return JsonParser.getJson(this);
        } catch (JSONException e) {

        }

        return null;
    }

    @Override
    public String toString() {
        return "ApRequestDataModel{" +
                "typ=" + typ +
                ", user='" + user + '\'' +
                ", stat=" + stat +
                ", msg='" + msg + '\'' +
                '}';
    }
}
