/*
 * Holds one profile's settings: six strings (typ, nam, ext, dom, prov, rmsg) and four ints (sec,
 * def, enable, reg). ApRegistrationDataModel keeps it as its sip field and parcels it through
 * writeParcelable. It can also be turned into JSON on its own. No setter checks its value, so
 * whatever a caller passes is stored as given.
 */
package com.sb.sdk.aeroprobe.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.sb.sdk.utilitymanager.JsonParser;

import org.json.JSONException;

public class ApProfileDataModel implements Parcelable {

    private String typ, nam, ext, dom, prov, rmsg;
    /**
     * The no-arg constructor sets only the strings, so these four ints start at 0, and no range is
     * enforced on them.
     */
    private int sec, def, enable, reg;

    /**
     * Each string starts as "", so its getter is non-null until a setter stores null.
     */
    public ApProfileDataModel() {
        typ = "";
        nam = "";
        ext = "";
        dom = "";
        prov = "";
        rmsg = "";
    }

    public String getTyp() {
        return typ;
    }

    public void setTyp(String typ) {
        this.typ = typ;
    }

    public String getNam() {
        return nam;
    }

    public void setNam(String nam) {
        this.nam = nam;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getDom() {
        return dom;
    }

    public void setDom(String dom) {
        this.dom = dom;
    }

    public String getProv() {
        return prov;
    }

    public void setProv(String prov) {
        this.prov = prov;
    }

    public int getSec() {
        return sec;
    }

    public void setSec(int sec) {
        this.sec = sec;
    }

    public int getDef() {
        return def;
    }

    public void setDef(int def) {
        this.def = def;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getReg() {
        return reg;
    }

    public void setReg(int reg) {
        this.reg = reg;
    }

    public String getRmsg() {
        return rmsg;
    }

    public void setRmsg(String rmsg) {
        this.rmsg = rmsg;
    }

    /**
     * The wire order is five strings, four ints, then rmsg last, even though rmsg is declared
     * among the strings. The Parcel constructor mirrors this, so any new field must take the same
     * slot in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.typ);
        dest.writeString(this.nam);
        dest.writeString(this.ext);
        dest.writeString(this.dom);
        dest.writeString(this.prov);
        dest.writeInt(this.sec);
        dest.writeInt(this.def);
        dest.writeInt(this.enable);
        dest.writeInt(this.reg);
        dest.writeString(this.rmsg);
    }

    /**
     * Each read must match the type written at that position. Reading an int where a string was
     * written would misalign every field after it.
     */
    protected ApProfileDataModel(Parcel in) {
        this.typ = in.readString();
        this.nam = in.readString();
        this.ext = in.readString();
        this.dom = in.readString();
        this.prov = in.readString();
        this.sec = in.readInt();
        this.def = in.readInt();
        this.enable = in.readInt();
        this.reg = in.readInt();
        this.rmsg = in.readString();
    }

    /**
     * ApRegistrationDataModel's readParcelable, given this class's loader, uses this CREATOR to
     * rebuild sip.
     */
    public static final Creator<ApProfileDataModel> CREATOR = new Creator<ApProfileDataModel>() {
        @Override
        public ApProfileDataModel createFromParcel(Parcel source) {
            return new ApProfileDataModel(source);
        }

        @Override
        public ApProfileDataModel[] newArray(int size) {
            return new ApProfileDataModel[size];
        }
    };

    /**
     * Returns JsonParser's output, or null if a JSONException is thrown.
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

    @Override
    public String toString() {
        return "ApProfileDataModel{" +
                "typ='" + typ + '\'' +
                ", nam='" + nam + '\'' +
                ", ext='" + ext + '\'' +
                ", dom='" + dom + '\'' +
                ", prov='" + prov + '\'' +
                ", sec=" + sec +
                ", def=" + def +
                ", enable=" + enable +
                ", reg=" + reg +
                ", rmsg='" + rmsg + '\'' +
                '}';
    }
}
