/*
 * Models an ASCP reply with the same layout as a request packet but with a ResponseMessage body.
 * ASCPClientManager parses each received datagram with fromJson, compares its message_info to the
 * request's, then reads the message type and data to choose between an acknowledgement and a final
 * response.
 */
package com.sb.sdk.ascpclientmanager.packet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class ResponsePacket implements Parcelable {
    /**
     * Rebuilds replies from a Parcel through the protected constructor.
     */
    public static final Creator<ResponsePacket> CREATOR = new Creator<ResponsePacket>() {
        @Override
        public ResponsePacket createFromParcel(Parcel in) {
            return new ResponsePacket(in);
        }

        @Override
        public ResponsePacket[] newArray(int size) {
            return new ResponsePacket[size];
        }
    };
    @Expose
    private MessageInfo message_info;
    @Expose
    private String timestamp;
    @Expose
    private String device_uuid;
    @Expose
    private String check_sum;
    @Expose
    private ResponseMessage message;

    /* no arg constructor */
    public ResponsePacket() {
        // Gson builds objects through this no-arg constructor, so fields absent from the JSON keep
        // these defaults. An explicit JSON null still replaces them.
        this.message_info = new MessageInfo();
        this.message = new ResponseMessage();
    }

    /**
     * @param message_info Object of MessageInfo
     * @param timestamp    timestamp
     * @param device_uuid  device uuid
     * @param check_sum    check sum
     * @param message      ResponseMessage
     */
    public ResponsePacket(MessageInfo message_info, String timestamp, String device_uuid, String check_sum, ResponseMessage message) {
        this.message_info = message_info;
        this.timestamp = timestamp;
        this.device_uuid = device_uuid;
        this.check_sum = check_sum;
        this.message = message;
    }

    /**
     * The field order must mirror writeToParcel, or the parcel is misread.
     */
    protected ResponsePacket(Parcel in) {
        message_info = in.readParcelable(MessageInfo.class.getClassLoader());
        timestamp = in.readString();
        device_uuid = in.readString();
        check_sum = in.readString();
        message = in.readParcelable(ResponseMessage.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(message_info, flags);
        dest.writeString(timestamp);
        dest.writeString(device_uuid);
        dest.writeString(check_sum);
        dest.writeParcelable(message, flags);
    }

    public MessageInfo getMessage_info() {
        return message_info;
    }

    public void setMessage_info(MessageInfo messageInfo) {
        this.message_info = messageInfo;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getDevice_uuid() {
        return device_uuid;
    }

    public void setDevice_uuid(String device_uuid) {
        this.device_uuid = device_uuid;
    }

    public String getCheck_sum() {
        return check_sum;
    }

    public void setCheck_sum(String check_sum) {
        this.check_sum = check_sum;
    }

    public ResponseMessage getMessage() {
        return message;
    }

    public void setMessage(ResponseMessage message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "ResponsePacket{" + "message_info=" + message_info + ", timestamp='" + timestamp + '\'' + ", device_uuid='" + device_uuid + '\'' + ", check_sum='" + check_sum + '\'' + ", message=" + message + '}';
    }

    /**
     * This method returns json string of {@link ResponsePacket} object.
     */
    public static String toJson(ResponsePacket responsePacket) {
        String json = null;
        GsonBuilder builder = new GsonBuilder();
        // Uses the same @Expose-only serialization as RequestPacket.toJson, and null fields are
        // omitted.
        builder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();
        json = gson.toJson(responsePacket);
        return json;
    }

    /**
     * This method returns {@link ResponsePacket} object of json string.
     */
    public static ResponsePacket fromJson(String data) {
        ResponsePacket responsePacket = null;
        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();
        Type packetType = new TypeToken<ResponsePacket>() {
        }.getType();

        // On malformed input the error is printed and null is returned. ASCPClientManager then
        // throws inside its try block when it reads the null packet, and ignores the datagram.
        try {
            responsePacket = gson.fromJson(data, packetType);
        } catch (Exception e) {
            System.out.println("Invalid JSON format '" + data + "'");
        }
        return responsePacket;
    }

}
