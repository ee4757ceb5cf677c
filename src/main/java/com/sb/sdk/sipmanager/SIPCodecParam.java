/*
 * Holds one codec choice together with its priority and an id string, and lets Android pass it
 * between components as a Parcelable. The two-argument constructor fills the id from the codec's
 * string. writeToParcel and the Parcel constructor must handle the same three fields in the same
 * order.
 */
package com.sb.sdk.sipmanager;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("WeakerAccess")
public class SIPCodecParam implements Parcelable {
    private SIPCodecName codec;
    private short priority;
    private String codecId;

    public SIPCodecParam() {
    }

    public SIPCodecParam(SIPCodecName codec, short priority) {
        this.codec = codec;
        this.priority = priority;
        // codecId starts as the codec's string, for example OPUS gives opus/48000/2, but
        // setCodecId can later change it without touching codec; codec must be non-null here.
        this.codecId = codec.getCodecName();
    }

    public SIPCodecName getCodec() {
        return codec;
    }

    public void setCodec(SIPCodecName codec) {
        this.codec = codec;
    }

    public short getPriority() {
        return priority;
    }

    public void setPriority(short priority) {
        this.priority = priority;
    }

    public String getCodecId() {
        return codecId;
    }

    public void setCodecId(String codecId) {
        this.codecId = codecId;
    }

    @Override
    public String toString() {
        return "SIPCodecParam{" +
                "codec=" + codec +
                ", priority=" + priority +
                ", codecId='" + codecId + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum is stored by ordinal, with -1 for null, so reordering the SIPCodecName
        // constants changes what already-written parcels decode to.
        dest.writeInt(this.codec == null ? -1 : this.codec.ordinal());
        dest.writeInt(this.priority);
        dest.writeString(this.codecId);
    }

    protected SIPCodecParam(Parcel in) {
        int tmpCodec = in.readInt();
        this.codec = tmpCodec == -1 ? null : SIPCodecName.values()[tmpCodec];
        // priority travels as an int and is narrowed back to short on read.
        this.priority = (short) in.readInt();
        this.codecId = in.readString();
    }

    public static final Parcelable.Creator<SIPCodecParam> CREATOR = new Parcelable.Creator<SIPCodecParam>() {
        @Override
        public SIPCodecParam createFromParcel(Parcel source) {
            return new SIPCodecParam(source);
        }

        @Override
        public SIPCodecParam[] newArray(int size) {
            return new SIPCodecParam[size];
        }
    };
}
