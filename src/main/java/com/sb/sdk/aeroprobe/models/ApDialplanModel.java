/*
 * Carries three strings, match, rem and add, that can be parceled or turned into JSON. Unlike the
 * device, error and registration models, it does not extend Storable, so it has no type or storage
 * key.
 */
package com.sb.sdk.aeroprobe.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.sb.sdk.utilitymanager.JsonParser;

import org.json.JSONException;

public class ApDialplanModel implements Parcelable {

    private String match;
    private String rem;
    private String add;

    public String getMatch() {
        return match;
    }

    public void setMatch(String match) {
        this.match = match;
    }

    public String getRem() {
        return rem;
    }

    public void setRem(String rem) {
        this.rem = rem;
    }

    public String getAdd() {
        return add;
    }

    public void setAdd(String add) {
        this.add = add;
    }

    /**
     * Writes match, rem, then add; the Parcel constructor reads them back in that same sequence.
     * All three are strings, so a mismatch would not throw but would silently swap values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.match);
        dest.writeString(this.rem);
        dest.writeString(this.add);
    }

    protected ApDialplanModel(Parcel in) {
        this.match = in.readString();
        this.rem = in.readString();
        this.add = in.readString();
    }

    public static final Creator<ApDialplanModel> CREATOR = new Creator<ApDialplanModel>() {
        @Override
        public ApDialplanModel createFromParcel(Parcel source) {
            return new ApDialplanModel(source);
        }

        @Override
        public ApDialplanModel[] newArray(int size) {
            return new ApDialplanModel[size];
        }
    };

    /**
     * Starting each field as "" keeps the getters non-null until a setter stores null.
     */
    public ApDialplanModel() {
        match = "";
        rem = "";
        add = "";
    }

    @Override
    public String toString() {
        return "ApDialplanModel{" +
                "match='" + match + '\'' +
                ", rem='" + rem + '\'' +
                ", add='" + add + '\'' +
                '}';
    }

    /**
     * A JSONException yields null instead of an exception, so callers must handle a null result.
     */
    public String toJsonString() {
        try {
            return JsonParser.getJson(this);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
