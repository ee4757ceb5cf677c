package com.sb.sdk.ascpclientmanager.packet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * <h2>MessageInfo</h2>
 * <p>The head of an ASCP packet: the message's id, its type (login, change_password, ...) and
 * its sequence number. A response carries the head of the request it answers, so two heads are
 * equal when id and type match; the sequence number, which the client rewrites for every retry,
 * is left out.</p>
 */
public class MessageInfo implements Parcelable {

    public static final Creator<MessageInfo> CREATOR = new Creator<MessageInfo>() {
        @Override
        public MessageInfo createFromParcel(Parcel in) {
            return new MessageInfo(in);
        }

        @Override
        public MessageInfo[] newArray(int size) {
            return new MessageInfo[size];
        }
    };

    @Expose
    private String message_id;

    @Expose
    private String message_type;

    @Expose
    private String message_sqn;

    public MessageInfo() {
    }

    protected MessageInfo(Parcel in) {
        message_id = in.readString();
        message_type = in.readString();
        message_sqn = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message_id);
        dest.writeString(message_type);
        dest.writeString(message_sqn);
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public void setMessage_type(String message_type) {
        this.message_type = message_type;
    }

    public void setMessage_sqn(String message_sqn) {
        this.message_sqn = message_sqn;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MessageInfo)) {
            return false;
        }
        MessageInfo other = (MessageInfo) o;
        return same(message_id, other.message_id) && same(message_type, other.message_type);
    }

    @Override
    public int hashCode() {
        return 31 * (message_id == null ? 0 : message_id.hashCode())
                + (message_type == null ? 0 : message_type.hashCode());
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public String toString() {
        return "MessageInfo{" + "message_id='" + message_id + '\'' + ", message_type='" + message_type + '\'' + ", message_sqn='" + message_sqn + '\'' + '}';
    }
}
