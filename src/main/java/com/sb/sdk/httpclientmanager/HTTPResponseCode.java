package com.sb.sdk.httpclientmanager;

/**
 * <h2>HTTPResponseCode</h2>
 * <p>The HTTP status codes the sign-in handling tells apart. Any other status maps to
 * {@link ResponseCode#UNKNOWN}.</p>
 */
public class HTTPResponseCode {

    public enum ResponseCode {
        SUCCESS_OK(200),
        SUCCESS_CREATED(201),
        ERROR_BAD_GATEWAY(502),
        UNKNOWN(-1);

        private final int code;

        ResponseCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Never null: a status with no constant of its own gives {@link ResponseCode#UNKNOWN}.
     */
    public static ResponseCode getResponseCode(int code) {
        for (ResponseCode responseCode : ResponseCode.values()) {
            if (responseCode.getCode() == code) {
                return responseCode;
            }
        }
        return ResponseCode.UNKNOWN;
    }
}
