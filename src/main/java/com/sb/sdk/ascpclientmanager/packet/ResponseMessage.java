package com.sb.sdk.ascpclientmanager.packet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * <h2>ResponseMessage</h2>
 * <p>The body of an ASCP reply. A type of "response" marks the final answer, whose data is the
 * HTTP result; any other type is an acknowledgement that the request arrived.</p>
 */
public class ResponseMessage implements Parcelable {

    public static final Creator<ResponseMessage> CREATOR = new Creator<ResponseMessage>() {
        @Override
        public ResponseMessage createFromParcel(Parcel in) {
            return new ResponseMessage(in);
        }

        @Override
        public ResponseMessage[] newArray(int size) {
            return new ResponseMessage[size];
        }
    };

    @Expose
    private String type;

    @Expose
    private String data;

    public ResponseMessage() {
    }

    protected ResponseMessage(Parcel in) {
        type = in.readString();
        data = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(data);
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ResponseMessage{" + "type='" + type + '\'' + ", data='" + data + '\'' + '}';
    }
}
