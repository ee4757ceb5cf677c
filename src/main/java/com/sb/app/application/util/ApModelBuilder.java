/*
 * Converts app and SDK data objects (profiles, calls, call statistics) into the flat models of the
 * aeroprobe package, with one static method per target type and no shared state. Each method
 * creates a new target object, copies fields across, turns booleans into 1 or 0 and enum-like
 * values into their numeric or text form, and returns it, only reading its inputs. The call
 * builder also nests a dial-plan model built from the dial-plan record passed in alongside the
 * call.
 */
package com.sb.app.application.util;

import com.sb.app.call.CallModel;
import com.sb.sdk.aeroprobe.models.ApCallModel;
import com.sb.sdk.aeroprobe.models.ApCallStatisticsModel;
import com.sb.sdk.aeroprobe.models.ApDialplanModel;
import com.sb.sdk.aeroprobe.models.ApProfileDataModel;
import com.sb.sdk.dbmanager.DialPlanDataModel;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.sdk.sipmanager.CallStatistics;

public class ApModelBuilder {
    /**
     * isDefault comes from the caller rather than from the record, so the def flag is whatever the
     * caller decided. Flags map true to 1 and false to 0, so a secured, enabled but unregistered
     * profile gives sec 1, enable 1, reg 0.
     */
    public static ApProfileDataModel apProfileDataModelBuilder(ProfileDataModel dataModel, boolean isDefault){
        ApProfileDataModel apProfileDataModel = new ApProfileDataModel();
        // Both type fields are stored as the number returned by getValue(), not as the enum
        // itself.
        apProfileDataModel.setTyp(dataModel.getProfile_type().getValue());
        apProfileDataModel.setNam(dataModel.getProfile_name());
        apProfileDataModel.setExt(dataModel.getExtension());
        apProfileDataModel.setDom(dataModel.getServer_address());
        apProfileDataModel.setProv(dataModel.getSip_profile_type().getValue());
        apProfileDataModel.setSec(dataModel.isSecured() ? 1 : 0);
        apProfileDataModel.setDef(isDefault ? 1 : 0);
        apProfileDataModel.setEnable(dataModel.isProfile_state() ? 1 : 0);
        apProfileDataModel.setReg(dataModel.is_registered() ? 1 : 0);
        apProfileDataModel.setRmsg(dataModel.getRegistration_msg());
        return apProfileDataModel;
    }

    /**
     * idx is stored unchanged as the base field. dialPlanDataModel is read for its match,
     * remove-prefix and add-prefix values, so it must be non-null.
     */
    public static ApCallModel apSipCallModelBuilder(CallModel callModel, String idx, DialPlanDataModel dialPlanDataModel){
        ApCallModel apCallModel = new ApCallModel();
        // Starts empty, so a call type outside the three handled cases is sent as an empty string
        // rather than null.
        String typ = "";
        switch (callModel.getType()){
            case IncomingCall:
                typ = "Incoming";
                break;
            case OutgoingCall:
                typ = "Outgoing";
                break;
            case MissCall:
                typ = "Miss";
                break;
        }
        apCallModel.setTyp(typ);
        apCallModel.setBase(idx);
        apCallModel.setDest(callModel.getExtension());
        // Duration is sent as text, e.g. a duration of 42 becomes "42".
        apCallModel.setDur(String.valueOf(callModel.getCallDuration()));
        apCallModel.setTime(callModel.getCallTime());
        // Same fallback as typ: a state not listed below leaves stat as an empty string.
        String stat = "";
        switch (callModel.getState()){
            case NOT_IN_USE: stat = "Not in use"; break;
            case CALLING: stat = "Calling"; break;
            case IN_COMING_CALL: stat = "Incoming call"; break;
            case REMOTE_RINGING: stat = "Remote Ringing"; break;
            case CONNECTING: stat = "Connecting"; break;
            case IN_CALL: stat = "In call"; break;
            case DISCONNECTED: stat = "Disconnected"; break;
            case FORCE_DISCONNECTED: stat = "Force Disconnected"; break;
            case TRANSFERRING: stat = "Transferring"; break;
            case TRANSFER_SUCCESS: stat = "Transfer Success"; break;
            case TRANSFER_FAILED: stat = "Transfer Failed"; break;
        }
        apCallModel.setStat(stat);
        apCallModel.setSec(callModel.isSecuredVoice() ? 1 : 0);
        apCallModel.setDual(callModel.isDualCall() ? 1 : 0);
        apCallModel.setMrg(callModel.isMerged() ? 1 : 0);
        apCallModel.setMute(callModel.isMuteStatus() ? 1 : 0);
        apCallModel.setSpk(callModel.isSpeakerStatus() ? 1 : 0);
        apCallModel.setHld(callModel.isHoldStatus() ? 1 : 0);
        apCallModel.setSas(callModel.getSas());
        apCallModel.setSasver(callModel.isSasVerified() ? 1 : 0);
        // Secure-call progress is sent as its numeric getValue() result, not as a label.
        apCallModel.setSectype(callModel.getSecureCallProgress().getValue());
        ApDialplanModel apDialplanModel = new ApDialplanModel();
        apDialplanModel.setMatch(dialPlanDataModel.getMatch_number());
        apDialplanModel.setRem(dialPlanDataModel.getRemove_prefix());
        apDialplanModel.setAdd(dialPlanDataModel.getAdd_prefix());
        apCallModel.setDialplan(apDialplanModel);
        return apCallModel;
    }

    /**
     * Copies the codec name, the voice-quality value as text, and five per-direction figures into
     * the rx and tx sub-models.
     */
    public static ApCallStatisticsModel apCallStatisticsModelBuilder(CallStatistics callStatistics){
        ApCallStatisticsModel apCallStatisticsModel = new ApCallStatisticsModel();
        apCallStatisticsModel.setCodec(callStatistics.getCodec());
        apCallStatisticsModel.setVoiceQuality(String.valueOf(callStatistics.getVoiceQuality().getValue()));
        // The rx and tx objects are taken from the new model's getters and filled in place, so
        // getRx() and getTx() must return non-null objects on a freshly built model. Packet loss
        // and discard are copied into packet_loss and discarded.
        apCallStatisticsModel.getRx().setLatency(callStatistics.getRx().getLatency());
        apCallStatisticsModel.getRx().setJitter(callStatistics.getRx().getJitter());
        apCallStatisticsModel.getRx().setPacket_loss(callStatistics.getRx().getPacketLoss());
        apCallStatisticsModel.getRx().setDiscarded(callStatistics.getRx().getDiscard());
        apCallStatisticsModel.getRx().setThroughput(callStatistics.getRx().getThroughput());
        apCallStatisticsModel.getTx().setLatency(callStatistics.getTx().getLatency());
        apCallStatisticsModel.getTx().setJitter(callStatistics.getTx().getJitter());
        apCallStatisticsModel.getTx().setPacket_loss(callStatistics.getTx().getPacketLoss());
        apCallStatisticsModel.getTx().setDiscarded(callStatistics.getTx().getDiscard());
        apCallStatisticsModel.getTx().setThroughput(callStatistics.getTx().getThroughput());
        return apCallStatisticsModel;
    }
}
