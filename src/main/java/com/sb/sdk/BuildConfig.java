package com.sb.sdk;

import java.util.HashMap;
import java.util.Map;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sb.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "2.0.0";
  public static final Boolean ALLOW_CALLSTASTIC = true;
  public static final Boolean AP_ENABLED = true;
  public static final Map<String, Integer> CODEC_MAP = new HashMap<String, Integer>() {
        {
            put("iSVC/8000/1", 100);
            put("opus/48000/2", 100);
            put("G729/8000/1", 90);
            put("GSM/8000/1", 80);
            put("PCMU/8000/", 70);
            put("PCMA/8000/", 60);
            put("G722/16000/1", 110);
            put("speex/8000/1", 50);
            put("speex/16000/1", 0);
            put("speex/32000/1", 0);
            put("iLBC/8000/1", 40);
        }
    };
  public static final Integer DEVICE_INFO_SEND_INTERVAL = 15;
  public static final Boolean INHOUSE = true;
  public static final Boolean MESSAGING = true;
  public static final Boolean MULTI_CALL = true;
  public static final Boolean MULTI_MSG_PROFILE = true;
  public static final Boolean MULTI_VOIP_PROFILE = true;
  public static final Boolean SECURED_ACCOUNT = true;
  public static final Boolean SECURED_CALL = true;
  public static final Boolean SECURED_MESSAGING = false;
  public static final Map<String, Boolean> SIP_TRANSPORTS = new HashMap<String, Boolean>() {
        {
            put("UDP", true);
            put("TCP", false);
            put("TLS", false);
            put("DTLS", false);
        }
    };
  public static final Boolean VOIP = true;
  public static final Boolean ZRTP_SECURED_CALL = true;
}
