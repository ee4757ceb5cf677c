/*
 * Holds the SIP settings an app supplies: callbacks, call and account limits, whether to register
 * when an account is added, and the codec and transport lists. Only the nested Builder can create
 * one. Its constructor fills defaults from the build's multi-call flag, codec map and transport
 * map, and its setters then override those defaults. build returns the same instance the Builder
 * keeps changing, so setters called afterwards also change a configuration already returned.
 */
package com.sb.sdk.sipmanager;

import com.sb.sdk.BuildConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SIPConfiguration {
  private static final int MAX_CALL = 2;
  private static final int MAX_ACC = 50;
  /**
   * These are the starting values. The Builder constructor always overwrites maximumAllowedCalls,
   * but maximumAccounts stays 50 unless setMaxVoipProfile is called, whatever the multi-profile
   * flag says.
   */
  private int maximumAllowedCalls = MAX_CALL;
  private int maximumAccounts = MAX_ACC;
  private boolean mRegisterOnAdd = false;

  private SIPCallBacks sipCallBacks;
  private List<SIPCodecParam> sipCodecParamList;
  private List<SIPTransportType> sipTransportTypeList;

  private SIPConfiguration() {
  }

  public SIPCallBacks getSipCallBacks() {
    return sipCallBacks;
  }

  public int getMaximumAllowedCalls() {
    return maximumAllowedCalls;
  }

  public int getMaximumAccounts() {
    return maximumAccounts;
  }

  public boolean isRegisterOnAdd() {
    return mRegisterOnAdd;
  }

  public List<SIPCodecParam> getSipCodecParamList() {
    return sipCodecParamList;
  }

  public List<SIPTransportType> getSipTransportTypeList() {
    return sipTransportTypeList;
  }

  public static final class Builder {
    private SIPConfiguration sipConfiguration = new SIPConfiguration();

    public Builder(SIPCallBacks sipCallBacks) {

      // A null callback aborts construction with an Error, not an Exception, so catch blocks for
      // Exception do not see it.
      if (sipCallBacks == null) {
        throw new ExceptionInInitializerError("SbSIPCallBacks not initialized.");
      } else {
        sipConfiguration.sipCallBacks = sipCallBacks;
      }

      // Only one call at a time unless the build enables multi-call, in which case the limit is 2.
      sipConfiguration.maximumAllowedCalls = BuildConfig.MULTI_CALL ? MAX_CALL : 1;
      sipConfiguration.sipCodecParamList = new ArrayList<>();
      // Each codec-map entry becomes one SIPCodecParam, with the key as its id and the value as
      // its priority narrowed to short. Ids the switch does not list are still added, just without
      // setCodec being called.
      Map<String, Integer> map = BuildConfig.CODEC_MAP;
      for (Map.Entry<String, Integer> entry : map.entrySet()) {
        String codec = entry.getKey();
        int priority = entry.getValue();
        SIPCodecParam sipCodecParam = new SIPCodecParam();
        sipCodecParam.setCodecId(codec);
        sipCodecParam.setPriority((short) priority);
        switch (codec) {
          case "iLBC":
            sipCodecParam.setCodec(SIPCodecName.iLBC);
            break;
          case "speex-3200":
            sipCodecParam.setCodec(SIPCodecName.SPEEX32000);
            break;
          case "speex-1600":
            sipCodecParam.setCodec(SIPCodecName.SPEEX16000);
            break;
          case "speex-8000":
            sipCodecParam.setCodec(SIPCodecName.SPEEX8000);
            break;
          case "G722":
            sipCodecParam.setCodec(SIPCodecName.G722);
            break;
          case "PCMA":
            sipCodecParam.setCodec(SIPCodecName.G711a);
            break;
          case "PCMU":
            sipCodecParam.setCodec(SIPCodecName.G711u);
            break;
          case "GSM":
            sipCodecParam.setCodec(SIPCodecName.GSM);
            break;
          case "G729":
            sipCodecParam.setCodec(SIPCodecName.G729);
            break;
          case "opus":
            sipCodecParam.setCodec(SIPCodecName.OPUS);
            break;
          case "iSVC":
            sipCodecParam.setCodec(SIPCodecName.iSVC);
            break;
          default:
        }
        sipConfiguration.sipCodecParamList.add(sipCodecParam);
      }

      sipConfiguration.sipTransportTypeList = new ArrayList<>();
      // Only entries flagged true are added, in map iteration order, and transport names the
      // switch does not list are skipped.
      Map<String, Boolean> supportedTransports = BuildConfig.SIP_TRANSPORTS;
      for (Map.Entry<String, Boolean> entry : supportedTransports.entrySet()) {
        String transport = entry.getKey();
        boolean supported = entry.getValue();
        switch (transport) {
          case "UDP":
            if (supported) {
              sipConfiguration.sipTransportTypeList.add(SIPTransportType.UDP);
            }
            break;
          case "TLS":
            if (supported) {
              sipConfiguration.sipTransportTypeList.add(SIPTransportType.TLS);
            }
            break;
          case "DTLS":
            if (supported) {
              sipConfiguration.sipTransportTypeList.add(SIPTransportType.DTLS);
            }
            break;
          case "TCP":
            if (supported) {
              sipConfiguration.sipTransportTypeList.add(SIPTransportType.TCP);
            }
            break;
        }
      }
    }

    public Builder setMaxVoipProfile(int maxVoipProfile) {
      // Clamps at 50: 80 gives 50 and 10 gives 10, and values under 50, including zero or
      // negative, pass through unchanged. Without the multi-profile flag the limit is 1, whatever
      // the argument.
      if (BuildConfig.MULTI_VOIP_PROFILE) {
        sipConfiguration.maximumAccounts = (maxVoipProfile >= MAX_ACC ? MAX_ACC :
            maxVoipProfile);
      } else {
        sipConfiguration.maximumAccounts = 1;
      }
      return this;
    }

    public Builder setRegisterOnAdd(boolean register) {
      sipConfiguration.mRegisterOnAdd = register;
      return this;
    }

    public Builder setDefaultCodec(List<SIPCodecParam> customSIPCodecParamList) {
      // Replaces the build defaults entirely. The given SIPCodecParam objects are stored as they
      // are and may have their priority set to 0, so the caller's objects change.
      sipConfiguration.sipCodecParamList.clear();
      sipConfiguration.sipCodecParamList = null;
      sipConfiguration.sipCodecParamList = new ArrayList<>();
      for (SIPCodecParam codec : customSIPCodecParamList) {
        // Codecs not allowed by the build are kept but disabled
        if (!SIPManagerConstants.isCodecAllowed(codec)) {
          codec.setPriority((short) 0);
        }
        sipConfiguration.sipCodecParamList.add(codec);
      }
      return this;
    }

    public Builder setSipTransportList(List<SIPTransportType> sipTransportTypeList) {
      // Replaces the defaults with the given transports, minus those the build map does not flag
      // true. Unlike codecs, rejected entries are dropped, so an all-rejected list leaves the
      // transport list empty.
      sipConfiguration.sipTransportTypeList.clear();
      sipConfiguration.sipTransportTypeList = null;
      sipConfiguration.sipTransportTypeList = new ArrayList<>();
      for (SIPTransportType transport : sipTransportTypeList) {
        if (SIPManagerConstants.isTransportAllowed(transport)) {
          sipConfiguration.sipTransportTypeList.add(transport);
        }
      }
      return this;
    }

    /**
     * Returns the Builder's own instance rather than a new one, so each call gives the same
     * object.
     */
    public SIPConfiguration build() {
      return sipConfiguration;
    }
  }

}
