/*
 * Carries a JSON string and the inherited eventProcess field across process boundaries as a
 * Parcelable event. writeToParcel writes json and then eventProcess, and readFromParcel must read
 * them back in that same order, or the two strings would swap.
 */
package com.branoro.map.sdk.event;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatingMapLocationEvent extends AidlBroadcastEvent implements Parcelable {
    private String json;

    public UpdatingMapLocationEvent(String json) {
        this.json = json;
    }

    /**
     * Parses the stored string again on each call. It returns null when the string is not valid
     * JSON, so callers must check the result.
     */
    public JSONObject getJsonObject() {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.json);
        dest.writeString(this.eventProcess);
    }

    public static final Creator<UpdatingMapLocationEvent> CREATOR = new Creator<UpdatingMapLocationEvent>() {
        @Override
        public UpdatingMapLocationEvent createFromParcel(Parcel source) {
            return new UpdatingMapLocationEvent(source);
        }

        @Override
        public UpdatingMapLocationEvent[] newArray(int size) {
            return new UpdatingMapLocationEvent[size];
        }
    };

    protected UpdatingMapLocationEvent(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in){
        this.json=in.readString();
        this.eventProcess=in.readString();
    }
}
