/*
 * Builds ApErrorModel events for failed SIP calls, SIP registrations and settings requests. Each
 * method gives the event a fresh UUID and a timestamp from the inherited helpers, an error type,
 * and an error log made of the input models serialised with toJsonString.
 */
package com.sb.sdk.aeroprobe;

import com.sb.sdk.aeroprobe.models.ApCallModel;
import com.sb.sdk.aeroprobe.models.ApCallStatisticsModel;
import com.sb.sdk.aeroprobe.models.ApErrorModel;
import com.sb.sdk.aeroprobe.models.ApProfileDataModel;
import com.sb.sdk.aeroprobe.models.ApRequestDataModel;

import java.util.ArrayList;
import java.util.List;

public class ApErrorMessageEventManager extends ApMessageEventManager {

    public static ApErrorModel getCallError(ApCallModel callModel, ApCallStatisticsModel statisticsModel) {
        ApErrorModel apErrorModel = new ApErrorModel();
        apErrorModel.setUuid(getUUID());
        apErrorModel.setErrorType(ErrorType.SipCall);
        List<String> errorsOrAlarms = new ArrayList<>();
        // The log keeps this order, call details first and then the call statistics; a null
        // argument throws NullPointerException here.
        errorsOrAlarms.add(callModel.toJsonString());
        errorsOrAlarms.add(statisticsModel.toJsonString());
        // Passing a zero-length array lets toArray allocate one sized to the list, here two
        // entries.
        apErrorModel.setErrorLog(errorsOrAlarms.toArray(new String[0]));
        apErrorModel.setTs(getTimestamp());
        return apErrorModel;
    }

    public static ApErrorModel getSipRegistrationError(ApProfileDataModel profileDataModel) {
        ApErrorModel apErrorModel = new ApErrorModel();
        apErrorModel.setUuid(getUUID());
        apErrorModel.setErrorType(ErrorType.SipRegistration);
        List<String> errorsOrAlarms = new ArrayList<>();
        // The log for a registration error holds this single entry.
        errorsOrAlarms.add(profileDataModel.toJsonString());
        apErrorModel.setErrorLog(errorsOrAlarms.toArray(new String[0]));
        apErrorModel.setTs(getTimestamp());
        return apErrorModel;
    }

    public static ApErrorModel getSettingError(ApRequestDataModel requestDataModel) {
        ApErrorModel apErrorModel = new ApErrorModel();
        apErrorModel.setUuid(getUUID());
        apErrorModel.setErrorType(ErrorType.SipRegistration);
        List<String> errorsOrAlarms = new ArrayList<>();
        errorsOrAlarms.add(requestDataModel.toJsonString());
        apErrorModel.setErrorLog(errorsOrAlarms.toArray(new String[0]));
        apErrorModel.setTs(getTimestamp());
        return apErrorModel;
    }

}
