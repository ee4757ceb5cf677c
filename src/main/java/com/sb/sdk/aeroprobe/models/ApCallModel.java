package com.sb.sdk.aeroprobe.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.sb.sdk.utilitymanager.JsonParser;

import org.json.JSONException;

/*****************************************************************************
 * Class model for call Provide details of call
 */
public class ApCallModel implements Parcelable {

    /**
     * call type
     **/
    private String typ;
    /**
     * base number
     **/
    private String base;
    /**
     * destination
     **/
    private String dest;
    /**
     * variable declared
     **/
    private String dur;
    private long time;
    private String stat;
    private int sec;
    private int dual;
    private int mrg;
    private int mute;
    private int spk;
    private int hld;
    /**
     * Unlike the other strings, sas is not set in the constructor and stays null until setSas is
     * called.
     */
    private String sas;
    private int sasver;
    private String sectype;
    private String sassig;
    private ApDialplanModel dialplan;

    /**
     * Creates a call model with empty values
     */
    public ApCallModel() {
        // Strings start empty and dialplan is non-null, so a fresh model can be read without null
        // checks, sas excepted.
        this.typ = "";
        this.base = "";
        this.dest = "";
        this.dur = "";
        this.stat = "";
        this.sectype = "";
        this.sassig = "";
        dialplan = new ApDialplanModel();
    }

    /**
     * @return call type
     */
    public String getTyp() {
        return typ;
    }

    /**
     * @param typ model
     */
    public void setTyp(String typ) {
        this.typ = typ;
    }

    /**
     * @return base number
     */
    public String getBase() {
        return base;
    }

    /**
     * @param base model
     */
    public void setBase(String base) {
        this.base = base;
    }

    /**
     * @return Destination number
     */
    public String getDest() {
        return dest;
    }

    /**
     * @param dest model
     */
    public void setDest(String dest) {
        this.dest = dest;
    }

    /**
     * @return call duration
     */
    public String getDur() {
        return dur;
    }

    /**
     * @param dur model
     */
    public void setDur(String dur) {
        this.dur = dur;
    }

    /**
     * @return calltime
     */
    public long getTime() {
        return time;
    }

    /**
     * @param time <long> call time
     */
    public void setTime(long time) {
        this.time = time;
    }

    /**
     * @return call status
     */
    public String getStat() {
        return stat;
    }

    /**
     * @param stat model
     */
    public void setStat(String stat) {
        this.stat = stat;
    }

    /**
     * @return sec value
     */
    public int getSec() {
        return sec;
    }

    /**
     * @param sec metadata
     */
    public void setSec(int sec) {
        this.sec = sec;
    }

    /**
     * @return dual value
     */
    public int getDual() {
        return dual;
    }

    /**
     * @param dual metadata
     */
    public void setDual(int dual) {
        this.dual = dual;
    }

    /**
     * @return merge value
     */
    public int getMrg() {
        return mrg;
    }

    /**
     * @param mrg metadata
     */
    public void setMrg(int mrg) {
        this.mrg = mrg;
    }

    /**
     * @return mute value
     */
    public int getMute() {
        return mute;
    }

    /**
     * @param mute metadata
     */
    public void setMute(int mute) {
        this.mute = mute;
    }

    /**
     * @return speaker value
     */
    public int getSpk() {
        return spk;
    }

    /**
     * @param spk metadata
     */
    public void setSpk(int spk) {
        this.spk = spk;
    }

    /**
     * @return hold value for call
     */
    public int getHld() {
        return hld;
    }

    /**
     * @param hld param
     */
    public void setHld(int hld) {
        this.hld = hld;
    }

    /**
     * @return SAS value
     */
    public String getSas() {
        return sas;
    }

    /**
     * @param sas metadata
     */
    public void setSas(String sas) {
        this.sas = sas;

    }

    /**
     * @return SAS version
     */
    public int getSasver() {
        return sasver;
    }

    /**
     * @param sasver model
     */
    public void setSasver(int sasver) {
        this.sasver = sasver;
    }

    /**
     * @return security type
     */
    public String getSectype() {
        return sectype;
    }

    /**
     * @param sectype model
     */
    public void setSectype(String sectype) {
        this.sectype = sectype;
    }

    /**
     * @return SAS signature
     */
    public String getSassig() {
        return sassig;
    }

    /**
     * @param sassig model
     */
    public void setSassig(String sassig) {
        this.sassig = sassig;
    }

    /**
     * @return dial plan of the call
     */
    public ApDialplanModel getDialplan() {
        return dialplan;
    }

    /**
     * @param dialplan model
     */
    public void setDialplan(ApDialplanModel dialplan) {
        this.dialplan = dialplan;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Seventeen fields in a fixed order; the Parcel constructor reads them back with the same
        // order and types, so a new field must be added at the same position on both sides.
        dest.writeString(this.typ);
        dest.writeString(this.base);
        dest.writeString(this.dest);
        dest.writeString(this.dur);
        // time is written as a long; reading it back as an int would shift every field after it.
        dest.writeLong(this.time);
        dest.writeString(this.stat);
        dest.writeInt(this.sec);
        dest.writeInt(this.dual);
        dest.writeInt(this.mrg);
        dest.writeInt(this.mute);
        dest.writeInt(this.spk);
        dest.writeInt(this.hld);
        dest.writeString(this.sas);
        dest.writeInt(this.sasver);
        dest.writeString(this.sectype);
        dest.writeString(this.sassig);
        // The nested dial plan is written as a Parcelable, which records its class name so
        // readParcelable can rebuild it.
        dest.writeParcelable(this.dialplan, flags);
    }

    /**
     * Mirrors writeToParcel field by field; a mismatch in order or type silently corrupts every
     * later value.
     */
    protected ApCallModel(Parcel in) {
        this.typ = in.readString();
        this.base = in.readString();
        this.dest = in.readString();
        this.dur = in.readString();
        this.time = in.readLong();
        this.stat = in.readString();
        this.sec = in.readInt();
        this.dual = in.readInt();
        this.mrg = in.readInt();
        this.mute = in.readInt();
        this.spk = in.readInt();
        this.hld = in.readInt();
        this.sas = in.readString();
        this.sasver = in.readInt();
        this.sectype = in.readString();
        this.sassig = in.readString();
        // ApDialplanModel's class loader lets the nested type be resolved; the result is null if
        // null was written.
        this.dialplan = in.readParcelable(ApDialplanModel.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags.
        return 0;
    }

    public static final Creator<ApCallModel> CREATOR = new Creator<ApCallModel>() {
        @Override
        public ApCallModel createFromParcel(Parcel source) {
            return new ApCallModel(source);
        }

        @Override
        public ApCallModel[] newArray(int size) {
            return new ApCallModel[size];
        }
    };

    @Override
    public String toString() {
        return "ApCallModel{" +
                "typ='" + typ + '\'' +
                ", base='" + base + '\'' +
                ", dest='" + dest + '\'' +
                ", dur='" + dur + '\'' +
                ", time=" + time +
                ", stat='" + stat + '\'' +
                ", sec=" + sec +
                ", dual=" + dual +
                ", mrg=" + mrg +
                ", mute=" + mute +
                ", spk=" + spk +
                ", hld=" + hld +
                ", sas=" + sas +
                ", sasver=" + sasver +
                ", sectype='" + sectype + '\'' +
                ", sassig='" + sassig + '\'' +
                ", dialplan=" + dialplan +
                '}';
    }

    /*@return
    JSON, or null if serialization fails*/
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
}
