/*
 * Wraps call, registration and settings models into timestamped instant events, each with a fresh
 * UUID from the inherited helpers. Unlike the error events, the input models are attached as
 * objects rather than serialised to JSON strings.
 */
package com.sb.sdk.aeroprobe;

import com.sb.sdk.aeroprobe.models.ApCallModel;
import com.sb.sdk.aeroprobe.models.ApCallStatisticsModel;
import com.sb.sdk.aeroprobe.models.ApProfileDataModel;
import com.sb.sdk.aeroprobe.models.ApRegistrationDataModel;
import com.sb.sdk.aeroprobe.models.ApRequestDataModel;
import com.sb.sdk.aeroprobe.models.ApSettingsDataModel;
import com.sb.sdk.aeroprobe.models.ApSipCallModel;

public class ApInstantMessageEventManager extends ApMessageEventManager {

    public static ApSipCallModel getApSipCallEvent(ApCallModel callModel, ApCallStatisticsModel callStatisticsModel) {
        ApSipCallModel apSipCallModel = new ApSipCallModel();
        apSipCallModel.setUuid(getUUID());
        // The call model and its statistics go into separate fields, call and log.
        apSipCallModel.setCall(callModel);
        apSipCallModel.setLog(callStatisticsModel);
        apSipCallModel.setTs(getTimestamp());
        return apSipCallModel;
    }

    public static ApRegistrationDataModel getApSipRegistrationEvent(ApProfileDataModel profileDataModel) {
        ApRegistrationDataModel apRegistrationDataModel = new ApRegistrationDataModel();
        apRegistrationDataModel.setUuid(getUUID());
        apRegistrationDataModel.setSip(profileDataModel);
        apRegistrationDataModel.setTs(getTimestamp());
        return apRegistrationDataModel;
    }

    public static ApSettingsDataModel getApSettingsEvent(ApRequestDataModel requestDataModel) {
        ApSettingsDataModel apSettingsDataModel = new ApSettingsDataModel();
        apSettingsDataModel.setUuid(getUUID());
        apSettingsDataModel.setReq(requestDataModel);
        apSettingsDataModel.setTs(getTimestamp());
        return apSettingsDataModel;
    }

}
