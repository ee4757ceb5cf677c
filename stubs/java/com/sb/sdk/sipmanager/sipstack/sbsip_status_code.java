/*
 * Holds SIP status codes as type-safe constants whose native value is the SIP code itself.
 * swigToEnum scans swigValues for an exact match and throws on anything else. The package-private
 * fromCode never throws: it tries the exact code, then the code rounded down to its hundred, then
 * falls back to 500. So 299 gives 200, 700 gives 500, and -5 gives 500, because -5 / 100 * 100 is
 * 0 in integer arithmetic and no constant has 0.
 */
package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's binding enum sbsip_status_code (the native library's SIP status codes; the value is the SIP code).
 * A SWIG-style type-safe enum, shaped like the project's own sbmedia_type.
 */

/**
 * <h2>sbsip_status_code</h2>
 * <p>Type-safe constants of the native library's SIP status codes; the value is the SIP code; {@link #swigValue()} gives the native value.</p>
 */
public final class sbsip_status_code {
    public final static sbsip_status_code SBSIP_SC_TRYING = new sbsip_status_code("SBSIP_SC_TRYING", 100);
    public final static sbsip_status_code SBSIP_SC_RINGING = new sbsip_status_code("SBSIP_SC_RINGING", 180);
    public final static sbsip_status_code SBSIP_SC_CALL_BEING_FORWARDED = new sbsip_status_code("SBSIP_SC_CALL_BEING_FORWARDED", 181);
    public final static sbsip_status_code SBSIP_SC_QUEUED = new sbsip_status_code("SBSIP_SC_QUEUED", 182);
    public final static sbsip_status_code SBSIP_SC_PROGRESS = new sbsip_status_code("SBSIP_SC_PROGRESS", 183);
    public final static sbsip_status_code SBSIP_SC_OK = new sbsip_status_code("SBSIP_SC_OK", 200);
    public final static sbsip_status_code SBSIP_SC_ACCEPTED = new sbsip_status_code("SBSIP_SC_ACCEPTED", 202);
    public final static sbsip_status_code SBSIP_SC_MULTIPLE_CHOICES = new sbsip_status_code("SBSIP_SC_MULTIPLE_CHOICES", 300);
    public final static sbsip_status_code SBSIP_SC_MOVED_PERMANENTLY = new sbsip_status_code("SBSIP_SC_MOVED_PERMANENTLY", 301);
    public final static sbsip_status_code SBSIP_SC_MOVED_TEMPORARILY = new sbsip_status_code("SBSIP_SC_MOVED_TEMPORARILY", 302);
    public final static sbsip_status_code SBSIP_SC_USE_PROXY = new sbsip_status_code("SBSIP_SC_USE_PROXY", 305);
    public final static sbsip_status_code SBSIP_SC_ALTERNATIVE_SERVICE = new sbsip_status_code("SBSIP_SC_ALTERNATIVE_SERVICE", 380);
    public final static sbsip_status_code SBSIP_SC_BAD_REQUEST = new sbsip_status_code("SBSIP_SC_BAD_REQUEST", 400);
    public final static sbsip_status_code SBSIP_SC_UNAUTHORIZED = new sbsip_status_code("SBSIP_SC_UNAUTHORIZED", 401);
    public final static sbsip_status_code SBSIP_SC_PAYMENT_REQUIRED = new sbsip_status_code("SBSIP_SC_PAYMENT_REQUIRED", 402);
    public final static sbsip_status_code SBSIP_SC_FORBIDDEN = new sbsip_status_code("SBSIP_SC_FORBIDDEN", 403);
    public final static sbsip_status_code SBSIP_SC_NOT_FOUND = new sbsip_status_code("SBSIP_SC_NOT_FOUND", 404);
    public final static sbsip_status_code SBSIP_SC_METHOD_NOT_ALLOWED = new sbsip_status_code("SBSIP_SC_METHOD_NOT_ALLOWED", 405);
    public final static sbsip_status_code SBSIP_SC_NOT_ACCEPTABLE = new sbsip_status_code("SBSIP_SC_NOT_ACCEPTABLE", 406);
    public final static sbsip_status_code SBSIP_SC_PROXY_AUTHENTICATION_REQUIRED = new sbsip_status_code("SBSIP_SC_PROXY_AUTHENTICATION_REQUIRED", 407);
    public final static sbsip_status_code SBSIP_SC_REQUEST_TIMEOUT = new sbsip_status_code("SBSIP_SC_REQUEST_TIMEOUT", 408);
    public final static sbsip_status_code SBSIP_SC_GONE = new sbsip_status_code("SBSIP_SC_GONE", 410);
    public final static sbsip_status_code SBSIP_SC_REQUEST_ENTITY_TOO_LARGE = new sbsip_status_code("SBSIP_SC_REQUEST_ENTITY_TOO_LARGE", 413);
    public final static sbsip_status_code SBSIP_SC_REQUEST_URI_TOO_LONG = new sbsip_status_code("SBSIP_SC_REQUEST_URI_TOO_LONG", 414);
    public final static sbsip_status_code SBSIP_SC_UNSUPPORTED_MEDIA_TYPE = new sbsip_status_code("SBSIP_SC_UNSUPPORTED_MEDIA_TYPE", 415);
    public final static sbsip_status_code SBSIP_SC_UNSUPPORTED_URI_SCHEME = new sbsip_status_code("SBSIP_SC_UNSUPPORTED_URI_SCHEME", 416);
    public final static sbsip_status_code SBSIP_SC_BAD_EXTENSION = new sbsip_status_code("SBSIP_SC_BAD_EXTENSION", 420);
    public final static sbsip_status_code SBSIP_SC_EXTENSION_REQUIRED = new sbsip_status_code("SBSIP_SC_EXTENSION_REQUIRED", 421);
    public final static sbsip_status_code SBSIP_SC_INTERVAL_TOO_BRIEF = new sbsip_status_code("SBSIP_SC_INTERVAL_TOO_BRIEF", 423);
    public final static sbsip_status_code SBSIP_SC_TEMPORARILY_UNAVAILABLE = new sbsip_status_code("SBSIP_SC_TEMPORARILY_UNAVAILABLE", 480);
    public final static sbsip_status_code SBSIP_SC_CALL_TSX_DOES_NOT_EXIST = new sbsip_status_code("SBSIP_SC_CALL_TSX_DOES_NOT_EXIST", 481);
    public final static sbsip_status_code SBSIP_SC_LOOP_DETECTED = new sbsip_status_code("SBSIP_SC_LOOP_DETECTED", 482);
    public final static sbsip_status_code SBSIP_SC_TOO_MANY_HOPS = new sbsip_status_code("SBSIP_SC_TOO_MANY_HOPS", 483);
    public final static sbsip_status_code SBSIP_SC_ADDRESS_INCOMPLETE = new sbsip_status_code("SBSIP_SC_ADDRESS_INCOMPLETE", 484);
    public final static sbsip_status_code SBSIP_SC_AMBIGUOUS = new sbsip_status_code("SBSIP_SC_AMBIGUOUS", 485);
    public final static sbsip_status_code SBSIP_SC_BUSY_HERE = new sbsip_status_code("SBSIP_SC_BUSY_HERE", 486);
    public final static sbsip_status_code SBSIP_SC_REQUEST_TERMINATED = new sbsip_status_code("SBSIP_SC_REQUEST_TERMINATED", 487);
    public final static sbsip_status_code SBSIP_SC_NOT_ACCEPTABLE_HERE = new sbsip_status_code("SBSIP_SC_NOT_ACCEPTABLE_HERE", 488);
    public final static sbsip_status_code SBSIP_SC_BAD_EVENT = new sbsip_status_code("SBSIP_SC_BAD_EVENT", 489);
    public final static sbsip_status_code SBSIP_SC_REQUEST_PENDING = new sbsip_status_code("SBSIP_SC_REQUEST_PENDING", 491);
    public final static sbsip_status_code SBSIP_SC_UNDECIPHERABLE = new sbsip_status_code("SBSIP_SC_UNDECIPHERABLE", 493);
    public final static sbsip_status_code SBSIP_SC_INTERNAL_SERVER_ERROR = new sbsip_status_code("SBSIP_SC_INTERNAL_SERVER_ERROR", 500);
    public final static sbsip_status_code SBSIP_SC_NOT_IMPLEMENTED = new sbsip_status_code("SBSIP_SC_NOT_IMPLEMENTED", 501);
    public final static sbsip_status_code SBSIP_SC_BAD_GATEWAY = new sbsip_status_code("SBSIP_SC_BAD_GATEWAY", 502);
    public final static sbsip_status_code SBSIP_SC_SERVICE_UNAVAILABLE = new sbsip_status_code("SBSIP_SC_SERVICE_UNAVAILABLE", 503);
    public final static sbsip_status_code SBSIP_SC_SERVER_TIMEOUT = new sbsip_status_code("SBSIP_SC_SERVER_TIMEOUT", 504);
    public final static sbsip_status_code SBSIP_SC_VERSION_NOT_SUPPORTED = new sbsip_status_code("SBSIP_SC_VERSION_NOT_SUPPORTED", 505);
    public final static sbsip_status_code SBSIP_SC_MESSAGE_TOO_LARGE = new sbsip_status_code("SBSIP_SC_MESSAGE_TOO_LARGE", 513);
    public final static sbsip_status_code SBSIP_SC_BUSY_EVERYWHERE = new sbsip_status_code("SBSIP_SC_BUSY_EVERYWHERE", 600);
    public final static sbsip_status_code SBSIP_SC_DECLINE = new sbsip_status_code("SBSIP_SC_DECLINE", 603);
    public final static sbsip_status_code SBSIP_SC_DOES_NOT_EXIST_ANYWHERE = new sbsip_status_code("SBSIP_SC_DOES_NOT_EXIST_ANYWHERE", 604);
    public final static sbsip_status_code SBSIP_SC_NOT_ACCEPTABLE_ANYWHERE = new sbsip_status_code("SBSIP_SC_NOT_ACCEPTABLE_ANYWHERE", 606);

