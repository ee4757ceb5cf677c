/*
 * Builds ASCP request packets from settings fixed at construction: the message type, URL, method,
 * headers and params, plus the device UUID and a timestamp taken from the creation time.
 * getRequestPacket copies these into a new RequestPacket, stamps a fresh message id and sets
 * check_sum to the length of the packet's JSON.
 */
package com.sb.sdk.ascpclientmanager;

import android.content.Context;

import com.sb.sdk.ascpclientmanager.packet.RequestMessage;
import com.sb.sdk.ascpclientmanager.packet.RequestPacket;
import com.sb.sdk.utilitymanager.DeviceUuidFactory;

import java.util.List;

/**
 * Manages creation of ASCP Request packet.
 */
public class PacketManager {


    /**
     * Creation time in milliseconds, used only as the timestamp, because each packet gets its own
     * id when it is built.
     */
    private String message_id = String.valueOf(System.currentTimeMillis());
    private String message_type;
    private String message_sqn;
    private String url;
    private MethodType method;
    private List<String> headers;
    private List<String> params;

    private String timestamp;
    private String device_uuid;
    private String check_sum;

    /**
     * @param context     Context of application instance.
     * @param messageType ASCP Message type.
     * @param url         ASCP API endpoint.
     * @param methodType  ASCP Method type.
     * @param headers     HTTP headers.
     * @param params      HTTP params.
     */
    public PacketManager(Context context, ASCPMessageType messageType, String url, MethodType methodType, List<String> headers, List<String> params) {
        this.message_type = messageType.getType();
        // Starts as an empty sequence number. ASCPClientManager overwrites it with the retry index
        // before each send.
        this.message_sqn = "";
        this.url = url;
        this.method = methodType;
        DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(context);
        this.timestamp = message_id;
        this.device_uuid = deviceUuidFactory.getDeviceUuid().toString();
        this.headers = headers;
        this.params = params;
    }

    /**
     * @return ASCP Request packet if created successfully else return null.
     */
    public RequestPacket getRequestPacket() {
        // A POST without params yields null instead of a packet. A GET may carry null params.
        if (method == MethodType.POST && params == null)
            return null;
        RequestPacket requestPacket = new RequestPacket();
        requestPacket.getMessage_info().setMessage_id(String.valueOf(System.currentTimeMillis()));
        requestPacket.getMessage_info().setMessage_type(message_type);
        requestPacket.getMessage_info().setMessage_sqn(message_sqn);

        requestPacket.setTimestamp(timestamp);
        requestPacket.setDevice_uuid(device_uuid);

        requestPacket.getMessage().setUrl(url);
        requestPacket.getMessage().setMethod(method != null ? method.getType() : null);
        requestPacket.getMessage().setHeaders(headers);
        requestPacket.getMessage().setParams(params);

        // The length is measured while check_sum is still unset, and Gson leaves null fields out
        // by default, so the count excludes the check_sum field. For example, 180 characters of
        // JSON give check_sum "180".
        String jsonString = RequestPacket.toJson(requestPacket);
        check_sum = String.valueOf(jsonString.length());
        requestPacket.setCheck_sum(check_sum);

        return requestPacket;
    }

}
