package com.branoro.im.sdk.model;

import android.text.TextUtils;

import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.type.MessageType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * One IM message as the server sends it (fields named like the wire JSON: mid, sId, fId, fName,
 * body, timestamp, type, subType, ...) and as stored locally (table "Message", keyed by mid; the
 * column names are the field names). The body is JSON text; serial() parses it into the element
 * the message carries.
 */
@DatabaseTable(tableName = IMMessage.TABLE_NAME)
public class IMMessage implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final String TABLE_NAME = "Message";

    /** msgDeliveryState values. */
    public enum DeliveryState {
        MSG_SENDING(0),
        MSG_SEND_SUCCESS(1),
        MSG_SEND_FAILED(2),
        MSG_RECALLED(3);

        private final int state;

        DeliveryState(int state) {
            this.state = state;
        }

        public int getState() {
            return state;
        }
    }

    /** The call record a telephone message carries in its body. */
    public static class ElementMideaCall implements Serializable {
        /** Call state; "0".."3". */
        public String messageType;
        /** Non-empty for a group call. */
        public String groupCall;
    }

    /** The file a file (or image) message carries in its body: name, size, upload task and (in a team) shared-file id. */
    public static class ElementFile implements Serializable {
        public String fName;
        public long fSize;
        public String taskId;
        public long sharefileId;
    }

    /** The bulletin a team bulletin notice carries in its body. */
    /** A task message's kind (bus_type: SHARE_DAILY, SHARE_WEEKLY, SHARE_SAY, SHARE_COMMENT, TASK_COMMENT, TASK_UPDATE ...). */
    public static class ElementTaskmng implements Serializable {
        public String bus_type;
    }

    /** Who opened a red packet, and whose it was. */
    public static class ElementSplitLucyMoney implements Serializable {
        public String sendToId;
        public String sendToName;
        public String splitName;
    }

    public static class ElementShareInfo implements Serializable {
        public String title;
        public String url;
    }

    /** One part of a rich-text message (type text, remind or image). */
    public static class ElementRichText implements Serializable {
        public String type;
        public String text;
    }

    public static class ElementGroupBulletin implements Serializable {
        public String content;
    }

    @DatabaseField(id = true)
    private String mid;
    @DatabaseField(index = true)
    private String sId;
    @DatabaseField(index = true)
    private String fId;
    @DatabaseField
    private String fName;
    @DatabaseField
    private String toId;
    @DatabaseField
    private String body;
    @DatabaseField
    private long timestamp;
    @DatabaseField
    private int type;
    @DatabaseField
    private int subType;
    @DatabaseField
    private String scene;
    @DatabaseField
    private String setting;
    @DatabaseField
    private String push;
    @DatabaseField
    private String readIds;
    @DatabaseField
    private String readAppkeys;
    @DatabaseField
    private String atIds;
    @DatabaseField
    private String atAppkeys;
    @DatabaseField
    private String fApp;
    @DatabaseField
    private String app_key;
    @DatabaseField
    private int isLocalRead;
    @DatabaseField
    private int isAtMe;
    @DatabaseField
    private int msgDeliveryState;
    @DatabaseField
    private int msgIsDeleted;
    @DatabaseField
    private String msgLocalExt;

    /** Whether the message came in an offMsg batch; not stored. */
    private transient boolean offline;

    /**
     * The parsed body; rebuilt by serial(), never stored or serialized.
     */
    private transient JSONObject element;
    private transient java.util.Map<Integer, Object> tags;
    // the downloaded file's name of a file tip (SessionSubtextBean fills it)
    public transient String elementFilename;
    private transient ElementMideaCall elementMideaCall;
    private transient ElementFile elementFile;
    private transient ElementGroupBulletin elementGroupBulletin;

    /**
     * Parses body into the message element once. An empty or non-JSON body leaves no element;
     * a parse failure is logged. A telephone message also gets its call record.
     */
    public void serial() {
        if (element != null || TextUtils.isEmpty(body)) {
            return;
        }
        try {
            element = new JSONObject(body);
        } catch (JSONException e) {
            MLog.e(e);
            return;
        }
        if (getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_TELEPHONE) {
            elementMideaCall = new ElementMideaCall();
            elementMideaCall.messageType = element.optString("messageType");
            elementMideaCall.groupCall = element.optString("groupCall");
        } else if (getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_FILE
                || getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_IMAGE) {
            elementFile = new ElementFile();
            elementFile.fName = element.optString("fName");
            elementFile.fSize = element.optLong("fSize");
            elementFile.taskId = element.optString("taskId");
            elementFile.sharefileId = element.optLong("sharefileId");
        } else if (getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_BULLETIN_ADDED
                && element.has("content")) {
            elementGroupBulletin = new ElementGroupBulletin();
            elementGroupBulletin.content = element.optString("content");
        }
    }

    /** The parsed body (after serial()), or null. */
    public JSONObject getDefaultSerialElement() {
        return element;
    }

    /** The task of a task message (body bus_type), or null when the body is no JSON. */
    public ElementTaskmng getElementTaskmng() {
        serial();
        if (element == null) {
            return null;
        }
        ElementTaskmng taskmng = new ElementTaskmng();
        taskmng.bus_type = element.optString("bus_type");
        return taskmng;
    }

    /** The red-packet tip's parties (body sendToId, sendToName, splitName), or null. */
    public ElementSplitLucyMoney getElementSplitLucyMoney() {
        serial();
        if (element == null) {
            return null;
        }
        ElementSplitLucyMoney split = new ElementSplitLucyMoney();
        split.sendToId = element.optString("sendToId");
        split.sendToName = element.optString("sendToName");
        split.splitName = element.optString("splitName");
        return split;
    }

    /** A shared link's title and url (body title, url), or null. */
    public ElementShareInfo getElementShareInfo() {
        serial();
        if (element == null) {
            return null;
        }
        ElementShareInfo share = new ElementShareInfo();
        share.title = element.optString("title");
        share.url = element.optString("url");
        return share;
    }

    /** The parts of a rich-text message (body contents: [{type, text}]), or null. */
    public List<ElementRichText> getElementContents() {
        serial();
        JSONArray contents = element == null ? null : element.optJSONArray("contents");
        if (contents == null) {
            return null;
        }
        List<ElementRichText> list = new java.util.ArrayList<>();
        for (int i = 0; i < contents.length(); i++) {
            JSONObject content = contents.optJSONObject(i);
            if (content != null) {
                ElementRichText part = new ElementRichText();
                part.type = content.optString("type");
                part.text = content.optString("text");
                list.add(part);
            }
        }
        return list;
    }

    /** A value kept with this message object (not stored), by key. */
    public Object getTag(int key) {
        return tags == null ? null : tags.get(key);
    }

    public void setTag(int key, Object value) {
        if (tags == null) {
            tags = new java.util.HashMap<>();
        }
        tags.put(key, value);
    }

    /** A message of the user's chat with themselves, "my computer" (sent from the PC client). */
    public boolean isPcMessage() {
        return !TextUtils.isEmpty(fId) && TextUtils.equals(fId, toId);
    }

    public ElementGroupBulletin getElementGroupBulletin() {
        return elementGroupBulletin;
    }

    /** The file of a file or image message (parsing the body first), else null. */
    public ElementFile getElementFile() {
        serial();
        return elementFile;
    }

    /** The upload task of a file message (after serial()); null for other messages. */
    public String getTaskId() {
        return elementFile == null ? null : elementFile.taskId;
    }

    /** The upload task of a file message, parsing the body first. */
    public String serialTaskId() {
        serial();
        return getTaskId();
    }

    public ElementMideaCall getElementMideaCall() {
        return elementMideaCall;
    }

    public MessageType getMessageType() {
        return MessageType.valueOf(type);
    }

    public MessageType.SubType getMessageSubType() {
        return MessageType.SubType.valueOf(getMessageType(), subType);
    }

    /** True when the current user sent the message. */
    public boolean isSender() {
        return !TextUtils.isEmpty(fId) && TextUtils.equals(fId, MIMClient.getUsername());
    }

    /**
     * Adds a reader: readIds and readAppkeys are JSON arrays of the same length (account, app key
     * per reader). A reader already listed is not added twice.
     */
    public void addReadids(String id, String appKey) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        JSONArray ids = array(readIds);
        JSONArray apps = array(readAppkeys);
        for (int i = 0; i < ids.length(); i++) {
            if (TextUtils.equals(ids.optString(i), id)
                    && TextUtils.equals(apps.optString(i, null), appKey == null ? "" : appKey)) {
                return;
            }
        }
        ids.put(id);
        apps.put(appKey == null ? "" : appKey);
        readIds = ids.toString();
        readAppkeys = apps.toString();
    }

    private static JSONArray array(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                return new JSONArray(json);
            } catch (JSONException ignored) {
            }
        }
        return new JSONArray();
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getSId() {
        return sId;
    }

    public void setSId(String sId) {
        this.sId = sId;
    }

    public String getFId() {
        return fId;
    }

    public void setFId(String fId) {
        this.fId = fId;
    }

    public String getFName() {
        return fName;
    }

    /**
     * The text shown for the message in lists: a text message's "text" (body {"text": ...}), else
     * the body as it is.
     */
    public String getShortText() {
        serial();
        if (element != null && element.has("text")) {
            return element.optString("text");
        }
        return body;
    }

    public void setFName(String fName) {
        this.fName = fName;
    }

    public String getToId() {
        return toId;
    }

    public String getScene() {
        return scene;
    }

    public int getType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }

    public int getIsLocalRead() {
        return isLocalRead;
    }

    public int getMsgDeliveryState() {
        return msgDeliveryState;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
        element = null;
        elementMideaCall = null;
        elementFile = null;
        elementGroupBulletin = null;
        elementFilename = null;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public void setSetting(String setting) {
        this.setting = setting;
    }

    public void setPush(String push) {
        this.push = push;
    }

    public String getReadIds() {
        return readIds;
    }

    public void setReadIds(String readIds) {
        this.readIds = readIds;
    }

    public void setReadAppkeys(String readAppkeys) {
        this.readAppkeys = readAppkeys;
    }

    public String getAtIds() {
        return atIds == null ? "" : atIds;
    }

    public void setAtIds(String atIds) {
        this.atIds = atIds;
    }

    public void setAtAppkeys(String atAppkeys) {
        this.atAppkeys = atAppkeys;
    }

    public String getfApp() {
        return fApp;
    }

    public void setfApp(String fApp) {
        this.fApp = fApp;
    }

    public String getApp_key() {
        return app_key;
    }

    public void setApp_key(String app_key) {
        this.app_key = app_key;
    }

    public void setIsLocalRead(int isLocalRead) {
        this.isLocalRead = isLocalRead;
    }

    public void setIsAtMe(int isAtMe) {
        this.isAtMe = isAtMe;
    }

    public void setMsgDeliveryState(int msgDeliveryState) {
        this.msgDeliveryState = msgDeliveryState;
    }

    public void setMsgIsDeleted(int msgIsDeleted) {
        this.msgIsDeleted = msgIsDeleted;
    }

    public String getMsgLocalExt() {
        return msgLocalExt;
    }

    public void setMsgLocalExt(String msgLocalExt) {
        this.msgLocalExt = msgLocalExt;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }
}
