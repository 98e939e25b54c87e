/*
 * Holds per-account notification settings: whether pushes show message detail, sound and vibration
 * flags, a daily mute window in minutes since midnight, and two string maps.
 * isInAntiHarassmentTime first asks isSetMuteStartEndTime whether a window exists at all, and only
 * then compares the current clock time with it.
 */
package com.branoro.im.sdk.model;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

public class CacheInfo {

    public static final String AID_TYPE = "a";

    public static final String MUTE_TYPE = "m";

    //是否提示消息详情，默认显示
    private Boolean push_plain = true;

    //静音开始时间（当日分钟数）
    private Integer mute_start = 0;

    //静音结束时间（当日分钟数）
    private Integer mute_end = 0;

    private Integer timestamp = 0;

    private String from;

    private Map<String, String> group_id;

    private Map<String, String> service_id;

    /**
     * Sound and vibration flags default to on, so an object built without these settings allows
     * both.
     */
    private boolean push_voice = true;

    private boolean push_shake = true;

    private boolean new_msg_notify = true;

    private boolean new_msg_set = false;

    public Boolean getPush_plain() {
        return push_plain;
    }

    public void setPush_plain(Boolean push_plain) {
        this.push_plain = push_plain;
    }

    public Integer getMute_start() {
        // Null is reported as 0, the same value isSetMuteStartEndTime treats as unset, so callers
        // never unbox null.
        return mute_start == null ? 0:mute_start;
    }

    public void setMute_start(Integer mute_start) {
        this.mute_start = mute_start;
    }

    public Integer getMute_end() {
        return mute_end == null ? 0:mute_end;
    }

    public void setMute_end(Integer mute_end) {
        this.mute_end = mute_end;
    }

    public Integer getTimestamp() {
        return timestamp == null ? 0:timestamp;
    }

    public void setTimestamp(Integer timestamp) {
        this.timestamp = timestamp;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public Map<String, String> getGroup_id() {
        return group_id;
    }

    public void setGroup_id(Map<String, String> group_id) {
        this.group_id = group_id;
    }

    public Map<String, String> getService_id() {
        return service_id;
    }

    public void setService_id(Map<String, String> service_id) {
        this.service_id = service_id;
    }

    public boolean isPush_voice() {
        return push_voice;
    }

    public void setPush_voice(boolean push_voice) {
        this.push_voice = push_voice;
    }

    public boolean isPush_shake() {
        return push_shake;
    }

    public void setPush_shake(boolean push_shake) {
        this.push_shake = push_shake;
    }

    public boolean isNew_msg_notify() {
        return new_msg_notify;
    }

    public void setNew_msg_notify(boolean new_msg_notify) {
        this.new_msg_notify = new_msg_notify;
    }

    public boolean isNew_msg_set() {
        return new_msg_set;
    }

    public void setNew_msg_set(boolean new_msg_set) {
        this.new_msg_set = new_msg_set;
    }

    /**
     * Mute window in minutes since midnight, read from the default time zone. Unless start is before
     * end, the window crosses midnight. With start 1320 (22:00) and end 480 (08:00) it is true at 23:30
     * (1410) and 07:00 (420), and false at 12:00 (720).
     */
    public boolean isInAntiHarassmentTime() {
        //设置了时间才用时间来判断，否则返回 false
        boolean hasSetTime = isSetMuteStartEndTime();
        if (hasSetTime) {
            //开始晚于结束时，时间段为当日开始到次日结束时间
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            int curHour = calendar.get(Calendar.HOUR_OF_DAY);
            int curMinute = calendar.get(Calendar.MINUTE);
            // Minutes since midnight, from 0 to 1439; 9:15 gives 555.
            int curTime = curHour * 60 + curMinute;
            // Both bounds are inclusive. When start equals end and is nonzero, the second branch
            // applies and every minute matches: start and end of 600 give true at 00:00 and at
            // 23:59.
            if (mute_start < mute_end)
                return curTime >= mute_start && curTime <= mute_end;
            return curTime >= mute_start || curTime <= mute_end;
        } else
            return false;
    }

    /**
     * A window counts as set only when both bounds are non-null and at least one is nonzero, so
     * the default 0 and 0 means no window. A window of 0 to 30 is therefore set, while one of 0 to
     * 0 cannot be expressed.
     */
    public boolean isSetMuteStartEndTime(){
        if (mute_start != null && mute_end != null){
            return mute_start!= 0 || mute_end!=0;
        }
        return false;
    }
}
