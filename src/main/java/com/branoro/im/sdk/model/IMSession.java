/*
 * Represents one conversation row in the ORMLite table "Session", looked up by a unique sid, with
 * its last speaker, timestamp, pin, unread and mention state. The free-form extra column holds a
 * JSON object of string pairs that getExtraMap decodes through the shared Gson and map type.
 * serial then pulls the latest message out of that map's extra_message entry and caches it in the
 * unpersisted message field. compareTo orders sessions for a list, topped first and newest next,
 * while equals and hashCode compare the persisted columns.
 */
package com.branoro.im.sdk.model;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;
import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.type.SessionInitExtraType;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Objects;

@DatabaseTable(tableName = IMSession.TABLE_NAME )
public class IMSession extends BaseDaoEnabled<IMSession, Integer> implements Serializable, Comparable<IMSession> {
    private static final long serialVersionUID = 1l;

    /**
     * Decodes the cached last message of each session in place. The collection must not be null,
     * and sessions whose message is already set are left as they are.
     */
    public static void serial(Collection<IMSession> collection) {
        for (IMSession imSession: collection) {
            imSession.serial();
        }
    }

    /**
     * Column name constants also serve as keys: COLUMN_SESSION_EXTRA_MESSAGE names the extra map
     * entry that serial reads.
     */
    public static final String TABLE_NAME = "Session";
    public static final String COLUMN_SESSION_ID = "id";
    public final static String COLUMN_SESSION_SID = "sid";
    public final static String COLUMN_SESSION_NAME = "name";
    public final static String COLUMN_SESSION_UID = "uid";
    public final static String COLUMN_SESSION_LAST = "last";
    public final static String COLUMN_SESSION_SERVICE_NO = "serviceNo";
    public final static String COLUMN_SESSION_EXTRA_AID_UNREAD_LIST = "extra_aid_unread_list";
    public final static String COLUMN_SESSION_EXTRA_MESSAGE = "extra_message";
    public final static String COLUMN_SESSION_EXTRA_DRAFTS = "extra_drafts";
    public final static String COLUMN_SESSION_GROUP_ID = "groupId";
    public final static String COLUMN_SESSION_SHOWN = "isShown";
    public final static String COLUMN_SESSION_EXTRA = "extra";
    public final static String COLUMN_IS_TOP = "isTop";
    public final static String COLUMN_UNREAD = "unread";
    public final static String COLUMN_HAS_AT = "hasAt";
    public final static String COLUMN_AID_TYPE = "aid_type";

    /**
     * Static and shared by all sessions, so the setters below replace them for every instance at
     * once.
     */
    private static Type mapType = new TypeToken<HashMap<String, String>>() {}.getType();
    private static Gson gson = new GsonBuilder().setVersion(1).create();

    /**
     * Generated by the database on insert, so it stays 0 on a new object until the row is saved;
     * sid is the stable identifier.
     */
    @DatabaseField(generatedId = true,columnName = COLUMN_SESSION_ID)
    private int id;

    /**
     * session的唯一标识
     */
    @DatabaseField(columnName = COLUMN_SESSION_SID,indexName = "SESSION_SID_INDEX", uniqueIndex = true)
    private String sid;

    /**
     * session昵称
     */
    @DatabaseField(columnName = COLUMN_SESSION_NAME)
    private String name;

    /**
     * session最后发言者的uid
     */
    @DatabaseField(columnName = COLUMN_SESSION_UID)
    private String uid;

    /**
     * 最后一条消息时间戳
     */
    @DatabaseField(columnName = COLUMN_SESSION_LAST)
    private long last;

    /**
     * 公众账号id
     */
    @DatabaseField(columnName = COLUMN_SESSION_SERVICE_NO)
    private String serviceNo;

    @DatabaseField(columnName = COLUMN_SESSION_GROUP_ID)
    private String groupId;

    /**
     * 是否显示
     */
    @DatabaseField(columnName = COLUMN_SESSION_SHOWN)
    private boolean isShown = true;

    @DatabaseField(columnName = COLUMN_SESSION_EXTRA)
    private String extra;

    @DatabaseField(columnName = COLUMN_IS_TOP, defaultValue = "0")
    private boolean isTop = false;

    @DatabaseField(columnName = COLUMN_UNREAD, dataType = DataType.INTEGER)
    private int unread;

    @DatabaseField(columnName = COLUMN_HAS_AT, defaultValue = "0")
    private boolean hasAt = false;

    @DatabaseField(columnName = COLUMN_AID_TYPE, defaultValue = "0")
    private int aidType = 0;

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public static Type getMapType() {
        return mapType;
    }

    public static void setMapType(Type mapType) {
        IMSession.mapType = mapType;
    }

    public static Gson getGson() {
        return gson;
    }

    public static void setGson(Gson gson) {
        IMSession.gson = gson;
    }

