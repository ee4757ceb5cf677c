/*
 * Provides a shared log tag, an INVALID sentinel, and two checks that test a codec or a transport
 * against the build's codec and transport maps. Both checks log a warning and return false on
 * rejection, and SIPConfiguration.Builder uses them to filter the lists an app supplies.
 */
package com.sb.sdk.sipmanager;

import android.util.Log;

import com.sb.sdk.BuildConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class SIPManagerConstants {

  public static final String TAG = "SIPManager";
  public static final int INVALID = -1;

  public static boolean isCodecAllowed(SIPCodecParam sipCodecParam) {
    boolean isCodecAllowed = false;
    List<String> allowed = new ArrayList<>();
    Map<String, Integer> allowedCodecs = BuildConfig.CODEC_MAP;
    for (Map.Entry<String, Integer> codecEntry : allowedCodecs.entrySet()) {
      String codecId = codecEntry.getKey();
      int priority = codecEntry.getValue();
      // This is a substring match: the codec's name need only contain a map key whose priority is
      // positive. A key with priority 0 therefore never allows a codec.
      if (sipCodecParam.getCodec().getCodecName().contains(codecId) && priority > 0) {
        isCodecAllowed = true;
        break;
      }
    }
    if (!isCodecAllowed) {
      Log.w(TAG, "Ignoring " + sipCodecParam.toString() + " as it is not allowed");
    }
    return isCodecAllowed;
  }

  public static boolean isTransportAllowed(SIPTransportType sipTransportType) {
    boolean isTransportAllowed = false;
    Map<String, Boolean> allowedTransports = BuildConfig.SIP_TRANSPORTS;
    for (Map.Entry<String, Boolean> transportEntry : allowedTransports.entrySet()) {
      String transportId = transportEntry.getKey();
      // The first key equal to the transport's string value decides the result, and a transport
      // absent from the map is rejected.
      if (transportId.equals(sipTransportType.getStrValue())) {
        isTransportAllowed = transportEntry.getValue();
        break;
      }
    }
    if (!isTransportAllowed) {
      Log.w(TAG, "Ignoring " + sipTransportType.toString() + " as it is not allowed");
    }
    return isTransportAllowed;
  }

}
