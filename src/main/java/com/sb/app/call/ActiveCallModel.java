/*
 * Holds per-call data for one call id: a recent-call record, a screen model, the call state and an
 * active flag, and moves them through a Parcel. writeToParcel and the Parcel constructor must keep
 * the same field order. The duration callback is not written, so a copy restored through CREATOR
 * has it null.
 */
package com.sb.app.call;

import android.os.Parcel;
import android.os.Parcelable;

import com.sb.sdk.dbmanager.RecentDataModel;

public class ActiveCallModel implements Parcelable {

    public static final Creator<ActiveCallModel> CREATOR = new Creator<ActiveCallModel>() {
        @Override
        public ActiveCallModel createFromParcel(Parcel in) {
            return new ActiveCallModel(in);
        }

        @Override
        public ActiveCallModel[] newArray(int size) {
            return new ActiveCallModel[size];
        }
    };
    private int callId;
    private RecentDataModel recentDataModel;
    private CallScreenModel callScreenModel;
    private CallStateModel callStateModel;
    private boolean isActiveCall;
    /**
     * Package-private and set through setActiveCallDurationUpdate; left out of both toString and
     * parceling.
     */
    ActiveCallDurationUpdate activeCallDurationUpdate;


    /**
     * A new call starts active with state NOT_IN_USE and a screen model built for the same call
     * id.
     */
    public ActiveCallModel(int callId) {
        this.callId = callId;
        this.recentDataModel = new RecentDataModel();
        this.callScreenModel = new CallScreenModel(callId);

        this.callStateModel = CallStateModel.NOT_IN_USE;
        this.isActiveCall = true;

    }


    protected ActiveCallModel(Parcel in) {
        callId = in.readInt();
        recentDataModel = in.readParcelable(RecentDataModel.class.getClassLoader());
        callScreenModel = in.readParcelable(CallScreenModel.class.getClassLoader());
        // A stored -1 stands for a null state; any other value n is read back as values()[n], so
        // reordering the enum constants changes what stored parcels mean.
        int tmpCallStateModel = in.readInt();
        callStateModel = tmpCallStateModel == -1 ? null : CallStateModel.values()[tmpCallStateModel];
        // writeToParcel stores the flag as 1 or 0.
        isActiveCall = in.readInt() == 1;
    }

    public int getCallId() {
        return callId;
    }

    public RecentDataModel getRecentDataModel() {
        return recentDataModel;
    }

    public CallScreenModel getCallScreenModel() {
        return callScreenModel;
    }

    public CallStateModel getCallState() {
        return callStateModel;
    }

    public void setCallState(CallStateModel callStateModel) {
        this.callStateModel = callStateModel;
    }

    public boolean isActiveCall() {
        return isActiveCall;
    }

    public void setIsActiveCall(boolean isActiveCall) {
        this.isActiveCall = isActiveCall;
    }

    public void setActiveCallDurationUpdate(ActiveCallDurationUpdate activeCallDurationUpdate) {
        this.activeCallDurationUpdate = activeCallDurationUpdate;
    }

    @Override
    public String toString() {
        return "ActiveCallModel{" +
                "callId=" + callId +
                ", recentDataModel=" + recentDataModel +
                ", callScreenModel=" + callScreenModel +
                ", callStateModel=" + callStateModel +
                ", isActiveCall=" + isActiveCall +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(callId);
        dest.writeParcelable(recentDataModel, 0);
        dest.writeParcelable(callScreenModel, 0);
        // The order here must match the Parcel constructor: id, recent record, screen model, state
        // ordinal or -1, then the active flag.
        dest.writeInt(callStateModel == null ? -1 : callStateModel.ordinal());
        dest.writeInt(isActiveCall ? 1 : 0);
    }
}