    private static final sbsip_status_code[] swigValues = { SBSIP_SC_TRYING, SBSIP_SC_RINGING, SBSIP_SC_CALL_BEING_FORWARDED, SBSIP_SC_QUEUED, SBSIP_SC_PROGRESS, SBSIP_SC_OK, SBSIP_SC_ACCEPTED, SBSIP_SC_MULTIPLE_CHOICES, SBSIP_SC_MOVED_PERMANENTLY, SBSIP_SC_MOVED_TEMPORARILY, SBSIP_SC_USE_PROXY, SBSIP_SC_ALTERNATIVE_SERVICE, SBSIP_SC_BAD_REQUEST, SBSIP_SC_UNAUTHORIZED, SBSIP_SC_PAYMENT_REQUIRED, SBSIP_SC_FORBIDDEN, SBSIP_SC_NOT_FOUND, SBSIP_SC_METHOD_NOT_ALLOWED, SBSIP_SC_NOT_ACCEPTABLE, SBSIP_SC_PROXY_AUTHENTICATION_REQUIRED, SBSIP_SC_REQUEST_TIMEOUT, SBSIP_SC_GONE, SBSIP_SC_REQUEST_ENTITY_TOO_LARGE, SBSIP_SC_REQUEST_URI_TOO_LONG, SBSIP_SC_UNSUPPORTED_MEDIA_TYPE, SBSIP_SC_UNSUPPORTED_URI_SCHEME, SBSIP_SC_BAD_EXTENSION, SBSIP_SC_EXTENSION_REQUIRED, SBSIP_SC_INTERVAL_TOO_BRIEF, SBSIP_SC_TEMPORARILY_UNAVAILABLE, SBSIP_SC_CALL_TSX_DOES_NOT_EXIST, SBSIP_SC_LOOP_DETECTED, SBSIP_SC_TOO_MANY_HOPS, SBSIP_SC_ADDRESS_INCOMPLETE, SBSIP_SC_AMBIGUOUS, SBSIP_SC_BUSY_HERE, SBSIP_SC_REQUEST_TERMINATED, SBSIP_SC_NOT_ACCEPTABLE_HERE, SBSIP_SC_BAD_EVENT, SBSIP_SC_REQUEST_PENDING, SBSIP_SC_UNDECIPHERABLE, SBSIP_SC_INTERNAL_SERVER_ERROR, SBSIP_SC_NOT_IMPLEMENTED, SBSIP_SC_BAD_GATEWAY, SBSIP_SC_SERVICE_UNAVAILABLE, SBSIP_SC_SERVER_TIMEOUT, SBSIP_SC_VERSION_NOT_SUPPORTED, SBSIP_SC_MESSAGE_TOO_LARGE, SBSIP_SC_BUSY_EVERYWHERE, SBSIP_SC_DECLINE, SBSIP_SC_DOES_NOT_EXIST_ANYWHERE, SBSIP_SC_NOT_ACCEPTABLE_ANYWHERE };
    private final int swigValue;
    private final String swigName;

    private sbsip_status_code(String swigName, int swigValue) {
        this.swigName = swigName;
        this.swigValue = swigValue;
    }

    public final int swigValue() {
        return swigValue;
    }

    public String toString() {
        return swigName;
    }

    /**
     * The constant with the given native value; IllegalArgumentException when there is none.
     */
    public static sbsip_status_code swigToEnum(int swigValue) {
        for (sbsip_status_code value : swigValues) {
            if (value.swigValue == swigValue) {
                return value;
            }
        }
        throw new IllegalArgumentException("No enum " + sbsip_status_code.class + " with value " + swigValue);
    }

    /**
     * The constant for a SIP status code; a code without its own constant gives the x00 code of
     * its class (for example 499 gives 400), and anything else 500.
     */
    static sbsip_status_code fromCode(int code) {
        for (sbsip_status_code value : swigValues) {
            if (value.swigValue == code) {
                return value;
            }
        }
        for (sbsip_status_code value : swigValues) {
            if (value.swigValue == (code / 100) * 100) {
                return value;
            }
        }
        return SBSIP_SC_INTERNAL_SERVER_ERROR;
    }
}
