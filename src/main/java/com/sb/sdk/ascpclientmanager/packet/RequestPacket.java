/*
 * Models the ASCP request datagram: message info, timestamp, device UUID, check_sum and the
 * request message. Gson reads and writes only the @Expose fields, and Parcelable lets the packet
 * pass between Android components. PacketManager fills a packet, and ASCPClientManager serializes
 * it with toJson before each send and matches replies against its message_info.
 */
package com.sb.sdk.ascpclientmanager.packet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Creates objects of ASCP Request packet.<br/>
 * Contains MessageInfo, timestamp, check_sum, device_uuid and RequestMessage.<br/>
 * It also contains method to convert packet to JSON string and vice versa.<br/>
 *
 * @see MessageInfo
 * @see RequestMessage
 */
public class RequestPacket implements Parcelable {

    /**
     * Rebuilds packets from a Parcel through the protected constructor.
     */
    public static final Creator<RequestPacket> CREATOR = new Creator<RequestPacket>() {
        @Override
        public RequestPacket createFromParcel(Parcel in) {
            return new RequestPacket(in);
        }

        @Override
        public RequestPacket[] newArray(int size) {
            return new RequestPacket[size];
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
    private RequestMessage message;

    /* no arg constructor */
    public RequestPacket() {
        // The nested objects are created up front, so callers can chain getMessage_info().setX()
        // without a null check, as PacketManager does.
        this.message_info = new MessageInfo();
        this.message = new RequestMessage();
    }

    /**
     * @param message_info Object of MessageInfo
     * @param timestamp    timestamp
     * @param device_uuid  device uuid
     * @param check_sum    check sum
     * @param message      RequestMessage
     */
    public RequestPacket(MessageInfo message_info, String timestamp, String device_uuid, String check_sum, RequestMessage message) {
        this.message_info = message_info;
        this.timestamp = timestamp;
        this.device_uuid = device_uuid;
        this.check_sum = check_sum;
        this.message = message;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one side without the
     * other misreads the parcel.
     */
    protected RequestPacket(Parcel in) {
        message_info = in.readParcelable(MessageInfo.class.getClassLoader());
        timestamp = in.readString();
        device_uuid = in.readString();
        check_sum = in.readString();
        message = in.readParcelable(RequestMessage.class.getClassLoader());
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

    public RequestMessage getMessage() {
        return message;
    }

    public void setMessage(RequestMessage message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "RequestPacket{" + "message_info=" + message_info + ", timestamp='" + timestamp + '\'' + ", device_uuid='" + device_uuid + '\'' + ", check_sum='" + check_sum + '\'' + ", message=" + message + '}';
    }

    /**
     * This method returns json string of {@link RequestPacket} object.
     */
    public static String toJson(RequestPacket requestPacket) {
        String json = null;
        GsonBuilder builder = new GsonBuilder();
        // Only @Expose fields are written. With Gson defaults a null field, such as an unset or
        // cleared check_sum, is left out of the JSON; the check_sum length counts rely on this.
        builder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();
        json = gson.toJson(requestPacket);
        return json;
    }

    /**
     * This method returns {@link RequestPacket} object of json string.
     */
    public static RequestPacket fromJson(String data) {
        RequestPacket requestPacket = null;
        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();
        // The TypeToken gives Gson the target type. For this non-generic class it matches passing
        // RequestPacket.class.
        Type packetType = new TypeToken<RequestPacket>() {
        }.getType();

        // Malformed JSON is caught and logged to standard output, so the method returns null
        // instead of throwing, and callers must check for null.
        try {
            requestPacket = gson.fromJson(data, packetType);
        } catch (Exception e) {
            System.out.println("Invalid JSON format '" + data + "'");
        }
        return requestPacket;
    }

}
