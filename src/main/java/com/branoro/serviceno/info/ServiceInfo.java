package com.branoro.serviceno.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A service account (服务号) as stored in the current user's database. Rows are read by
 * ServiceDao; subscribed marks the accounts the user follows.
 */
@DatabaseTable(tableName = "ServiceInfoTable")
public class ServiceInfo implements Parcelable {
    public static final String COLUMN_SID = "sid";
    public static final String COLUMN_SUBSCRIBED = "subscribed";

    @DatabaseField(id = true, columnName = COLUMN_SID)
    private int sid;
    @DatabaseField(columnName = "title")
    private String title;
    @DatabaseField(columnName = "summary")
    private String summary;
    @DatabaseField(columnName = "icon")
    private String icon;
    /** The text the A-Z index is taken from (the title's spelling), e.g. "weather". */
    @DatabaseField(columnName = "letter")
    private String letter;
    @DatabaseField(columnName = COLUMN_SUBSCRIBED)
    private boolean subscribed;

    /** For ORMLite. */
    public ServiceInfo() {
    }

    public int getSid() {
        return sid;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    /** URL of the account's icon. */
    public String getIcon() {
        return icon;
    }

    public String getLetter() {
        return letter;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    // Crosses the AIDL boundary (web IServiceNo) as a Parcelable.
    public static final Creator<ServiceInfo> CREATOR = new Creator<ServiceInfo>() {
        @Override
        public ServiceInfo createFromParcel(Parcel in) {
            ServiceInfo info = new ServiceInfo();
            info.sid = in.readInt();
            info.title = in.readString();
            info.summary = in.readString();
            info.icon = in.readString();
            info.letter = in.readString();
            info.subscribed = in.readInt() != 0;
            return info;
        }

        @Override
        public ServiceInfo[] newArray(int size) {
            return new ServiceInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sid);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(icon);
        dest.writeString(letter);
        dest.writeInt(subscribed ? 1 : 0);
    }
}
