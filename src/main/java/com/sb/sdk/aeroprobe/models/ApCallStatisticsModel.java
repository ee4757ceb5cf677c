/*
 * Parcelable record of a call's codec, voice quality, and receive and transmit traffic details,
 * each traffic side held as a nested ApTransmittedDataDetailsInfoModel. It travels between
 * components by parcel, where the nested models are written and read in the same order, and
 * renders to JSON through JsonParser, yielding null on failure.
 */
package com.sb.sdk.aeroprobe.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.sb.sdk.utilitymanager.JsonParser;

import org.json.JSONException;

/*******************************************************************
 * Class model for call statistics: codec, voice quality and
 * received/transmitted data details.
 */
public class ApCallStatisticsModel implements Parcelable {
    /**
     * which codec is in usage
     **/
    private String codec;

    /**
     * voice quality of call
     **/
    private String voiceQuality;

    /**
     * rx
     **/
    private ApTransmittedDataDetailsInfoModel rx;

    /**
     * tx
     **/
    private ApTransmittedDataDetailsInfoModel tx;

    /**
     * Creates a statistics model with empty values.
     */
    public ApCallStatisticsModel() {
        this.codec = "";
        this.voiceQuality = "";
        // Nested models are created up front so getRx and getTx return non-null objects unless a
        // setter replaces them.
        this.rx = new ApTransmittedDataDetailsInfoModel();
        this.tx = new ApTransmittedDataDetailsInfoModel();


    }

    /**
     * @return codec
     */
    public String getCodec() {
        return codec;
    }

    /**
     * @param codec model
     */
    public void setCodec(String codec) {
        this.codec = codec;
    }

    /**
     * @return voice quality
     */
    public String getVoiceQuality() {
        return voiceQuality;
    }

    /**
     * @param voiceQuality model
     */
    public void setVoiceQuality(String voiceQuality) {
        this.voiceQuality = voiceQuality;
    }

    /**
     * @return rx data
     */
    public ApTransmittedDataDetailsInfoModel getRx() {
        return rx;
    }

    /**
     * @param rx model
     */
    public void setRx(ApTransmittedDataDetailsInfoModel rx) {
        this.rx = rx;
    }

    /**
     * @return tx data
     */
    public ApTransmittedDataDetailsInfoModel getTx() {
        return tx;
    }

    /**
     * @param tx model
     */
    public void setTx(ApTransmittedDataDetailsInfoModel tx) {
        this.tx = tx;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.codec);
        dest.writeString(this.voiceQuality);
        // rx is written before tx; the parcel constructor reads in that same order, so swapping
        // either side would put receive data into tx.
        dest.writeParcelable(this.rx, flags);
        dest.writeParcelable(this.tx, flags);
    }

    protected ApCallStatisticsModel(Parcel in) {
        this.codec = in.readString();
        this.voiceQuality = in.readString();
        // The nested class's loader is passed so Android can resolve
        // ApTransmittedDataDetailsInfoModel when recreating it; a null written for rx or tx reads
        // back as null.
        this.rx = in.readParcelable(ApTransmittedDataDetailsInfoModel.class.getClassLoader());
        this.tx = in.readParcelable(ApTransmittedDataDetailsInfoModel.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * CREATOR is the factory Android looks up to rebuild instances from a parcel, via the
     * protected constructor.
     */
    public static final Creator<ApCallStatisticsModel> CREATOR = new Creator<ApCallStatisticsModel>() {
        @Override
        public ApCallStatisticsModel createFromParcel(Parcel source) {
            return new ApCallStatisticsModel(source);
        }

        @Override
        public ApCallStatisticsModel[] newArray(int size) {
            return new ApCallStatisticsModel[size];
        }
    };

    @Override
    public String toString() {
        // Nested models appear through their own toString output.
        return "ApCallStatisticsModel{" +
                "codec='" + codec + '\'' +
                ", voiceQuality='" + voiceQuality + '\'' +
                ", rx=" + rx +
                ", tx=" + tx +
                '}';
    }

    /*@return
    JSON, or null if serialization fails*/
    public String toJsonString() {
        String str = null;
        try {
            str = JsonParser.getJson(this);
        } catch (JSONException e) {
            // serialization failed, null is returned
        }
        return str;
    }

}
