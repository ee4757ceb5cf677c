/*
 * Parcelable holder for SIP settings: user agent, port, debug level, server verification and a
 * list of codec parameters. writeToParcel and the Parcel constructor must handle the fields in the
 * same order, or values will be read into the wrong fields.
 */
package com.sb.app.profile;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SIPConfigurationModel implements Parcelable {
	private String userAgent;
	private int port;
	private int debugLevel;
	private boolean verifyServer;
	private List<com.sb.sdk.sipmanager.SIPCodecParam> sipCodecParamList;

	public SIPConfigurationModel() {
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getDebugLevel() {
		return debugLevel;
	}

	public void setDebugLevel(int debugLevel) {
		this.debugLevel = debugLevel;
	}

	public boolean isVerifyServer() {
		return verifyServer;
	}

	public void setVerifyServer(boolean verifyServer) {
		this.verifyServer = verifyServer;
	}

	public List<com.sb.sdk.sipmanager.SIPCodecParam> getSipCodecParamList() {
		return sipCodecParamList;
	}

	public void setSipCodecParamList(List<com.sb.sdk.sipmanager.SIPCodecParam> sipCodecParamList) {
		this.sipCodecParamList = sipCodecParamList;
	}

	@Override
	public String toString() {
		// The codec list is left out of the text.
		return "SIPConfigurationModel{" +
				"userAgent='" + userAgent + '\'' +
				", port=" + port +
				", debugLevel=" + debugLevel +
				", verifyServer=" + verifyServer +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written order is user agent, port, debug level, verify flag, codec list; the constructor
		// reads them back in exactly this order.
		dest.writeString(this.userAgent);
		dest.writeInt(this.port);
		dest.writeInt(this.debugLevel);
		// The boolean is stored as byte 1 or 0 and read back as true for any nonzero byte.
		dest.writeByte(this.verifyServer ? (byte) 1 : (byte) 0);
		// A null list is written as a negative count, and createTypedArrayList reads it back as
		// null rather than as an empty list.
		dest.writeTypedList(this.sipCodecParamList);
	}

	protected SIPConfigurationModel(Parcel in) {
		this.userAgent = in.readString();
		this.port = in.readInt();
		this.debugLevel = in.readInt();
		this.verifyServer = in.readByte() != 0;
		this.sipCodecParamList = in.createTypedArrayList(com.sb.sdk.sipmanager.SIPCodecParam.CREATOR);
	}

	/**
	 * The Android framework uses this static CREATOR to rebuild instances and arrays from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<SIPConfigurationModel> CREATOR = new Parcelable.Creator<SIPConfigurationModel>() {
		@Override
		public SIPConfigurationModel createFromParcel(Parcel source) {
			return new SIPConfigurationModel(source);
		}

		@Override
		public SIPConfigurationModel[] newArray(int size) {
			return new SIPConfigurationModel[size];
		}
	};
}
