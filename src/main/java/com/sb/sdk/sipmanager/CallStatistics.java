/*
 * Carries one call's statistics so they can be passed in a Parcel or turned into JSON. These cover
 * duration, codec, packet counts, lost and discarded figures, latency, a VoiceQuality rating, a
 * readable text block, peer details and per-direction rx/tx NetworkStatistics.
 * CallStatisticsAnalyser fills the object from a raw log line, and this class only stores the
 * values. writeToParcel and the Parcel constructor must agree on field order, and the VoiceQuality
 * enum is carried as its ordinal, with -1 standing for null.
 */
package com.sb.sdk.sipmanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.sb.sdk.utilitymanager.JsonParser;

import org.json.JSONException;

/**
 * Call statistics model
 */
public class CallStatistics implements Parcelable {

    private String callDuration;
    /**
     * Starts empty rather than null, but setCodec can still replace it with null.
     */
    private String codec = "";
    /**
     * These floats come from unit-stripped text in the analyser; for example, a token "1024pkt"
     * becomes 1024.0.
     */
    private float receivedPacket;
    private float sentPacket;
    /**
     * These counts are percentages rounded to whole numbers by the analyser; for example, a lost
     * figure of "(2.6%)" is stored as 3.
     */
    private int receiveAndLost;
    private int receiveAndDiscard;
    private int sendAndLost;
    private float latency = 0;
    private VoiceQuality voiceQuality;
    private String prettifiedCallStatistics; // human readable call statistics
    private String myExtension;
    private String domain;
    private String remotePeer;
    private boolean secured;
    /**
     * rx holds received-direction figures and tx sent-direction figures; both are parcelled as
     * nested Parcelables and may be null.
     */
    private NetworkStatistics rx;
    private NetworkStatistics tx;

    public CallStatistics() {
    }