    /**
     * Never returns null. An empty extra, one flagged by SessionInitExtraType.inLocalExtra, a JSON
     * null or unparsable JSON all yield a new empty map, and a parse error is logged rather than
     * thrown. Each call builds a fresh map, so editing it does not change extra.
     */
    public HashMap<String,String> getExtraMap() {
        try {
            HashMap<String,String> map = null;
            // Rebuilds the shared helpers if a caller cleared them through the static setters.
            if (mapType == null) {
                mapType = new TypeToken<HashMap<String, String>>() {}.getType();
            }
            if (gson == null) {
                gson = new Gson();
            }
            if (!TextUtils.isEmpty(extra) && !SessionInitExtraType.inLocalExtra(extra)) {
                map = gson.fromJson(extra, mapType);
            }
            return map != null ? map : new HashMap<String,String>();

        } catch (Exception e) {
            MLog.e(e.getLocalizedMessage());
            return new HashMap<String,String>();
        }
    }

    @Override
    public String toString() {
        // Serializes every non-static, non-transient field with the shared Gson, including message
        // once it has been decoded.
        return gson.toJson(this);
    }

    /**
     * Topped sessions sort before the rest, then newer last timestamps come first. A tie yields 0.
     */
    @Override
    public int compareTo(IMSession another) {
        if (this.isTop() == another.isTop()) {
            //检查last时间戳的问题
            long thisLast = this.getLast(), otherLast = another.getLast();
            // Values below 10^10 are taken as seconds and scaled to milliseconds before comparing.
            // A last of 5000000000 becomes 5000000000000 and so sorts after a session whose last
            // is 5000000000500.
            if (thisLast < 10000000000l) {
                MLog.e("该 Session 时间戳还是旧的" + this.toString());
                thisLast = thisLast * 1000l;
            }
            if (otherLast < 10000000000l) {
                MLog.e("该 Session 时间戳还是旧的" + another.toString());
                otherLast = otherLast * 1000l;
            }
            // Negative when this is more recent than another, so the list runs newest first.
            return thisLast > otherLast ? -1 : (thisLast == otherLast ? 0 : 1);
        }
        //置顶的逻辑
        else {
            // Pins differ here, so the topped side wins: this sorts first exactly when another is
            // not topped.
            return !another.isTop() ? -1 : 1;
        }
    }

    /**
     * Decodes only while message is still null, so after setMessage or an earlier call the cached
     * value stays even if extra changes. A missing extra_message entry makes fromJson return null
     * and leaves message null. Any failure is printed and swallowed.
     */
    public void serial() {
        try {
            if (message == null) {
                message = gson.fromJson(getExtraMap().get(COLUMN_SESSION_EXTRA_MESSAGE), IMMessage.class);
                if (message != null) {
                    message.serial();
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getLast() {
        return last;
    }

    public void setLast(long last) {
        this.last = last;
    }

    public String getServiceNo() {
        return serviceNo;
    }

    public void setServiceNo(String serviceNo) {
        this.serviceNo = serviceNo;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public boolean isShown() {
        return isShown;
    }

    public void setShown(boolean shown) {
        isShown = shown;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public boolean isHasAt() {
        return hasAt;
    }

    public void setHasAt(boolean hasAt) {
        this.hasAt = hasAt;
    }

    public IMMessage getMessage() {
        return message;
    }

    public void setMessage(IMMessage message) {
        this.message = message;
    }

    public int getAidType() {
        return aidType;
    }

    public void setAidType(int aidType) {
        this.aidType = aidType;
    }

    /**
     * Not annotated as a column, so ORMLite neither stores nor loads it. Only setMessage and
     * serial fill it.
     */
    private IMMessage message;

    @Override
    public int hashCode() {
        // Objects.hash exists only from KITKAT, so older devices use the equivalent Arrays.hashCode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Objects.hash(this.id, this.sid, this.name, this.uid, this.last, this.serviceNo,
                    this.groupId, this.isShown, this.extra,
                    this.isTop, this.unread, this.hasAt, this.aidType);
        } else {
            return Arrays.hashCode(new Object[]{this.id, this.sid, this.name, this.uid, this.last,
                    this.serviceNo, this.groupId, this.isShown, this.extra,
                    this.isTop, this.unread, this.hasAt, this.aidType});
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) { return false; }
        if (obj == this) { return true; }
        // Requires an exact class match, so a subclass instance never equals an IMSession. message
        // is left out of both equals and hashCode, so two rows that differ only in their decoded
        // message compare equal.
        if (obj.getClass() == this.getClass()) {
            IMSession other = (IMSession) obj;
            return (this.id == other.getId()) &&
                    TextUtils.equals(sid, other.getSid()) &&
                    TextUtils.equals(name, other.getName()) &&
                    TextUtils.equals(uid, other.getUid()) &&
                    (this.last == other.getLast()) &&
                    TextUtils.equals(serviceNo, other.getServiceNo()) &&
                    TextUtils.equals(this.getGroupId(), other.getGroupId()) &&
                    (this.isShown == other.isShown) &&
                    TextUtils.equals(extra, other.getExtra()) &&
                    (this.isTop() == other.isTop()) &&
                    (this.unread == other.getUnread()) &&
                    (this.hasAt == other.isHasAt()) &&
                    (this.aidType == other.getAidType());
        } else {
            return false;
        }
    }
}
