/*
 * Carries an ASCP request body two ways: as JSON, through the @Expose fields a Gson set up to
 * require them will write, and as a Parcelable. The parcel constructor reads url, method, headers
 * and params in exactly the order writeToParcel writes them.
 */
package com.sb.sdk.ascpclientmanager.packet;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * <h2>RequestMessage</h2>
 * <p>The body of an ASCP request: the HTTP call the server makes on the client's behalf, as URL,
 * method ("post" or "get"), headers in "key: value" form (see {@link Header}) and parameters.</p>
 */
public class RequestMessage implements Parcelable {

    public static final Creator<RequestMessage> CREATOR = new Creator<RequestMessage>() {
        @Override
        public RequestMessage createFromParcel(Parcel in) {
            return new RequestMessage(in);
        }

        @Override
        public RequestMessage[] newArray(int size) {
            return new RequestMessage[size];
        }
    };

    @Expose
    private String url;

    @Expose
    private String method;

    @Expose
    private List<String> headers;

    @Expose
    private List<String> params;

    public RequestMessage() {
    }

    protected RequestMessage(Parcel in) {
        url = in.readString();
        method = in.readString();
        // createStringArrayList returns null for a list that was written as null, so null headers
        // or params survive the round trip.
        headers = in.createStringArrayList();
        params = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(method);
        // Each list is written with its length first. Reordering these writes without changing the
        // constructor the same way would put values into the wrong fields.
        dest.writeStringList(headers);
        dest.writeStringList(params);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * The list is kept as given, not copied, so later changes by the caller show in this message.
     */
    public void setHeaders(List<String> headers) {
        this.headers = headers;
    }

    public void setParams(List<String> params) {
        this.params = params;
    }

    @Override
    public String toString() {
        // Prints every field, parameters included.
        return "RequestMessage{" + "url='" + url + '\'' + ", method='" + method + '\'' + ", headers=" + headers + ", params=" + params + '}';
    }
}
