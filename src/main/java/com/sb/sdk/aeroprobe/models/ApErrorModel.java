/*
 * Records one error report as a Storable tagged Type.ERROR under "store_data": a uuid, an
 * ErrorType, log lines and a timestamp. Both constructors pass the same type and key. The report
 * can be turned into JSON or moved through a Parcel, where the enum travels as its ordinal.
 */
package com.sb.sdk.aeroprobe.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.sb.sdk.aeroprobe.ErrorType;
import com.sb.sdk.aeroprobe.Type;
import com.sb.sdk.aeroprobe.storing.Storable;
import com.sb.sdk.utilitymanager.JsonParser;

import java.util.Arrays;

import org.json.JSONException;

public class ApErrorModel extends Storable implements Parcelable {

    /**
     * Only uuid is set by the no-arg constructor; erTyp and erLg stay null and ts stays 0 until
     * their setters run.
     */
    private String uuid;
    private ErrorType erTyp;
    private String[] erLg;
    private long ts;


    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public ErrorType getErrorType() {
        return erTyp;
    }

    public void setErrorType(ErrorType erTyp) {
        this.erTyp = erTyp;
    }

    /**
     * Returns the stored array itself, not a copy, so changes the caller makes to it show up in
     * this model.
     */
    public String[] getErrorLog() {
        return erLg;
    }

    public void setErrorLog(String[] erLg) {
        this.erLg = erLg;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    @Override
    public String toJsonString() {
        try {
            return JsonParser.getJson(this);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "ApErrorModel{" +
                "uuid='" + uuid + '\'' +
                ", erTyp=" + erTyp +
                ", erLg=" + Arrays.toString(erLg) +
                ", ts=" + ts +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The enum is written as its ordinal, with -1 standing for null. For example, null writes -1
     * and the constant at ordinal 2 writes 2. A null log array is written as a null marker.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.uuid);
        dest.writeInt(this.erTyp == null ? -1 : this.erTyp.ordinal());
        dest.writeStringArray(this.erLg);
        dest.writeLong(this.ts);
    }

    /**
     * Storable's type and key are not parceled, so they are supplied here again.
     */
    protected ApErrorModel(Parcel in) {
        super(Type.ERROR, "store_data");
        this.uuid = in.readString();
        int tmpErTyp = in.readInt();
        // Maps -1 back to null and any other value through ErrorType.values(), so writer and
        // reader must share the same enum order. A value outside the array throws
        // ArrayIndexOutOfBoundsException.
        this.erTyp = tmpErTyp == -1 ? null : ErrorType.values()[tmpErTyp];
        this.erLg = in.createStringArray();
        this.ts = in.readLong();
    }

    public static final Parcelable.Creator<ApErrorModel> CREATOR = new Parcelable.Creator<ApErrorModel>() {
        @Override
        public ApErrorModel createFromParcel(Parcel source) {
            return new ApErrorModel(source);
        }

        @Override
        public ApErrorModel[] newArray(int size) {
            return new ApErrorModel[size];
        }
    };

    public ApErrorModel() {
        super(Type.ERROR, "store_data");
        uuid = "";
    }
}