    public String getCodec() {
        return codec;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public String getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(String callDuration) {
        this.callDuration = callDuration;
    }


    public float getLatency() {
        return latency;
    }

    public void setLatency(float latency) {
        this.latency = latency;
    }

    public VoiceQuality getVoiceQuality() {
        return voiceQuality;
    }

    public void setVoiceQuality(VoiceQuality voiceQuality) {
        this.voiceQuality = voiceQuality;
    }

    public String getPrettifiedCallStatistics() {
        return prettifiedCallStatistics;
    }

    public int getReceiveAndLost() {
        return receiveAndLost;
    }

    public void setReceiveAndLost(int receiveAndLost) {
        this.receiveAndLost = receiveAndLost;
    }

    public int getReceiveAndDiscard() {
        return receiveAndDiscard;
    }

    public void setReceiveAndDiscard(int receiveAndDiscard) {
        this.receiveAndDiscard = receiveAndDiscard;
    }

    public int getSendAndLost() {
        return sendAndLost;
    }

    public void setSendAndLost(int sendAndLost) {
        this.sendAndLost = sendAndLost;
    }

    public void setPrettifiedCallStatistics(String prettifiedCallStatistics) {
        this.prettifiedCallStatistics = prettifiedCallStatistics;
    }

    public String getMyExtension() {
        return myExtension;
    }

    public void setMyExtension(String myExtension) {
        this.myExtension = myExtension;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getRemotePeer() {
        return remotePeer;
    }

    public void setRemotePeer(String remotePeer) {
        this.remotePeer = remotePeer;
    }

    public boolean isSecured() {
        return secured;
    }

    public void setSecured(boolean secured) {
        this.secured = secured;
    }

    public NetworkStatistics getRx() {
        return rx;
    }

    public void setRx(NetworkStatistics rx) {
        this.rx = rx;
    }

    public NetworkStatistics getTx() {
        return tx;
    }

    public void setTx(NetworkStatistics tx) {
        this.tx = tx;
    }

    public float getReceivedPacket() {
        return receivedPacket;
    }

    public void setReceivedPacket(float receivedPacket) {
        this.receivedPacket = receivedPacket;
    }

    public float getSentPacket() {
        return sentPacket;
    }

    public void setSentPacket(float sentPacket) {
        this.sentPacket = sentPacket;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "CallStatistics{" +
                "callDuration='" + callDuration + '\'' +
                ", codec='" + codec + '\'' +
                ", receivedPacket=" + receivedPacket +
                ", sentPacket=" + sentPacket +
                ", receiveAndLost=" + receiveAndLost +
                ", receiveAndDiscard=" + receiveAndDiscard +
                ", sendAndLost=" + sendAndLost +
                ", latency=" + latency +
                ", voiceQuality=" + voiceQuality +
                ", prettifiedCallStatistics='" + prettifiedCallStatistics + '\'' +
                ", myExtension='" + myExtension + '\'' +
                ", domain='" + domain + '\'' +
                ", remotePeer='" + remotePeer + '\'' +
                ", secured=" + secured +
                ", rx=" + rx +
                ", tx=" + tx +
                '}';
    }

    /**
     * Used to convert this object into JSON string
     *
     * @return Convert CallStatistics Object into Json String
     */
    public String toJsonString() {
        // Returns null instead of throwing when JsonParser raises JSONException, so callers must
        // be ready for a null result.
        try {
            return JsonParser.getJson(this);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel layout and must match the Parcel constructor below field
        // for field.
        dest.writeString(this.callDuration);
        dest.writeString(this.codec);
        dest.writeFloat(this.receivedPacket);
        dest.writeFloat(this.sentPacket);
        dest.writeInt(this.receiveAndLost);
        dest.writeInt(this.receiveAndDiscard);
        dest.writeInt(this.sendAndLost);
        dest.writeFloat(this.latency);
        // The enum is stored as its ordinal, with -1 for null. Reordering the VoiceQuality
        // constants therefore changes what an already parcelled value reads back as: a constant
        // written at index 2 comes back as whatever constant is at index 2 then.
        dest.writeInt(this.voiceQuality == null ? -1 : this.voiceQuality.ordinal());
        dest.writeString(this.prettifiedCallStatistics);
        dest.writeString(this.myExtension);
        dest.writeString(this.domain);
        dest.writeString(this.remotePeer);
        // The flag is written as 1 or 0; the reader treats any non-zero byte as true.
        dest.writeByte(this.secured ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.rx, flags);
        dest.writeParcelable(this.tx, flags);
    }

    /**
     * Reads in the same order as writeToParcel; any mismatch would shift every later field and
     * misread the types.
     */
    protected CallStatistics(Parcel in) {
        this.callDuration = in.readString();
        this.codec = in.readString();
        this.receivedPacket = in.readFloat();
        this.sentPacket = in.readFloat();
        this.receiveAndLost = in.readInt();
        this.receiveAndDiscard = in.readInt();
        this.sendAndLost = in.readInt();
        this.latency = in.readFloat();
        int tmpVoiceQuality = in.readInt();
        // Maps -1 back to null and any other int to the constant at that index; an index outside
        // the enum throws ArrayIndexOutOfBoundsException.
        this.voiceQuality = tmpVoiceQuality == -1 ? null : VoiceQuality.values()[tmpVoiceQuality];
        this.prettifiedCallStatistics = in.readString();
        this.myExtension = in.readString();
        this.domain = in.readString();
        this.remotePeer = in.readString();
        this.secured = in.readByte() != 0;
        this.rx = in.readParcelable(NetworkStatistics.class.getClassLoader());
        this.tx = in.readParcelable(NetworkStatistics.class.getClassLoader());
    }

    public static final Parcelable.Creator<CallStatistics> CREATOR = new Parcelable.Creator<CallStatistics>() {
        @Override
        public CallStatistics createFromParcel(Parcel source) {
            return new CallStatistics(source);
        }

        @Override
        public CallStatistics[] newArray(int size) {
            return new CallStatistics[size];
        }
    };
}
